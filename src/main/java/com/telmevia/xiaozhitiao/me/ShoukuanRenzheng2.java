/*
 * Second step of the payee verification flow. It collects two text fields and two ID-card photos,
 * then hands everything to ShoukuanRenzheng3. When an earlier submission arrives as a JSON
 * "response" extra, initView fills in the fields and shows the stored images by URL, and that
 * response removes the need for new photos. Tapping either image records it in selectImg and opens
 * the picture selector with request code 21; onActivityResult then uses selectImg to decide which
 * image and file the picked path belongs to. onSaveInstanceState and onCreate carry selectImg and
 * both files across recreation.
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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanRenzheng2 extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private Button nextBtn;
    private ImageView guohuiImg,touxiangImg;
    private EditText zhutiEt,nameEt,kayuEt;
    private String response;
    /**
     * Local picture files, null until the user picks one. They are passed on as Serializable
     * extras.
     */
    private File guohuiFile,touxianFile;
    /**
     * Set just before the picker opens and read when its result arrives; it is the only link
     * between the tap and the result.
     */
    private ImageView selectImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_shoukuanrenzheng_2);
        initView();
        // The picker may answer a recreated screen (turned, or reclaimed while the picker was
        // open), which has to know again which picture it asked for and keeps
        // the pictures picked before. Glide takes the place of a picture still loading.
        if (savedInstanceState != null) {
            // If nothing was saved, the default NO_ID matches no view, so selectImg stays null.
            selectImg = findViewById(savedInstanceState.getInt("selectImg", View.NO_ID));
            guohuiFile = (File) savedInstanceState.getSerializable("guohuiFile");
            touxianFile = (File) savedInstanceState.getSerializable("touxianFile");
            if (guohuiFile != null) {
                Glide.with(this).load(guohuiFile).into(guohuiImg);
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
            }
            if (touxianFile != null) {
                Glide.with(this).load(touxianFile).into(touxiangImg);
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // Each label is the field name followed by an asterisk in the given colour, rendered
        // through Html.fromHtml.
        String tips1 = String.format("企业主体" + "<font color=\"#E94916\">%s",
                "*");
        ((TextView)findViewById(R.id.tips1)).setText(Html.fromHtml(tips1));
        String tips2 = String.format("法人姓名" + "<font color=\"#E94916\">%s",
                "*");
        ((TextView)findViewById(R.id.tips2)).setText(Html.fromHtml(tips2));
        String tips3 = String.format("身份证" + "<font color=\"#E94916\">%s",
                "*");
        ((TextView)findViewById(R.id.tips3)).setText(Html.fromHtml(tips3));
        zhutiEt = findViewById(R.id.zhuti_et);
        nameEt = findViewById(R.id.name_et);
        kayuEt = findViewById(R.id.kayuEt);
        guohuiImg = findViewById(R.id.guohuiImg);
        touxiangImg = findViewById(R.id.touxiangImg);
        backBtn = (Button) findViewById(R.id.back);
        nextBtn = (Button) findViewById(R.id.btn_next);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        guohuiImg.setOnClickListener(this);
        touxiangImg.setOnClickListener(this);
        // Raw JSON text from the caller; whether it is present changes the photo checks in
        // onClick.
        response = getIntent().getStringExtra("response");
        System.out.println("response:"+response);
        if(response != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // All four keys are read before any field is set. If any key is missing, getString
                // throws, and the fields, images and captions are all left untouched.
                String zhuti = jsonObject.getString("enterprise_name");
                String name = jsonObject.getString("legal_person");
                String touxiang = jsonObject.getString("idcardfront");
                String guohui = jsonObject.getString("idcardback");
                zhutiEt.setText(zhuti);
                nameEt.setText(name);
                Glide.with(this).load(touxiang).into(touxiangImg);
                Glide.with(this).load(guohui).into(guohuiImg);
                // The captions over the images are hidden because the images now show pictures.
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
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
            final String zhuti = zhutiEt.getText().toString();
            final String name = nameEt.getText().toString();
            // Empty text stops the submission with a toast; text made only of spaces still passes.
            if(zhuti == null || zhuti.equals(""))
            {
                Toast.makeText(this,"请输入企业主体",Toast.LENGTH_SHORT).show();
                return;
            }
            if(name == null || name.equals(""))
            {
                Toast.makeText(this,"请输入法人姓名",Toast.LENGTH_SHORT).show();
                return;
            }
            // Photos are required only when there is no earlier response. For example, a returning
            // user with response set and no new photo passes both checks, and the files go on as
            // null extras.
            if(touxianFile == null&&response == null)
            {
                Toast.makeText(this,"请上传身份证头像面",Toast.LENGTH_SHORT).show();
                return;
            }
            if(guohuiFile == null&&response == null)
            {
                Toast.makeText(this,"请上传身份证国徽面",Toast.LENGTH_SHORT).show();
                return;
            }
            // The next screen gets both texts, both files (possibly null) and the response, so it
            // can carry them forward.
            Intent intent = new Intent(this,ShoukuanRenzheng3.class);
            intent.putExtra("name",name);
            intent.putExtra("zhuti",zhuti);
            intent.putExtra("touxiangFile",touxianFile);
            intent.putExtra("guohuiFile",guohuiFile);
            intent.putExtra("response",response);
            startActivity(intent);

        } else if(v == guohuiImg)
        {
            selectImg = guohuiImg;
            // Both images use request code 21; selectImg, set just above, tells their results
            // apart.
            PictureSelector
                    .create(this,21)
                    .selectPicture(false, 200, 200, 1, 1);
        }else if(v == touxiangImg) {
            selectImg = touxiangImg;
            PictureSelector
                    .create(this,21)
                    .selectPicture(false, 200, 200, 1, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A view cannot go into a Bundle, so selectImg is saved by id. File is Serializable, so
        // both files are stored directly, null included.
        if (selectImg != null) {
            outState.putInt("selectImg", selectImg.getId());
        }
        outState.putSerializable("guohuiFile", guohuiFile);
        outState.putSerializable("touxianFile", touxianFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21){
            // Null data means the picker closed without a choice, and nothing changes.
            if (data != null){
                String picturePath = data.getStringExtra("image_Path");
                // The picked file is decoded at full size on the main thread for the preview. Only
                // the file for the image named by selectImg is replaced, and its caption is
                // hidden.
                selectImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                if(selectImg == guohuiImg)
                {
                    findViewById(R.id.guohuiTv).setVisibility(View.GONE);
                    guohuiFile = new File(picturePath);
                }
                else if(selectImg == touxiangImg)
                {
                    findViewById(R.id.touxiangTv).setVisibility(View.GONE);
                    touxianFile = new File(picturePath);
                }
                System.out.println("picturePath:" + picturePath);
            }
        }
    }
}
