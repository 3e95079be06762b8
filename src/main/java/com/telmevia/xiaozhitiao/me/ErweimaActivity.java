/*
 * Shows the current shop's name and a QR code for it, and lets a long press save that code to the
 * gallery. initView reads the name and id from Constants.DIANPU_JSON and turns a type-1 CodeData
 * into JSON with Gson. A worker thread then fetches the logo over HTTP, or falls back to the app
 * icon, and posts back to the UI thread, where QRCodeUtil draws the code into the bitmap field.
 * The long-press dialog saves that same bitmap through saveImageToGallery, which writes a JPEG,
 * adds it to MediaStore and asks the media scanner to index the file.
 */
package com.telmevia.xiaozhitiao.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.zxing.CodeData;
import com.telmevia.xiaozhitiao.zxing.QRCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ErweimaActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView nameTv, tipsTv;
    private ImageView codeImg;
    /**
     * The latest QR image. It is written on the UI thread once the logo is ready and read by the
     * save dialog.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_erweima);
        initView();
    }

    private void initView() {
        nameTv = findViewById(R.id.nameTv);
        codeImg = findViewById(R.id.codeImg);

        try {
            System.out.println("Constants.DIANPU_JSON:" + Constants.DIANPU_JSON);
            // A missing name or id throws here, so no QR code is built; because of the catch, the
            // back button and long press below are still set up.
            final String name = Constants.DIANPU_JSON.getString("name");
            String id = Constants.DIANPU_JSON.getString("id");
            CodeData codeData = new CodeData();
            codeData.setType(1);
            JSONObject dataObj = new JSONObject();
            // The id goes in as a string, so with id 42 the data field holds the text {"id":"42"},
            // nested as a string rather than as an object.
            dataObj.put("id", id);
            codeData.setData(dataObj.toString());
            Gson gson = new Gson();
            final String json = gson.toJson(codeData);
            nameTv.setText(name);
            // The logo download runs off the UI thread because getBitmap opens a network
            // connection.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = Constants.DIANPU_JSON;
                    if (null != jsonObject) {
                        try {
                            String logo = jsonObject.has("logo") ? jsonObject.getString("logo") : "";
                            Bitmap mylogo;
                            if (null != logo && !logo.equals("")) {
                                mylogo = getBitmap(logo);
                            } else {
                                // An empty or missing logo falls back to the app icon.
                                mylogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                            }
                            final Bitmap logoFinal = mylogo;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The QR image is kept in bitmap before it is shown, so a save
                                    // made before this runnable has run has no image to work with.
                                    bitmap = QRCodeUtil.createQRImage(ErweimaActivity.this, json, logoFinal);// 生成二维码
                                    // 显示到一个ImageView上面
                                    codeImg.setImageBitmap(bitmap);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            t.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A long press opens a one-item list whose item 0 saves the current bitmap. Returning true
        // consumes the press, so no click follows it.
        codeImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ErweimaActivity.this);
                builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            saveImageToGallery(ErweimaActivity.this, bitmap);
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 保存二维码图片到相册
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "yanxiang";
        // mkdir creates just this one folder under the external storage root.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The millisecond timestamp gives each save its own name, so two saves made a millisecond
        // apart never overwrite each other.
        String fileName = "yanxiang_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // An error here or in insertImage is logged and told to the user, and nothing more
            // is done.
            Log.e("111", e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //把文件插入到系统图库
        String path = file.getAbsolutePath();
        try {
            // insertImage answers null when the gallery does not take the picture.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null) == null) {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (FileNotFoundException e) {
            Log.e("333", e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //保存图片后发送广播通知更新数据库
        Uri uri = Uri.fromFile(file);
        // The broadcast asks the media scanner to index the file written above; insertImage has
        // already added its own entry to the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads and decodes an image from path with a 5-second connect timeout. It returns null
     * for any status other than 200 and for any exception, a malformed URL included.
     */
    public Bitmap getBitmap(String path) {
        URL url = null;
        try {
            url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
