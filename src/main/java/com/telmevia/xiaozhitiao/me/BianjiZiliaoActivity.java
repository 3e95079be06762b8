/*
 * Edits the user profile: nickname, gender, birthday, bio and avatar are filled from the in-memory
 * Constants.USER_JSON and submitted together with Constants.JWT through
 * HttpImplement.updateUserInfo. Gender comes from a single-choice dialog, the birthday from a
 * DatePickerDialog that reads and writes yyyy-MM-dd text, the nickname from NameEditActivity
 * (request 100) and the avatar from PictureSelector (request 21); onActivityResult routes the last
 * two back. getUserInfo, run from initView in onCreate, also creates the HttpImplement used on
 * submit. An "ok" reply requests the user data again through DataUtils and closes the screen.
 */
package com.telmevia.xiaozhitiao.me;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureSelector;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.DataUtils;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BianjiZiliaoActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private ImageView head_img;
    private TextView et_nickname;
    private RelativeLayout sex_lay;
    private RelativeLayout day_lay;
    private RelativeLayout name_lay;
    private TextView sexTv, tipsTv;
    private TextView dateTv;
    private File avatarFile;
    private EditText profile_et;

    private Button login_commit_btn;
    private List<Long> markDays = new ArrayList<>();

    /**
     * Created in getUserInfo rather than here, so the submit handler relies on that call having
     * run first.
     */
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bianjiziliao);

        initView();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        head_img = findViewById(R.id.head_img);
        et_nickname = findViewById(R.id.et_nickname);
        sex_lay = findViewById(R.id.sex_lay);
        day_lay = findViewById(R.id.day_lay);
        name_lay = findViewById(R.id.name_lay);
        sexTv = findViewById(R.id.sexTv);
        dateTv = findViewById(R.id.date_tv);
        profile_et = findViewById(R.id.profile_et);
        login_commit_btn = findViewById(R.id.login_commit_btn);

        backBtn.setOnClickListener(this);
        sex_lay.setOnClickListener(this);
        day_lay.setOnClickListener(this);
        head_img.setOnClickListener(this);
        login_commit_btn.setOnClickListener(this);
        name_lay.setOnClickListener(this);

        getUserInfo();
    }

    /**
     * Reads only the in-memory Constants.USER_JSON and makes no request. All five getString calls
     * run before any view is touched, so one missing key throws and leaves every view as the
     * layout defines it.
     */
    public void getUserInfo() {
        httpImplement = new HttpImplement();

        JSONObject jsonObject = Constants.USER_JSON;

        try {
            String name = jsonObject.getString("name");
            String gender = jsonObject.getString("gender");
            String birthday = jsonObject.getString("brithday");
            String profile = jsonObject.getString("profile");
            String avatar = jsonObject.getString("avatar");
            if (avatar != null && !avatar.equals("")) {
                Glide.with(this).load(avatar).into(head_img);
            }
            // On Android, org.json's getString returns the text "null" for a JSON null, hence the
            // extra check.
            if (name == null || name.equals("") || name.equals("null")) {
                et_nickname.setText("");
            } else {
                et_nickname.setText(name);
            }

            // Anything but "female", including an unset value, is shown as male.
            if (gender != null && gender.equals("female")) {
                sexTv.setText("女");
            } else {
                sexTv.setText("男");
            }
            // Shown as received. The birthday picker parses this text as yyyy-MM-dd (an unset one
            // as today); if parsing fails, the picker does not open.
            dateTv.setText(birthday);
            if (profile == null || profile.equals("") || profile.equals("null")) {
                profile_et.setText("");
            } else {
                profile_et.setText(profile);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 弹出单选按钮框
     */
    public void showSingleAlertDialog() {

        // The dialog always opens with index 0 (男) checked, whatever sexTv currently shows.
        final String[] items = {"男", "女",};    //创建item

        AlertDialog sexDialog = new AlertDialog.Builder(this)
                .setTitle("请选择性别")
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The submit handler maps these labels back: 男 becomes "male" and anything
                        // else "female".
                        sexTv.setText(items[which]);
                        dialog.dismiss();
                    }
                })
                .create();
        sexDialog.show();
    }


    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }else if (v == sex_lay) {
            showSingleAlertDialog();
        }else if (v == name_lay) {
            Intent intent = new Intent(this, NameEditActivity.class);
            intent.putExtra("name", et_nickname.getText().toString());
            // Request code 100 is matched in onActivityResult, which takes the edited name from
            // the "name" extra.
            startActivityForResult(intent, 100);
        }else if (v == day_lay){
            String date = dateTv.getText().toString();

            // One format serves both for parsing the shown text and for writing the picked date
            // back, which keeps the field in yyyy-MM-dd.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            // A birthday never set ("" or "null") opens the picker at today.
            if (date.equals("") || date.equals("null")) {
                date = ft.format(new Date());
            }
            Date _date = null;
            try {
                _date = ft.parse(date);

                // The Date getters give the year minus 1900 and a zero-based month, while
                // DatePickerDialog wants the full year and a zero-based month, so only the year
                // gets +1900 below. For "2000-03-15": getYear 100, getMonth 2, getDate 15, and the
                // picker opens at 2000, March, 15.
                final int year = _date.getYear();
                final int month = _date.getMonth();
                int day = _date.getDate();

                System.out.println("dateStr:" + date);
                System.out.println("dddddd:" + year + " :" + month + " :" + day);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence month+1 in this log line.
                        System.out.println("dddd:" +String.format("%d年%d月%d日", year, month+1, dayOfMonth) );

                        Date date = new Date();
                        // Day 1 first, so that today's day of the month (say the 31st) cannot
                        // roll a shorter month over into the next.
                        date.setDate(1);
                        // setYear takes the year minus 1900 and setMonth a zero-based month,
                        // matching what the picker reports; picking 1995, 0, 9 ends up as
                        // "1995-01-09".
                        date.setYear(year-1900);
                        date.setMonth(month);
                        date.setDate(dayOfMonth);
                        dateTv.setText(ft.format(date));
                    }
                }, year + 1900, month, day);
                datePickerDialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (v == head_img) {
            //参数1 上下文, 参数2 请求码
            PictureSelector.create(this, 21).selectPicture(false, 200, 200, 1, 1);//选择图片
        }else if (v == login_commit_btn) {
            // The inverse of the label mapping used in getUserInfo.
            String gender = "";
            if (sexTv.getText().toString().equals("男")) {
                gender = "male";
            } else {
                gender = "female";
            }

            // avatarFile stays null unless a picture was chosen on this screen.
            httpImplement.updateUserInfo(Constants.JWT, gender, avatarFile, et_nickname.getText().toString(), profile_et.getText().toString(), dateTv.getText().toString(), new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String responseBody) throws IOException {
                    try {
                        // Both status and message must be present; a reply lacking either throws
                        // JSONException, and then neither toast is shown.
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        String status = jsonResponse.getString("status");
                        String message = jsonResponse.getString("message");


                        if (status.equals("ok")) {
                            // The toast and finish() are posted with runOnUiThread, so they run on
                            // the UI thread whatever thread delivers this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BianjiZiliaoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    // Asks for the user data again before closing.
                                    DataUtils.getUserInfo(BianjiZiliaoActivity.this);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-ok status shows the server's own message and keeps the
                                    // screen open.
                                    Toast.makeText(BianjiZiliaoActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 21 is the request code passed to PictureSelector.create; a null Intent means no picture
        // came back and nothing changes.
        if (requestCode == 21) //select picture call back
        {
            //返回图片地址
            if (data != null) {
                String imagePath = data.getStringExtra("image_Path");

                // The chosen file is kept for the next submit and previewed at once from the same
                // path.
                avatarFile = new File(imagePath);
                head_img.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");

            et_nickname.setText(name);
        }
    }
}
