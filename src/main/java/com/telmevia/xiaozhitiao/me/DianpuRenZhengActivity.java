/*
 * Lets a merchant submit shop certification: contact name, contact phone and up to four license
 * pictures. On start, initView fetches the current certification record and fills in the text
 * fields, the status tip and any pictures the server already holds. Tapping a picture view stores
 * it in selectImg and opens a picture selector, so that onActivityResult can show the chosen file
 * and keep it in the matching File field. Commit sends both text fields and all four Files to
 * merchantsCert and closes the screen on success. onSaveInstanceState and onCreate carry selectImg
 * and the picked Files across a recreation of the screen.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureSelector;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianpuRenZhengActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Points at whichever of the four picture views was tapped last; onActivityResult uses it to
     * pick both the view to draw into and the File field to set.
     */
    private ImageView selectImg;
    private Button backBtn, commit_btn;
    private TextView tipsTv;
    private EditText nameEt, phoneEt;
    private HttpImplement httpImplement;
    /**
     * Local files picked in this session, one per picture view. Null means nothing was picked, and
     * commit passes them to merchantsCert as they stand, nulls included.
     */
    private File zhizhaoFile, kaihuFile, weishengFile, qitaFile;
    private ImageView zhizhaoImg, kaihuImg, weishengImg, qitaImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dianpurenzheng);
        initView();
        // The picker may answer a recreated screen (turned, or reclaimed while the picker was
        // open), which has to know again which picture it asked for and keeps
        // the pictures picked before. Glide takes the place of a picture still loading.
        if (savedInstanceState != null) {
            // When no id was saved, the lookup gets View.NO_ID, which matches no view, so
            // selectImg stays null.
            selectImg = findViewById(savedInstanceState.getInt("selectImg", View.NO_ID));
            zhizhaoFile = (File) savedInstanceState.getSerializable("zhizhaoFile");
            kaihuFile = (File) savedInstanceState.getSerializable("kaihuFile");
            weishengFile = (File) savedInstanceState.getSerializable("weishengFile");
            qitaFile = (File) savedInstanceState.getSerializable("qitaFile");
            if (zhizhaoFile != null) {
                Glide.with(this).load(zhizhaoFile).into(zhizhaoImg);
            }
            if (kaihuFile != null) {
                Glide.with(this).load(kaihuFile).into(kaihuImg);
            }
            if (weishengFile != null) {
                Glide.with(this).load(weishengFile).into(weishengImg);
            }
            if (qitaFile != null) {
                Glide.with(this).load(qitaFile).into(qitaImg);
            }
        }
    }

    /**
     * Finds the views and sets the listeners, then sends the request for the existing record. The
     * callback writes to these views, so they are all assigned before the request goes out.
     */
    private void initView() {
        tipsTv = findViewById(R.id.tips);
        // Html.fromHtml draws the asterisk in the given colour after the label; only the two text
        // fields and the first two pictures are marked this way.
        String str1 = String.format("联系人名称<font color=\"#E94916\">%s", "*");
        TextView tv1 = findViewById(R.id.tips1);
        tv1.setText(Html.fromHtml(str1));
        String str2 = String.format("联系人电话<font color=\"#E94916\">%s", "*");
        TextView tv2 = findViewById(R.id.tips2);
        tv2.setText(Html.fromHtml(str2));

        String str3 = String.format("营业执照<font color=\"#E94916\">%s", "*");
        TextView tv3 = findViewById(R.id.logo_tips1);
        tv3.setText(Html.fromHtml(str3));

        String str4 = String.format("开户许可证<font color=\"#E94916\">%s", "*");
        TextView tv4 = findViewById(R.id.mentou_tips1);
        tv4.setText(Html.fromHtml(str4));
        backBtn = findViewById(R.id.back);

        commit_btn = findViewById(R.id.commit_btn);
        nameEt = findViewById(R.id.name);
        phoneEt = findViewById(R.id.phone);
        zhizhaoImg = findViewById(R.id.zhizhaoImg);
        kaihuImg = findViewById(R.id.kaihuImg);
        weishengImg = findViewById(R.id.weishengImg);
        qitaImg = findViewById(R.id.qitaImg);

        zhizhaoImg.setOnClickListener(this);
        kaihuImg.setOnClickListener(this);
        weishengImg.setOnClickListener(this);
        qitaImg.setOnClickListener(this);

        commit_btn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        httpImplement = new HttpImplement();
        // The reply fills the name, the phone, the status tip and the server pictures. Every key
        // is read before anything is posted, so one missing key makes the JSON call throw, the
        // exception is printed and nothing on screen changes.
        httpImplement.merchantsCert_info(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Fields are read only when status is ok; any other status leaves the form as
                    // laid out.
                    if (null != status && status.equals("ok")) {
                        final String contact_name = jsonObject.getString("contact_name");
                        final String contact_phone = jsonObject.getString("contact_phone");
                        final String merchant_status = jsonObject.getString("merchant_status");
                        final String business_license_url = jsonObject.getString("business_license_url");
                        final String account_license_url = jsonObject.getString("account_license_url");
                        final String health_license_url = jsonObject.getString("health_license_url");
                        JSONArray qitaArray = jsonObject.getJSONArray("other_liceses_url");
                        String qitaUrl = "";
                        JSONObject qitaObj;
                        // Only the first entry of other_liceses_url is shown. An empty array
                        // leaves qitaUrl as the empty string, and the check further down then
                        // skips the qita picture.
                        if (qitaArray.length() != 0) {
                            qitaObj = qitaArray.getJSONObject(0);
                            int id1 = qitaObj.getInt("id");
                            qitaUrl = qitaObj.getString("url");
                        }

                        final String finalQitaUrl = qitaUrl;
                        // The values are read in the network callback, so all view updates are
                        // posted to the UI thread.
                        DianpuRenZhengActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nameEt.setText(contact_name);
                                phoneEt.setText(contact_phone);

                                // pending, pass and overrule each pick their own tip text. Any
                                // other value, such as an empty string, hides the tip entirely.
                                if (merchant_status.equals("pending")) {
                                    tipsTv.setText("店铺认证中，请耐心等待");
                                } else if (merchant_status.equals("pass")) {
                                    tipsTv.setText("店铺已认证通过");
                                } else if (merchant_status.equals("overrule")) {
                                    tipsTv.setText("店铺认证失败，请重新认证");
                                } else {
                                    tipsTv.setVisibility(View.GONE);
                                }

                                // Images shown from server URLs do not set zhizhaoFile and the
                                // other File fields. Those stay null unless the user picks a
                                // picture in this session, which then stays in view.
                                if (null == zhizhaoFile && null != business_license_url && !business_license_url.equals("")) {
                                    Glide.with(DianpuRenZhengActivity.this).load(business_license_url).into(zhizhaoImg);
                                }

                                if (null == kaihuFile && null != account_license_url && !account_license_url.equals("")) {
                                    Glide.with(DianpuRenZhengActivity.this).load(account_license_url).into(kaihuImg);
                                }

                                if (null == weishengFile && null != health_license_url && !health_license_url.equals("")) {
                                    Glide.with(DianpuRenZhengActivity.this).load(health_license_url).into(weishengImg);
                                }


                                if (null == qitaFile && null != finalQitaUrl && !finalQitaUrl.equals("")) {
                                    Glide.with(DianpuRenZhengActivity.this).load(finalQitaUrl).into(qitaImg);
                                }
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

    @Override
    public void onClick(View v) {
        // Each picture view records itself in selectImg before opening the selector with request
        // code 21, so the single result handler knows where the picture belongs. Tapping kaihuImg,
        // for example, later sets kaihuFile.
        if (v == backBtn) {
            finish();
        } else if (v == zhizhaoImg) {
            selectImg = zhizhaoImg;
            PictureSelector
                    .create(DianpuRenZhengActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);

        } else if (v == kaihuImg) {
            selectImg = kaihuImg;
            PictureSelector
                    .create(DianpuRenZhengActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);

        } else if (v == weishengImg) {
            selectImg = weishengImg;
            PictureSelector
                    .create(DianpuRenZhengActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);

        } else if (v == qitaImg) {
            selectImg = qitaImg;
            PictureSelector
                    .create(DianpuRenZhengActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);

        } else if (v == commit_btn) {
            // Nothing is checked here: the text goes as typed, and a reply that is not ok shows
            // the server's message instead.
            String name = nameEt.getText().toString();
            String phone = phoneEt.getText().toString();
            System.out.println("name:" + name);

            // The call receives the four File fields as they are, so a picture shown only from a
            // server URL is sent as null.
            httpImplement.merchantsCert(Constants.JWT, name, phone, zhizhaoFile, kaihuFile, weishengFile, qitaFile, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        final String message = jsonObject.getString("message");

                        // On an ok status a toast is shown and the screen closes; any other status
                        // keeps the form open and toasts the reply's message.
                        if (null != status && status.equals("ok")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DianpuRenZhengActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DianpuRenZhengActivity.this, message, Toast.LENGTH_SHORT).show();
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
    protected void onSaveInstanceState(Bundle outState) {
        // selectImg is saved only once a picture view has been tapped. The four Files are saved
        // even when null, and restoring then gives null back for them.
        super.onSaveInstanceState(outState);
        if (selectImg != null) {
            outState.putInt("selectImg", selectImg.getId());
        }
        outState.putSerializable("zhizhaoFile", zhizhaoFile);
        outState.putSerializable("kaihuFile", kaihuFile);
        outState.putSerializable("weishengFile", weishengFile);
        outState.putSerializable("qitaFile", qitaFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result code is accepted as long as an intent comes back; an answer without an intent
        // leaves every field and view unchanged.
        if (requestCode == 21) {
            if (intent != null) {
                // 图片选择结果回调
                String path = intent.getStringExtra("image_Path");
                // The view shows the decoded file at once, while the matching File field holds
                // what the next commit uploads.
                selectImg.setImageBitmap(BitmapFactory.decodeFile(path));
                if (selectImg == zhizhaoImg) {
                    zhizhaoFile = new File(path);
                } else if (selectImg == kaihuImg) {
                    kaihuFile = new File(path);
                } else if (selectImg == weishengImg) {
                    weishengFile = new File(path);
                } else if (selectImg == qitaImg) {
                    qitaFile = new File(path);
                }
            }

        }
    }


}
