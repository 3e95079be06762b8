/*
 * Shows a submitted qualification as read-only. The JSON "response" extra fills the name, contact
 * and introduction text views, loads the ID card front and back into the two image views, and sets
 * a status line. The back button is the only control given a listener, and it finishes the
 * activity.
 */
package com.telmevia.xiaozhitiao.me.zizhi;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizhiShenhe2Activity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private ImageView selectImg;
    private ImageView guohuiImg;
    private ImageView touxiangImg;
    private File guohuiFile;
    private File touxianFile;
    private TextView phoneTv;
    private TextView nameTv;
    private TextView introduceTv;
    private TextView tipsTv;
    private String response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initView must run first, because initData writes into the views that initView binds.
        setContentView(R.layout.activity_zizhishenhe_2);
        initView();
        initData();
    }

    private void initData() {
        response = getIntent().getStringExtra("response");

        // All seven keys are read with getString before any view is filled. One missing key
        // therefore throws JSONException and leaves the whole screen at its layout defaults.
        try {
            JSONObject jsonObject=new JSONObject(response);
            String application =jsonObject.getString("application");
            String contact =jsonObject.getString("contact");
            String introduction =jsonObject.getString("introduction");
            String idcardfront =jsonObject.getString("idcardfront");
            String idcardback =jsonObject.getString("idcardback");
            String qualification_status =jsonObject.getString("qualification_status");
            String reason =jsonObject.getString("reason");
            nameTv.setText(application);
            phoneTv.setText(contact);
            introduceTv.setText(introduction);
            // The card front goes to touxiangImg and the back to guohuiImg, the same pairing the
            // editable form uses.
            Glide.with(ZizhiShenhe2Activity.this).load(idcardfront).into(touxiangImg);
            Glide.with(ZizhiShenhe2Activity.this).load(idcardback).into(guohuiImg);

            // Only pending, pass and overrule change tipsTv, and overrule appends the server's
            // reason after the colon. Any other status leaves whatever text the layout gave it.
            if(qualification_status.equals("pending")){
                tipsTv.setText("资质正在审核中，请耐心等候");
            }else if(qualification_status.equals("pass")){
                tipsTv.setText("资质审核已通过。");
            }else if(qualification_status.equals("overrule")){
                tipsTv.setText("资质审核不通过:"+reason);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        String tips1 = String.format("申请人<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips1)).setText(Html.fromHtml(tips1));
        String tips2 = String.format("联系方式<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips2)).setText(Html.fromHtml(tips2));
        String tips3 = String.format("自我介绍<font color=\"#E94916\">%s（0/200)", "*");
        ((TextView) findViewById(R.id.tips3)).setText(Html.fromHtml(tips3));
        String tips4 = String.format("身份证<font color=\"#E94916\">%s", "*");
        ((TextView) findViewById(R.id.tips4)).setText(Html.fromHtml(tips4));


        // These ids end in _et but are bound as TextView, which holds for EditText widgets too
        // because EditText extends TextView.
        phoneTv=(TextView)findViewById(R.id.phone_et);
        nameTv=(TextView)findViewById(R.id.name_et);
        introduceTv=(TextView)findViewById(R.id.introduce_et);
        tipsTv=(TextView)findViewById(R.id.tips);
        guohuiImg=(ImageView)findViewById(R.id.guohuiImg);
        touxiangImg=(ImageView)findViewById(R.id.touxiangImg);
        backBtn=(Button)findViewById(R.id.back);

        backBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if(view==backBtn){
            finish();
        }

    }

}
