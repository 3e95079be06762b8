/*
 * Shows the splash image for two seconds, using an animation whose alpha stays at 1.0 only as a
 * timer, then routes the user. On first launch, judged by the "isFrist" flag in the "welcome"
 * preferences, it shows a consent dialog: agreeing clears the flag and opens the login page, and
 * cancelling finishes this activity. Later launches send the jwt from the stored login JSON to
 * getUsersInfo. An "ok" status plus UserInfo auto-login leads to TUIKit login and MainActivity,
 * and every other outcome goes through skip() to LoginIndexActivity.
 */
package com.telmevia.xiaozhitiao.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.login.LoginIndexActivity;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.okhttp.UrlConstant;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    private ImageView welcomeImg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before setContentView, because window features
        // can no longer be requested once content has been added.
        setContentView(R.layout.activity_welcome);

        welcomeImg = (ImageView) this.findViewById(R.id.welcome_img);

        //创建一个透明度保持不变的动画，仅用于计时
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        //动画时长2秒
        animation.setDuration(2000);
        //开启动画
        welcomeImg.startAnimation(animation);
        //设置监听器
        animation.setAnimationListener(new AnimationImpl());
    }

    /**
     * Opens the login page and finishes this activity, so pressing back there does not return to
     * the splash screen; the no-session, failed-check and consent-agreed paths all end here.
     */
    private void skip() {
        //跳转
        startActivity(new Intent(this, LoginIndexActivity.class));
        finish();
    }

    /**
     * 动画结束后决定弹出协议框、自动登录或跳转登录页
     */
    private class AnimationImpl implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Runs once the two-second timer animation ends and picks one of three routes: the consent
         * dialog, a token check with possible automatic login, or the login page.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

            // A missing entry defaults to true, so a fresh install counts as a first launch; the
            // key must match the one written when the user agrees in startDialog.
            boolean isFirst = getSharedPreferences("welcome", MODE_PRIVATE).getBoolean("isFrist", true);
            if (isFirst) {
                startDialog();
            } else {

                String loginJson = SharedPreferencesUtil.getLoginUser(WelcomeActivity.this);

                // No stored login, or an empty one, means there is no session to resume, so the
                // login page opens straight away.
                if (loginJson == null || loginJson.equals("")) {
                    skip();
                } else {

                    HttpImplement httpImplement = new HttpImplement();

                    String jwt = null;
                    // If the stored JSON cannot be parsed or lacks "jwt", the exception is only
                    // printed and jwt stays null; the request below is still made with that null.
                    try {
                        JSONObject jsonObject = new JSONObject(loginJson);
                        jwt = jsonObject.getString("jwt");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server is asked about the stored token and answers in success or failed;
                    // the empty-reply and failure branches post skip() to the UI thread with
                    // runOnUiThread.
                    httpImplement.getUsersInfo(jwt, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String responseBody) throws IOException {
                            System.out.println("response:-------------------------------" + responseBody);

                            // An empty reply is handled like a rejected token and leads back to
                            // the login page.
                            if (responseBody == null || responseBody.equals("")) {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                skip();
                                            }
                                        });

                            } else {
                                try {
                                    JSONObject storedLogin = new JSONObject(loginJson);
                                    // The status is the server's answer to the stored token; the rest
                                    // (IM accounts, JWT) comes from the stored login.
                                    String status = new JSONObject(responseBody).getString("status");
                                    // getString throws if the stored login lacks "message"; that
                                    // lands in the catch below, which opens the login page even
                                    // when the token is accepted.
                                    String message = storedLogin.getString("message");
                                    System.out.println("status:" + status);

                                    if (status.equals("ok")) {
                                        // Each getString on dy_account likewise requires its key,
                                        // so a missing one aborts auto-login through the catch
                                        // below.
                                        JSONObject dyAccount = storedLogin.getJSONObject("dy_account");
                                        // Kept globally for later requests; the profile screen,
                                        // for one, sends Constants.JWT with updateUserInfo.
                                        Constants.JWT = storedLogin.getString("jwt");

                                        String clientName = dyAccount.getString("client_name");
                                        String clientNick = dyAccount.getString("client_nick");
                                        String clientPassword = dyAccount.getString("client_password");
                                        String merchantName = dyAccount.getString("merchant_name");
                                        String merchantNick = dyAccount.getString("merchant_nick");
                                        String merchantPassword = dyAccount.getString("merchant_password");

                                        UserInfo userInfo = UserInfo.getInstance();
                                        System.out.println("11111111111111111");
                                        // An accepted token is not enough: UserInfo must exist and
                                        // have auto-login turned on, otherwise the login page
                                        // opens.
                                        if (userInfo != null && userInfo.isAutoLogin()) {
                                            System.out.println("22222222222222222");
                                            // The stored login JSON and the merchant name are
                                            // passed along so they can be saved again once the IM
                                            // login succeeds.
                                            login(userInfo, loginJson, merchantName);
                                        } else {
                                            skip();
                                        }

                                    } else {
                                        skip();
                                    }
                                } catch (JSONException e) {
                                    // A missing or malformed field in either JSON ends here and
                                    // falls back to the login page.
                                    e.printStackTrace();
                                    skip();
                                }
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            skip();
                                        }
                                    });
                        }
                    });
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * 启动弹窗
     */
    private void startDialog() {
        // The dialog is shown before its window content is replaced, so the custom layout set
        // below is not overwritten by the AlertDialog's own layout when the dialog is created.
        final AlertDialog dialog = new AlertDialog.Builder(WelcomeActivity.this).create();
        dialog.show();
        // Back presses and outside touches cannot dismiss it, so the user must pick agree or
        // cancel.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.widget_user_dialog);
            window.setGravity(Gravity.CENTER);

            TextView tvContent = window.findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);

            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // The span offsets below index into this exact text, end exclusive. Four spaces and 62
            // characters precede the first bracketed title, so 66 to 72 covers its six characters,
            // the one character at 72 separates the titles, and 73 to 81 covers the second title's
            // eight. Any edit to the text means recomputing them.
            String text = "    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户服务协议》内的所有条款，您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            spannableString.append(text);
            //设置clickablespan处理超链接
            spannableString.setSpan(new ClickableSpan() {
                // Opens the privacy policy page in WebViewActivity, handing over its address and
                // title as the "url" and "title" extras.
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", UrlConstant.YINSI);
                    intent.putExtra("title", "隐私协议");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the default link styling from super, then sets an opaque ARGB colour
                    // and drops the underline.
                    super.updateDrawState(ds);

                    ds.setColor(0xfffaca00);
                    ds.setUnderlineText(false);
                }
            }, 66, 72, 0);

            //设置clickablespan处理超链接
            spannableString.setSpan(new ClickableSpan() {
                // Same as the first span, but it opens the user service agreement page.
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", UrlConstant.CUSTOM_FUWU);
                    intent.putExtra("title", "用户服务协议");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(0xfffaca00);
                    ds.setUnderlineText(false);
                }
            }, 73, 81, 0);

            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans,
            // so neither title would open its page.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());        //重点!!!
            tvContent.setText(spannableString, TextView.BufferType.SPANNABLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining leaves the "isFrist" flag untouched, so the dialog appears again
                    // on the next launch.
                    dialog.cancel();
                    finish();
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = getSharedPreferences("welcome", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    // commit writes synchronously, so the flag is stored before the activity
                    // navigates away.
                    edit.putBoolean("isFrist", false);
                    edit.commit();
                    skip();
                    // skip() has already started the login page and finished the activity;
                    // cancelling also dismisses the dialog's window.
                    dialog.cancel();
                }
            });
        }
    }


    /**
     * Signs into TUIKit with the user id and signature held by UserInfo. On error it shows the
     * code and message and opens the login page. On success it starts loading area and shop data,
     * saves the login again and opens MainActivity.
     */
    private void login(UserInfo userInfo, String loginJson, final String merchant_name) {
        TUIKit.login(userInfo.getUserId(), userInfo.getUserSig(), new IUIKitCallBack() {
            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                // The error result is posted to the UI thread because it shows a toast and starts
                // an activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                        skip();
                    }
                });
            }

            @Override
            public void onSuccess(Object data) {
                DataUtils.getAreas(WelcomeActivity.this);
                DataUtils.getDianPu(WelcomeActivity.this);
                //自动登录跳转
                SharedPreferencesUtil.saveLoginUser(WelcomeActivity.this, loginJson, merchant_name);
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }
}
