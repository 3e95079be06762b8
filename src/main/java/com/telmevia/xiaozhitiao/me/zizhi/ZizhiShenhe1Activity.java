/*
 * Collects an applicant's name, contact number, self-introduction and both sides of an ID card,
 * and uploads them through HttpImplement.updateQualifications. onCreate builds the views and fills
 * them from a JSON "response" extra when an earlier submission exists. It then restores any
 * pictures chosen before the activity was recreated. Both image views share picker request code
 * 21, so selectImg remembers which one asked, and onActivityResult routes the chosen path to that
 * view and to guohuiFile or touxianFile. Submitting checks the fields, and the pictures too on a
 * first application only; a reply with status "ok" opens MainActivity and closes this screen.
 */
package com.telmevia.xiaozhitiao.me.zizhi;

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
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizhiShenhe1Activity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private Button nextBtn;
    /**
     * This is the image view that launched the picker most recently; onActivityResult writes the
     * picked picture into it.
     */
    private ImageView selectImg;
    private ImageView guohuiImg;
    private ImageView touxiangImg;
    /**
     * These are the pictures picked in this session, null until the picker returns a path. They
     * are exactly the Files handed to the upload.
     */
    private File guohuiFile;
    private File touxianFile;
    private EditText phoneEt;
    private EditText nameEt;
    private EditText introduceEt;
    private TextView tipsTv;
    private HttpImplement httpImplement;
    /**
     * Holds the raw JSON of an earlier submission taken from the starting Intent. A null or empty
     * value marks a first application, which is the only case where both pictures are required on
     * submit.
     */
    String response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zizhishenhe_1);
        // initView must run first, because initData writes into the fields it looks up. Both run
        // before the restore below, so restored local pictures replace the server images initData
        // started loading.
        initView();
        initData();
        // The picker may answer a recreated screen (turned, or reclaimed while the picker was
        // open), which has to know again which picture it asked for and keeps
        // the pictures picked before. Glide takes the place of a picture still loading.
        if (savedInstanceState != null) {
            // If no id was saved, the default NO_ID makes findViewById return null, so selectImg
            // stays unset.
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
        httpImplement=new HttpImplement();
    }
    private void initView() {
        // Each label gets a trailing asterisk coloured by an HTML font tag and rendered through
        // Html.fromHtml. The "(0/200)" in tips3 is fixed text.
        String tips1 = String.format("申请人<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips1)).setText(Html.fromHtml(tips1));
        String tips2 = String.format("联系方式<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips2)).setText(Html.fromHtml(tips2));
        String tips3 = String.format("自我介绍<font color=\"#E94916\">%s（0/200)", "*");
        ((TextView) findViewById(R.id.tips3)).setText(Html.fromHtml(tips3));
        String tips4 = String.format("身份证<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips4)).setText(Html.fromHtml(tips4));

        phoneEt=(EditText)findViewById(R.id.phone_et);
        nameEt=(EditText)findViewById(R.id.name_et);
        introduceEt=(EditText)findViewById(R.id.introduce_et);
        tipsTv=(TextView)findViewById(R.id.tips);
        guohuiImg=(ImageView)findViewById(R.id.guohuiImg);
        touxiangImg=(ImageView)findViewById(R.id.touxiangImg);
        backBtn=(Button)findViewById(R.id.back);
        nextBtn=(Button)findViewById(R.id.btn_next);

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        guohuiImg.setOnClickListener(this);
        touxiangImg.setOnClickListener(this);
    }
    private void initData() {
        response = getIntent().getStringExtra("response");
        // 首次申请时没有已提交的资质信息
        if(response==null){
            return;
        }

        // Every key is read with getString before any view is filled. A reply missing any of these
        // seven keys therefore throws JSONException, leaves the form empty and only logs the stack
        // trace.
        try {
            JSONObject jsonObject=new JSONObject(response);
            String application =jsonObject.getString("application");
            String contact =jsonObject.getString("contact");
            String introduction =jsonObject.getString("introduction");
            String idcardfront =jsonObject.getString("idcardfront");
            String idcardback =jsonObject.getString("idcardback");
            String qualification_status =jsonObject.getString("qualification_status");
            String reason =jsonObject.getString("reason");
            nameEt.setText(application);
            phoneEt.setText(contact);
            introduceEt.setText(introduction);
            // The card front goes to touxiangImg and the back to guohuiImg, matching which File
            // each view fills in onActivityResult.
            Glide.with(ZizhiShenhe1Activity.this).load(idcardfront).into(touxiangImg);
            Glide.with(ZizhiShenhe1Activity.this).load(idcardback).into(guohuiImg);

            // For pending, pass and overrule, the hint labels over both images are hidden because
            // the server images fill those slots, and overrule appends the server's reason after
            // the colon. Any other status hides tipsTv and gives both images the picker-button
            // background.
            if(qualification_status.equals("pending")){
                tipsTv.setText("资质正在审核中，请耐心等候");
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
            }else if(qualification_status.equals("pass")){
                tipsTv.setText("资质审核已通过。");
                nextBtn.setText("提交");
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
            }else if(qualification_status.equals("overrule")){
                tipsTv.setText("资质审核不通过:"+reason);
                nextBtn.setText("重新提交");
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
            }else{
                tipsTv.setVisibility(View.GONE);
                touxiangImg.setBackgroundResource(R.drawable.shenfenzheng_btns);
                guohuiImg.setBackgroundResource(R.drawable.shenfenzheng_btns);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        if(view==backBtn){
            finish();
        }else if(view==nextBtn){//点击提交

            // Only a completely empty field is rejected, so whitespace passes. The checks run
            // phone, then name, then introduction, and the first failure shows its Toast and stops
            // the submit.
            String phone=phoneEt.getText().toString();
            String name=nameEt.getText().toString();
            String introduce=introduceEt.getText().toString();
            
            if(phone==null||phone.equals("")){
                Toast.makeText(ZizhiShenhe1Activity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
                return;
            }
            if(name==null||name.equals("")){
                Toast.makeText(ZizhiShenhe1Activity.this,"请输入法人姓名",Toast.LENGTH_SHORT).show();
                return;
            }
            if(introduce==null||introduce.equals("")){
                Toast.makeText(ZizhiShenhe1Activity.this,"请输入自我介绍",Toast.LENGTH_SHORT).show();
                return;
            }
            // Pictures are demanded only on a first application. When an earlier submission
            // exists, any slot not re-picked is passed to the upload as a null File.
            if(response==null||response.equals("")){
                if(touxianFile==null){
                    Toast.makeText(ZizhiShenhe1Activity.this,"请上传身份证头像面",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(guohuiFile==null){
                    Toast.makeText(ZizhiShenhe1Activity.this,"请上传身份证国徽面",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            //向服务器发送资质信息
            httpImplement.updateQualifications(Constants.JWT, name, phone, introduce, touxianFile, guohuiFile, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Both keys must be present, or JSONException skips every Toast. Status
                        // "ok" counts as success, and any other value shows the server's message.
                        String status =jsonObject.getString("status");
                        String message =jsonObject.getString("message");

                        if(status!=null&&status.equals("ok")){
                            // The Toast and the screen change are posted through runOnUiThread so
                            // they run on the main thread, whichever thread delivers success.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ZizhiShenhe1Activity.this,"提交成功",Toast.LENGTH_SHORT).show();

                                    //跳到主页

                                    Intent intent=new Intent(ZizhiShenhe1Activity.this,MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else{

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ZizhiShenhe1Activity.this,message,Toast.LENGTH_SHORT).show();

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


        }else if(view==guohuiImg){
            // Both images use request code 21, so selectImg is the only record of which slot a
            // result belongs to. The selectPicture arguments are passed straight to the picker
            // library.
            selectImg=guohuiImg;
            PictureSelector.create(this,21)
                    .selectPicture(false,200,200,1,1);

        }else if(view==touxiangImg){
            selectImg=touxiangImg;
            PictureSelector.create(this,21)
                    .selectPicture(false,200,200,1,1);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view id is saved, since a view cannot go into a Bundle. File is Serializable,
        // and a null file is stored and restored as null.
        if (selectImg != null) {
            outState.putInt("selectImg", selectImg.getId());
        }
        outState.putSerializable("guohuiFile", guohuiFile);
        outState.putSerializable("touxianFile", touxianFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 21 that carry an Intent are handled; the picked path
        // arrives in the image_Path extra.
        if (requestCode ==21 && data != null) {
            String picturePath = data.getStringExtra("image_Path");//获取选择的图片路径

            // The view shows the decoded file at once. The File kept for upload is chosen by
            // comparing selectImg with the two image views by identity.
            selectImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            if(selectImg==guohuiImg){
                findViewById(R.id.guohuiTv).setVisibility(View.GONE);
                guohuiFile=new File(picturePath);
            }else if(selectImg==touxiangImg){
                findViewById(R.id.touxiangTv).setVisibility(View.GONE);
                touxianFile=new File(picturePath);
            }

            System.out.println("picturePath:"+picturePath);

        }
    }
}
