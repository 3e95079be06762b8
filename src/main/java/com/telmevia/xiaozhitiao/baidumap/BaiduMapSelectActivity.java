/*
 * Lets the user set a shop position by typing longitude and latitude, shows a drawn picture for
 * any valid pair, and returns the chosen pair to the caller. onCreate fills both fields from the
 * starting extras and puts one shared watcher on them. After that, every edit goes through
 * showPlace, which parses both fields with parse and either draws placePicture or clears the
 * image. The confirm branch of onClick repeats the same parse. It finishes only when both values
 * are in range; otherwise it shows a toast and the screen stays open.
 */
package com.telmevia.xiaozhitiao.baidumap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;

/**
 * 选择店铺位置. The map itself is not drawn: the shop is placed by its coordinates (extras
 * "longitude" and "latitude" as text give the start) and a plain picture marks the place. 确定
 * stores that picture in Constants.baiduImg and returns RESULT_OK with the doubles
 * "mCurrLatitude" and "mCurrLongitude".
 */
public class BaiduMapSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backBtn, mapImg;
    private TextView confirmTv;
    private EditText longitudeEt, latitudeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_baidumap_select);

        backBtn = findViewById(R.id.back);
        confirmTv = findViewById(R.id.confirm);
        mapImg = findViewById(R.id.map_img);
        longitudeEt = findViewById(R.id.longitude_et);
        latitudeEt = findViewById(R.id.latitude_et);
        backBtn.setOnClickListener(this);
        confirmTv.setOnClickListener(this);

        String longitude = getIntent().getStringExtra("longitude");
        String latitude = getIntent().getStringExtra("latitude");
        // A missing extra becomes an empty field, which parse turns into null, so the image starts
        // cleared.
        longitudeEt.setText(longitude == null ? "" : longitude);
        latitudeEt.setText(latitude == null ? "" : latitude);

        TextWatcher redraw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showPlace();
            }
        };
        // The watcher is attached after the initial setText calls, so those calls cause no redraw.
        // The explicit showPlace below draws the starting position once.
        longitudeEt.addTextChangedListener(redraw);
        latitudeEt.addTextChangedListener(redraw);
        showPlace();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == confirmTv) {
            // Longitude may range over ±180 and latitude over ±90. For example, 181 or an empty
            // field gives null and the toast.
            Double longitude = parse(longitudeEt, 180);
            Double latitude = parse(latitudeEt, 90);
            if (longitude == null || latitude == null) {
                Toast.makeText(this, "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
                return;
            }
            double mCurrLongitude = longitude;
            double mCurrLatitude = latitude;
            // A fresh bitmap is drawn here rather than read back from mapImg, and it is kept in a
            // static slot outside the result intent.
            Constants.baiduImg = placePicture(mCurrLongitude, mCurrLatitude);
            Intent data = new Intent();
            // The result carries doubles under these keys, while the incoming extras were strings
            // under "longitude" and "latitude".
            data.putExtra("mCurrLatitude", mCurrLatitude);
            data.putExtra("mCurrLongitude", mCurrLongitude);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void showPlace() {
        Double longitude = parse(longitudeEt, 180);
        Double latitude = parse(latitudeEt, 90);
        if (longitude != null && latitude != null) {
            mapImg.setImageBitmap(placePicture(longitude, latitude));
        } else {
            mapImg.setImageBitmap(null);
        }
    }

    /** The number typed in the field when it lies within ±limit, else null. */
    private static Double parse(EditText et, double limit) {
        try {
            // trim lets surrounding spaces through. Text that is not a number throws and is caught
            // below as null.
            double value = Double.parseDouble(et.getText().toString().trim());
            // The bound is inclusive: with limit 90, "-90" is kept and "90.5" gives null. "NaN"
            // parses but fails the comparison, so it also gives null.
            return Math.abs(value) <= limit ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The placeholder for the map snapshot: a plain grid with a marker and the coordinates. */
    private static Bitmap placePicture(double longitude, double latitude) {
        // The canvas is a fixed 600×400. A line every 50 px gives 13 vertical lines (x = 0 to 600)
        // and 9 horizontal lines (y = 0 to 400).
        int width = 600, height = 400;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xF3, 0xE6));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xD6, 0xDE, 0xCC));
        paint.setStrokeWidth(2);
        for (int x = 0; x <= width; x += 50) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (int y = 0; y <= height; y += 50) {
            canvas.drawLine(0, y, width, y, paint);
        }
        paint.setColor(Color.rgb(0xE8, 0x45, 0x3C));
        // The marker sits at (300, 180), drawn as a red circle of radius 18 with a white dot of
        // radius 7. The text baseline is 60 px lower, at y = 240.
        canvas.drawCircle(width / 2f, height / 2f - 20, 18, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2f, height / 2f - 20, 7, paint);
        paint.setColor(Color.rgb(0x23, 0x21, 0x22));
        paint.setTextSize(26);
        paint.setTextAlign(Paint.Align.CENTER);
        // The doubles are printed in Java's default form, so typing "116.40" shows as 116.4.
        canvas.drawText("经度 " + longitude + "  纬度 " + latitude, width / 2f, height / 2f + 40, paint);
        return bitmap;
    }
}
