/*
 * Third step of the payee verification flow. It collects a business-licence photo and an
 * account-permit photo, then forwards them to ShoukuanRenzheng4 together with everything received
 * from step 2. Picking works as in step 2: the tapped image goes into selectImg, the picture
 * selector opens with request code 21, and onActivityResult stores the result for whichever image
 * selectImg names. An earlier submission passed as "response" preloads both images from its URLs
 * and lifts the photo requirement. selectImg and both files survive recreation through
 * onSaveInstanceState.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureSelector;
import com.telmevia.xiaozhitiao.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanRenzheng3 extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private Button nextBtn;
    private ImageView zhizhaoImg,xukezhengImg;
    /**
     * Null until the user picks a picture; forwarded as Serializable extras.
     */
    private File zhizhaoFile,xukezhengFile;
    private ImageView selectImg;
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_shoukuanrenzheng_3);
        initView();
        // The picker may answer a recreated screen (turned, or reclaimed while the picker was
        // open), which has to know again which picture it asked for and keeps
        // the pictures picked before. Glide takes the place of a picture still loading.
        if (savedInstanceState != null) {
            // If nothing was saved, the default NO_ID matches no view, so selectImg stays null.
            selectImg = findViewById(savedInstanceState.getInt("selectImg", View.NO_ID));
            zhizhaoFile = (File) savedInstanceState.getSerializable("zhizhaoFile");
            xukezhengFile = (File) savedInstanceState.getSerializable("xukezhengFile");
            // Only picked files are restored here; images from response are loaded again by
            // initView on every creation.
            if (zhizhaoFile != null) {
                Glide.with(this).load(zhizhaoFile).into(zhizhaoImg);
            }
            if (xukezhengFile != null) {
                Glide.with(this).load(xukezhengFile).into(xukezhengImg);
            }
        }
    }

    private void initView() {

        String logoTips = String.format("营业执照" + "<font color=\"#E94916\">%s",
                "*");
        ((TextView)findViewById(R.id.logo_tips1)).setText(Html.fromHtml(logoTips));
        String mentouTips = String.format("开户许可证" + "<font color=\"#E94916\">%s",
                "*");
        ((TextView)findViewById(R.id.mentou_tips1)).setText(Html.fromHtml(mentouTips));
        zhizhaoImg = findViewById(R.id.zhizhaoImg);
        xukezhengImg = findViewById(R.id.xukezhengImg);
        backBtn = (Button) findViewById(R.id.back);
        nextBtn = (Button) findViewById(R.id.btn_next);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        zhizhaoImg.setOnClickListener(this);
        xukezhengImg.setOnClickListener(this);
        // The same response text step 2 received, passed on through the intent.
        response = getIntent().getStringExtra("response");
        System.out.println("response:"+response);
        if(response != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are read before either Glide call, so one missing key means neither
                // image loads; the exception is only printed.
                String zhizhao = jsonObject.getString("business_license_url");
                String xukezheng = jsonObject.getString("health_license");
                Glide.with(this).load(zhizhao).into(zhizhaoImg);
                Glide.with(this).load(xukezheng).into(xukezhengImg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn)
        {
            finish();
        }else if(v == nextBtn){

            // With a response present, both checks pass even without new photos, and null files
            // are forwarded as null extras.
            if(zhizhaoFile == null&&response == null)
            {
                Toast.makeText(this,"请上传营业执照",Toast.LENGTH_SHORT).show();
                return;
            }
            if(xukezhengFile == null&&response == null)
            {
                Toast.makeText(this,"请上传开户许可证",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this,ShoukuanRenzheng4.class);
            // Step-2 values are read back from this screen's own intent and copied into the new
            // one; nothing is stored between steps.
            intent.putExtra("name",getIntent().getStringExtra("name"));
            intent.putExtra("zhuti",getIntent().getStringExtra("zhuti"));
            intent.putExtra("touxiangFile",getIntent().getSerializableExtra("touxiangFile"));
            intent.putExtra("guohuiFile",getIntent().getSerializableExtra("guohuiFile"));
            intent.putExtra("zhizhaoFile",zhizhaoFile);
            intent.putExtra("xukezhengFile",xukezhengFile);
            intent.putExtra("response",response);
            startActivity(intent);
        } else if(v == zhizhaoImg)
        {
            selectImg = zhizhaoImg;
            // Both images use request code 21; selectImg, set just above, tells their results
            // apart.
            PictureSelector
                    .create(this,21)
                    .selectPicture(false, 200, 200, 1, 1);
        }else if(v == xukezhengImg) {
            selectImg = xukezhengImg;
            PictureSelector
                    .create(this,21)
                    .selectPicture(false, 200, 200, 1, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A view cannot go into a Bundle, so selectImg is saved by id; both files go in directly,
        // even when null.
        if (selectImg != null) {
            outState.putInt("selectImg", selectImg.getId());
        }
        outState.putSerializable("zhizhaoFile", zhizhaoFile);
        outState.putSerializable("xukezhengFile", xukezhengFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21){
            // Null data means the picker closed without a choice, and nothing changes.
            if (data != null){
                String picturePath = data.getStringExtra("image_Path");
                selectImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                // The preview is already replaced above; selectImg now decides which of the two
                // files takes the new path.
                if(selectImg == xukezhengImg)
                {
                    xukezhengFile = new File(picturePath);
                }
                else if(selectImg == zhizhaoImg)
                {
                    zhizhaoFile = new File(picturePath);
                }
            }
        }
    }
}
