/*
 * Shows the entry screen. It clears cached user, area and shop data in the shared Constants, then
 * sends the user to password login, registration or a WX authorization request. readBtn's selected
 * state stands for acceptance of the agreement and gates all three. When started with flag
 * "Logout" it shows a notice that the account signed in on another device. The back key sends the
 * user to the home screen instead of closing this activity.
 */
package com.telmevia.xiaozhitiao.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.WebViewActivity;
import com.telmevia.xiaozhitiao.okhttp.UrlConstant;
import com.telmevia.xiaozhitiao.view.TipsDialog;

public class LoginIndexActivity extends AppCompatActivity  implements View.OnClickListener{

    private Button registerBtn;
    private Button loginBtn;
    private Button readBtn;
    public ImageView weixinBtn;
    private IWXAPI api;
    private TextView txt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_index);
        initView();
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
        //当前userjson置空
        Constants.USER_JSON=null;
        //地区置空
        Constants.AREAJSON="";
        //店铺置空
        Constants.DIANPU_JSON=null;
        System.out.println(" Constants.USER_JSON:" + Constants.USER_JSON);



    }

    private void initView(){
        loginBtn= (Button) findViewById(R.id.login_commit_btn);
        registerBtn= (Button) findViewById(R.id.register_commit_btn);
        readBtn= (Button) findViewById(R.id.read);
        weixinBtn= (ImageView) findViewById(R.id.weixin);
        txt2 = findViewById(R.id.txt2);

        String regisMessage = String.format("注册即代表您已经同意<font color=\"#FACA00\">%s", "《用户协议》");
        // Html.fromHtml renders the font tag so the bracketed agreement title is highlighted;
        // tapping txt2 opens UrlConstant.platform in WebViewActivity.
        txt2.setText(Html.fromHtml(regisMessage));
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginIndexActivity.this, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.platform);
                startActivity(intent);
            }
        });




        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        // Starts accepted. Each tap on readBtn toggles it, and login, register and WX all check it
        // first.
        readBtn.setSelected(true);

        String flag = getIntent().getStringExtra("flag");

        // Only the exact value "Logout" shows the notice, and both dialog button callbacks are
        // empty.
        if(flag!=null&&flag.equals("Logout")){
            new TipsDialog(this, "提示", "您的账号已在其他设备登录", new TipsDialog.OnDialogButtonClickListener() {

                @Override
                public void cancelButtonClick() {


                }

                @Override
                public void okButtonClick() {

                }
            }).show();
        }

    }

    @Override
    public void onClick(View v) {
        // Compares view references rather than IDs. The login button opens LoginPassActivity, not
        // LoginCodeActivity.
        if(v==loginBtn){
            if(readBtn.isSelected()){
                Intent intent=new Intent(this,LoginPassActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(this,"请先勾选确认同意用户协议",Toast.LENGTH_SHORT).show();
            }

        }else if(v==registerBtn){
            if(readBtn.isSelected()){
                Intent intent=new Intent(this,LoginRegisterctivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(this,"请先勾选确认同意用户协议",Toast.LENGTH_SHORT).show();
            }

        }else if(v==readBtn){
            readBtn.setSelected(!readBtn.isSelected());
        }else if(v==weixinBtn){
            if(readBtn.isSelected()){
                // Same install-only check as the code screen; no request is sent without the app.
                if(isWXAppInstalledAndSupported()){
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo" ;
                    req.state = "none" ;
                    api.sendReq(req);
                }else{
                    Toast.makeText(this,"用户没有安装微信",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"请先勾选确认同意用户协议",Toast.LENGTH_SHORT).show();
            }

        }
    }
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        return msgApi.isWXAppInstalled();
    }
    /**
     * 拦截按键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //返回键：回到桌面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN launches the home intent, so holding back does not launch
            // it repeatedly. FLAG_ACTIVITY_NEW_TASK lets the home activity start in its own task.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){

                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);

            }
            // Every back event, including ACTION_UP and repeats, is consumed, so the default back
            // handling never finishes this activity.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
