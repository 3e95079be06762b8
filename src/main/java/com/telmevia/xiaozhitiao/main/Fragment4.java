/*
 * Builds the account page of the main screen: the signed-in user's profile, their shop, and an
 * operating-qualification panel, with each entry on the page leading to another screen. Profile
 * and shop data come from shared static JSON on Constants. initData paints that data on each
 * resume and whenever the updataInfo broadcast arrives, then sends two requests through
 * HttpImplement: one for the qualification status and one for the customer-service online status.
 * Those callbacks store hasYunyin and online_status in fields that onClick later reads, and post
 * their view changes back to the UI thread. Views must be bound in initView before initData or
 * onClick run.
 */
package com.telmevia.xiaozhitiao.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.hexiao.HexiaoMingxiListActivity;
import com.telmevia.xiaozhitiao.login.LoginIndexActivity;
import com.telmevia.xiaozhitiao.me.BianjiZiliaoActivity;
import com.telmevia.xiaozhitiao.me.DianpuRenZhengActivity;
import com.telmevia.xiaozhitiao.me.DianpuZiliaoActivity;
import com.telmevia.xiaozhitiao.me.ErweimaActivity;
import com.telmevia.xiaozhitiao.me.KefuNameActivity;
import com.telmevia.xiaozhitiao.me.MyFabuActivity2;
import com.telmevia.xiaozhitiao.me.SettingActivity;
import com.telmevia.xiaozhitiao.me.ShoukuanRenzheng1;
import com.telmevia.xiaozhitiao.me.ShoukuanRenzheng2;
import com.telmevia.xiaozhitiao.me.duihuanma.DuihuanmaListActivity;
import com.telmevia.xiaozhitiao.me.guanzhu.MyGuanzhuActivity;
import com.telmevia.xiaozhitiao.me.huiyuanka.HuiyuankaYunyinActivity;
import com.telmevia.xiaozhitiao.me.jifen.JifenIndexActivity;
import com.telmevia.xiaozhitiao.me.zizhi.ZizhiShenhe1Activity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.utils.SharedPreferencesUtil;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable view bound in initView. onClick tells them
 * apart by comparing view references, so a new entry needs both a setOnClickListener(this) call
 * and its own branch there.
 */
public class Fragment4 extends  Fragment implements View.OnClickListener{

    private TextView tv;
    private RelativeLayout bianjiLay;//编辑个人信息按钮
    private TextView custom_name;//用户名
    private ImageView custom_photo;//用户头像
    private LinearLayout guanli_lay;//商家管理按钮
    private LinearLayout dianpu_lay;//商家认证按钮
    private LinearLayout fabu_lay;//发布列表
    private LinearLayout guanzhu_lay;//我的关注
    private LinearLayout shoukuan_lay;//绑定收款账户
    private LinearLayout dingdan_lay;//交易订单
    private LinearLayout hexiao_lay;//核销明细
    private LinearLayout kefulay;//客服
    private LinearLayout ziliao_lay;//填写资料
    private LinearLayout jifen_lay;//积分记录

    private LinearLayout huiyuanka_dan_lay;//店铺会员卡
    private LinearLayout duihuanma_dan_lay;//店铺兑换码
    private LinearLayout zizhi_lay;//运营能力
    private LinearLayout huiyuanka_duo_lay;//官方运营会员卡
    private LinearLayout duihuanma_duo_lay;//官方运营兑换码

    private ImageView dianpuImg;//店铺、全局平台的logo
    private TextView dianpuNameTv;//店铺、全局的名称
    /**
     * danLay and duoLay are the collapsible bodies of the shop panel and the operating panel.
     * Their visibility is the only record of whether each is expanded, and the toggle branches in
     * onClick read it back.
     */
    private LinearLayout danLay;
    private LinearLayout duoLay;
    private RelativeLayout duo_kefuOnlinelay;
    private TextView kefuTv;//客服状态
    private TextView duo_shangjiaGuanliTv;//全局商家管理

    /**
     * Sends the authenticated requests. It is created in onCreateView, which runs before onResume,
     * so the first initData already has a client.
     */
    private HttpImplement httpImplement;

    private TextView shangjiaTypeTv;
    /**
     * Filled in by the customer-service request in initData and handed to KefuNameActivity. It
     * stays null until that request first succeeds.
     */
    private String  online_status;//客服的在线状态
    private Button setBtn;
    private ImageView shangjiaMaImg;
    private ImageView danImg,duoImg;
    /**
     * Header rows that expand or collapse danLay and duoLay. initData also taps them in code to
     * fold a panel.
     */
    private LinearLayout danLayControlLay,duoLayControlLay;
    private TextView danTipsTv,duoTipsTv;
    private Button renzhengBtn,shenqingBtn;
    private TextView shangjiaGuanliTv;

    private ImageView guanjiaLogo;
    private TextView guanjiaNameTv;
    private RelativeLayout kefuOnlinelay;
    private TextView membership_card_countTv,balanceTv;//余额
    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so it lives
     * exactly as long as the fragment's view.
     */
    public MyBroadCastReceiver myBroadCastReceiver;

    /**
     * Written only by the qualification callback in initData, which turns it true on a pass
     * status. It is read when the official member-card or redeem-code entries are tapped; before
     * the first answer it stays false, so those taps show the apply dialog.
     */
    private boolean hasYunyin=false;//有运营资质


    /**
     * Inflates the layout and binds the views before registering the receiver, so a broadcast that
     * triggers initData never finds unbound fields. No data is loaded here; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        httpImplement=new HttpImplement();
        View view=inflater.inflate(R.layout.fragment_4,container,false);

        initView(view);

        //注册广播动态接收者
        myBroadCastReceiver=new MyBroadCastReceiver();
        IntentFilter filter=new IntentFilter();
        // Only this one custom action is matched; MyBroadCastReceiver checks the action again
        // before reloading.
        filter.addAction("updataInfo");
        // The receiver is registered on the host activity and released with this view in
        // onDestroyView.
        getActivity().registerReceiver(myBroadCastReceiver,filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must balance the registerReceiver call in onCreateView. Unregistering a receiver that
        // was never registered throws IllegalArgumentException, and skipping this call would leave
        // the receiver attached to the activity after the view is gone.
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("--------------Fragment4-----------------onResume---------------------");

        // Reloads on every return to this page, so changes to the shared Constants JSON made while
        // another screen was in front show up. It also repeats both network requests each time.
        initData();
    }


    /**
     * Binds every view by id and sets this fragment as the click listener. An id missing from
     * fragment_4 would give a null field and a NullPointerException at its setOnClickListener
     * call.
     */
    private void initView(View view) {
        shangjiaTypeTv=view.findViewById(R.id.shangjiaTypeTv);
        shangjiaMaImg=view.findViewById(R.id.shangjiaMaImg);
        kefuTv=view.findViewById(R.id.kefuTv);

        renzhengBtn=view.findViewById(R.id.renzhengBtn);
        shenqingBtn=view.findViewById(R.id.shenqingBtn);
        guanjiaLogo=view.findViewById(R.id.guanjiaLogo);
        guanjiaNameTv=view.findViewById(R.id.guanjiaNameTv);

        danLayControlLay=view.findViewById(R.id.danLayControlLay);
        danLay=view.findViewById(R.id.danLay);
        shangjiaGuanliTv=view.findViewById(R.id.shangjiaGuanliTv);

        duoLayControlLay=view.findViewById(R.id.duoLayControlLay);
        duoLay=view.findViewById(R.id.duoLay);
        danTipsTv=view.findViewById(R.id.danTipsTv);
        duo_shangjiaGuanliTv=view.findViewById(R.id.duo_shangjiaGuanliTv);
        duoTipsTv=view.findViewById(R.id.duoTipsTv);
        danImg=view.findViewById(R.id.danImg);
        duoImg=view.findViewById(R.id.duoImg);
        danLayControlLay.setOnClickListener(this);
        duoLayControlLay.setOnClickListener(this);

        setBtn=view.findViewById(R.id.set);
        kefuOnlinelay=view.findViewById(R.id.kefuOnlinelay);
        duo_kefuOnlinelay=view.findViewById(R.id.duo_kefuOnlinelay);
        membership_card_countTv=view.findViewById(R.id.membership_card_countTv);
        balanceTv=view.findViewById(R.id.balanceTv);
        custom_photo=view.findViewById(R.id.custom_photo);
        custom_name=view.findViewById(R.id.custom_name);
        dianpuImg=view.findViewById(R.id.dianpuImg);
        dianpuNameTv=view.findViewById(R.id.dianpuName);
        bianjiLay=view.findViewById(R.id.bianjiLay);
        ziliao_lay=view.findViewById(R.id.ziliao_lay);
        dianpu_lay=view.findViewById(R.id.dianpu_lay);
        shoukuan_lay=view.findViewById(R.id.shoukuan_lay);
        kefulay=view.findViewById(R.id.kefulay);
        dingdan_lay=view.findViewById(R.id.dingdan_lay);
        hexiao_lay=view.findViewById(R.id.hexiao_lay);
        guanli_lay=view.findViewById(R.id.guanli_lay);
        fabu_lay=view.findViewById(R.id.fabu_lay);
        guanzhu_lay=view.findViewById(R.id.guanzhu_lay);
        jifen_lay=view.findViewById(R.id.jifen_lay);
        huiyuanka_dan_lay=view.findViewById(R.id.huiyuanka_dan_lay);
        duihuanma_dan_lay=view.findViewById(R.id.duihuanma_dan_lay);
        zizhi_lay=view.findViewById(R.id.zizhi_lay);
        huiyuanka_duo_lay=view.findViewById(R.id.huiyuanka_duo_lay);
        duihuanma_duo_lay=view.findViewById(R.id.duihuanma_duo_lay);
        bianjiLay.setOnClickListener(this);
        ziliao_lay.setOnClickListener(this);
        dianpu_lay.setOnClickListener(this);
        shoukuan_lay.setOnClickListener(this);
        kefulay.setOnClickListener(this);
        dingdan_lay.setOnClickListener(this);
        hexiao_lay.setOnClickListener(this);
        guanli_lay.setOnClickListener(this);
        fabu_lay.setOnClickListener(this);
        guanzhu_lay.setOnClickListener(this);
        jifen_lay.setOnClickListener(this);
        huiyuanka_dan_lay.setOnClickListener(this);
        duihuanma_dan_lay.setOnClickListener(this);
        zizhi_lay.setOnClickListener(this);
        huiyuanka_duo_lay.setOnClickListener(this);
        duihuanma_duo_lay.setOnClickListener(this);

        setBtn.setOnClickListener(this);
        renzhengBtn.setOnClickListener(this);
        shenqingBtn.setOnClickListener(this);
        shangjiaMaImg.setOnClickListener(this);
    }


    /**
     * Fills the page in three steps: local profile and shop fields from the Constants JSON, then
     * the qualification request, then the customer-service status request. The requests go out
     * only when both JSON objects are present. A JSONException in step one skips the rest of that
     * step but still sends both requests.
     */
    public void initData(){

        JSONObject USER_JSON=Constants.USER_JSON;
        JSONObject dianpuJson=Constants.DIANPU_JSON;

                System.out.println("dianpuJson："+dianpuJson);

                // Both objects are required because the profile and shop fields are read together.
                // If either is null, nothing on the page changes.
                if (USER_JSON != null && dianpuJson!=null) {
                    //1、设置用户昵称和头像
                    try{
                        // getString throws JSONException when a key is absent. That jumps to the
                        // catch and leaves later views, such as the shop name and balance, as they
                        // were.
                        String name = USER_JSON.getString("name");
                        String avatar = USER_JSON.getString("avatar");
                        String phone=Constants.USER_JSON.getString("phone");
                        //保存登录者的手机号
                        SharedPreferencesUtil.saveLoginPhone(getActivity(),phone);
                        System.out.println("phone:"+phone);

                        if(avatar==null || avatar.equals("")){
                            custom_photo.setImageResource(R.drawable.icon_ziliao);
                        }else{
                            // A non-empty avatar is handed to Glide, which loads it into the photo
                            // view for the host activity.
                            Glide.with(getActivity()).load(avatar).into(custom_photo);
                        }
                        // The literal text null is also tested because Android's org.json turns a
                        // JSON null into that text through getString.
                        if(name==null || name.equals("") || name.equals("null")){
                            custom_name.setText("请设置昵称");
                            //隐藏在线状态
                            kefuOnlinelay.setVisibility(View.GONE);
                            shangjiaTypeTv.setVisibility(View.GONE);

                        }else{
                            custom_name.setText(name);
                            kefuOnlinelay.setVisibility(View.VISIBLE);
                            shangjiaTypeTv.setVisibility(View.VISIBLE);
                        }
                        // All five shop fields are read before any is shown, so a missing
                        // merchant_type or count key leaves the shop logo and name untouched too.
                        String dianpuName =dianpuJson.getString("name");
                        String logo =dianpuJson.getString("logo");
                        // getInt coerces numeric values, so a balance of 12.5 would show as 12.
                        int membership_card_count =dianpuJson.getInt("membership_card_count");
                        int balance= dianpuJson.getInt("balance");
                        String merchantType= dianpuJson.getString("merchant_type");

                        //设置店铺的头像
                        if(logo==null || logo.equals("")){
                            // An empty logo falls back to the bundled default image.
                            dianpuImg.setImageResource(R.drawable.img_touxiang);
                        }else{
                            Glide.with(getActivity()).load(logo).into(dianpuImg);
                        }
                        //设置店铺名称
                        if(dianpuName==null || dianpuName.equals("")){
                            // This branch overrides the visibility set from the nickname. With a
                            // nickname but no shop name, the online row and merchant label end up
                            // hidden; with a shop name they are shown even when the nickname is
                            // empty.
                            dianpuNameTv.setText("您还未开通店铺");
                            // danLay is forced visible first so that the simulated tap below
                            // always collapses it. Toggling from whatever state it was in could
                            // instead expand it.
                            danLay.setVisibility(View.VISIBLE);
                            //认证按钮
                            renzhengBtn.setVisibility(View.VISIBLE);
                            //隐藏在线状态
                            kefuOnlinelay.setVisibility(View.GONE);
                            shangjiaTypeTv.setVisibility(View.GONE);
                            // Runs the danLayControlLay toggle. Because danLay is visible, it
                            // becomes GONE, the arrow switches to the down image, shangjiaGuanliTv
                            // is hidden and the tip text changes to the expand label.
                            onClick(danLayControlLay);

                        }else{
                            dianpuNameTv.setText(dianpuName);
                            // A shop exists, so the certification button is hidden and the online
                            // row and merchant label are shown.
                            renzhengBtn.setVisibility(View.GONE);
                            kefuOnlinelay.setVisibility(View.VISIBLE);
                            shangjiaTypeTv.setVisibility(View.VISIBLE);
                            // merchant_type maps noral, level_one and official to three labels.
                            // Any other value leaves whatever label was shown before.
                            if(merchantType.equals("noral")){
                                shangjiaTypeTv.setText("普通商家");
                            }else if(merchantType.equals("level_one")){
                                shangjiaTypeTv.setText("一阶商家");
                            }else if(merchantType.equals("official")){
                                shangjiaTypeTv.setText("高阶商家");
                            }
                        }
                        //member_count
                        membership_card_countTv.setText(membership_card_count+"");
                        balanceTv.setText(balance+"");

                    }catch (JSONException e){
                        // Parse errors are only printed; the requests below still go out.
                        e.printStackTrace();
                    }

                    //2、读取当前是否有运营资质
                    httpImplement.getQualifications(Constants.JWT,new OkHttpUtils.MyNetCall(){
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try{
                                JSONObject responseJson=new JSONObject(response);
                                // getString throws if status or message is missing, and that skips
                                // the whole branch through the catch.
                                String status=responseJson.getString("status");
                                String message=responseJson.getString("message");
                                System.out.println("status:" + status);
                                // Any status other than ok leaves the operating panel untouched,
                                // and so does a failed request, whose callback is empty.
                                if(status.equals("ok")) {
                                    String qualification_status = responseJson.getString("qualification_status");
                                    //如果已经有资质了，则显示运营资质信息
                                    if (qualification_status != null && qualification_status.equals("pass")) {
                                        // Set before the second request, so the official entries
                                        // open even if the basic-info request later fails.
                                        hasYunyin= true;
                                        //1.读取运营资质基本信息
                                        //获取服务器的资质基本信息
                                        httpImplement.qualification_basic_info(Constants.JWT,new OkHttpUtils.MyNetCall(){
                                            @Override
                                            public void success(Call call, String response) throws IOException {
                                                try{
                                                    // This nested request runs only after a pass status
                                                    // and fetches the display name and logo url of the
                                                    // qualification.
                                                    JSONObject responseJson=new JSONObject(response);
                                                    String status=responseJson.getString("status");
                                                    if(status!=null && status.equals("ok")){
                                                        String name=responseJson.getString("name");
                                                        String url=responseJson.getString("url");
                                                        Activity activity=getActivity();
                                                        // Null once the page is gone; then there is nothing to show.
                                                        if(activity==null) return;
                                                        // View changes are posted through runOnUiThread
                                                        // because Android views may only be touched on the
                                                        // main thread, whichever thread delivers this
                                                        // callback.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Uses the activity captured above, so the Glide
                                                                // load is tied to that activity.
                                                                Glide.with(activity).load(url).into(guanjiaLogo);
                                                                guanjiaNameTv.setText(name);
                                                                // Qualified: the apply button is hidden and the
                                                                // online row of the operating panel appears.
                                                                shenqingBtn.setVisibility(View.GONE);
                                                                duo_kefuOnlinelay.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                }catch (JSONException e){
                                                    e.printStackTrace();
                                                }

                                            }
                                            @Override
                                            public void failed(Call call, IOException e) {

                                            }
                                        });


                                    }else{
                                        //显示未获资质的状态
                                        hasYunyin= false;
                                        // Not qualified: the panel shows a default logo and a
                                        // prompt, the apply button appears, and duoLay is folded
                                        // the same way as the shop panel.
                                        Activity activity=getActivity();
                                        if(activity==null) return;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                guanjiaLogo.setImageResource(R.drawable.yunyin_default);
                                                guanjiaNameTv.setText("您还未获运营资质");
                                                //默认折叠起来
                                                duoLay.setVisibility(View.VISIBLE);
                                                //申请按钮
                                                shenqingBtn.setVisibility(View.VISIBLE);
                                                //隐藏在线状态
                                                duo_kefuOnlinelay.setVisibility(View.GONE);
                                                // Because duoLay was made visible just before, this
                                                // toggle collapses it: GONE, down arrow,
                                                // duo_shangjiaGuanliTv hidden and the expand label
                                                // shown.
                                                onClick(duoLayControlLay);
                                            }
                                        });
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Call call, IOException e) {

                        }
                    });

                    //3、获取客服的在线状态
                    httpImplement.getCustomer_service(Constants.JWT, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try{
                                JSONObject responseJson=new JSONObject(response);
                                String status=responseJson.getString("status");
                                String message=responseJson.getString("message");
                                System.out.println("status:" + status);
                                // Only an ok status updates the field and the label; otherwise
                                // both keep their previous values.
                                if(status.equals("ok")){
                                    final String online_status = responseJson.getString("online_status");
                                    // Written through Fragment4.this because the local final
                                    // variable of the same name shadows the field. The Runnable
                                    // below captures the local copy.
                                    Fragment4.this.online_status=online_status;
                                    Activity activity=getActivity();
                                    if(activity==null) return;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the exact value online shows the online label;
                                            // any other value, including an empty one, shows the
                                            // offline label.
                                            if(online_status.equals("online")){
                                                kefuTv.setText("客服在线");
                                            }else{
                                                kefuTv.setText("客服离线");
                                            }
                                        }
                                    });
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void failed(Call call, IOException e) {

                        }
                    });



                } else {
            Handler handler=new Handler();
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    //要做的事情
                    initData();
                    handler.postDelayed(this, 2000);
                }
            };
        }

    }



    @Override
    public void onClick(View v) {
        if(v==bianjiLay){
            // The fixed label text marks a page with no logged-in user. In that case a tap on the
            // profile row wipes the saved login, the shared JSON on Constants and the chat
            // session, then goes to the login screen. Otherwise it opens profile editing.
            if(custom_name.getText().toString().equals("登陆 ｜ 盐象用户")){
                //如果登陆者为空时，则先退出系统自动跳到登陆页面进行登陆
                SharedPreferencesUtil.clearLoginUser(getActivity());
                //清空用户json
                Constants.USER_JSON=null;
                //清空地区标记
                Constants.AREAJSON="";
                // Nulling DIANPU_JSON as well as USER_JSON means any later initData call fails its
                // null check and leaves the page alone.
                Constants.DIANPU_JSON=null;
                //登出环信账号
                EMClient.getInstance().logout(true);
                //跳转到登陆页面
                Intent intent = new Intent(getActivity(), LoginIndexActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // Back cannot return to this signed-out page. The finish call below also closes
                // the host activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                //结束主页面
                getActivity().finish();
            }else{
                startActivity(new Intent(getActivity(), BianjiZiliaoActivity.class));
            }
        }else if(v==ziliao_lay || v==renzhengBtn){
            // The shop-data row and the certification button shown when there is no shop lead to
            // the same screen.
            startActivity(new Intent(getActivity(), DianpuZiliaoActivity.class));
        }
        else if(v==dianpu_lay){
            startActivity(new Intent(getActivity(), DianpuRenZhengActivity.class));
        }else if(v==shoukuan_lay){
            //决定到底进行到第几步
            //获取服务器的银行信息
            httpImplement.merchantsBank_info(Constants.JWT,new OkHttpUtils.MyNetCall(){

                @Override
                public void success(Call call, String response) throws IOException {
                    // Which step of the payee setup opens depends on the server. Bank info with a
                    // non-empty enterprise_name opens the second step with the raw response
                    // attached; otherwise the first step opens. A missing key, a non-ok status or
                    // a failed request opens nothing.
                    try{
                        JSONObject responseJson=new JSONObject(response);
                        String status=responseJson.getString("status");
                        String message=responseJson.getString("message");
                        System.out.println("status:" + status);
                        if(status.equals("ok")) {
                            // The page may be gone when the answer arrives; then no screen is opened.
                            if(getActivity()==null) return;
                            String enterprise_name= responseJson.getString("enterprise_name");
                            if(enterprise_name!=null && !enterprise_name.equals("")){
                                Intent intent=new Intent(getActivity(), ShoukuanRenzheng2.class);
                                intent.putExtra("response",response);
                                startActivity(intent);
                            }else{
                                Intent intent=new Intent(getActivity(), ShoukuanRenzheng1.class);
                                startActivity(intent);
                            }


                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
                @Override
                public void failed(Call call, IOException e) {

                }
            });

        }else if(v==kefulay){
            Intent intent=new Intent(getActivity(), KefuNameActivity.class);
            // Passes the last fetched status, which is null if the status request has not yet
            // succeeded.
            intent.putExtra("online_status",online_status);
            startActivity(intent);
        }else if(v==dingdan_lay){

        }else if(v==hexiao_lay){
            startActivity(new Intent(getActivity(), HexiaoMingxiListActivity.class));
        }else if(v==guanli_lay){

        }else if(v==fabu_lay){
            startActivity(new Intent(getActivity(), MyFabuActivity2.class));
        }else if(v==guanzhu_lay){
            startActivity(new Intent(getActivity(), MyGuanzhuActivity.class));
        }else if(v==jifen_lay){
            startActivity(new Intent(getActivity(), JifenIndexActivity.class));
        }
        else if(v==huiyuanka_dan_lay){
            Intent intent=new Intent(getActivity(),HuiyuankaYunyinActivity.class);
            // HuiyuankaYunyinActivity is opened from both the shop entry and the official entry,
            // and this extra tells it which one: HuiyuankaDan here, HuiyuankaDuo in the official
            // branch below.
            intent.putExtra("fromActivity","HuiyuankaDan");
            startActivity(intent);
        }else if(v==duihuanma_dan_lay){
            Intent  intent=new Intent(getActivity(),DuihuanmaListActivity.class);
            //商家发的
            intent.putExtra("publisher_type","merchant");
            startActivity(intent);
        }else if(v==zizhi_lay || v==shenqingBtn){
            //获取当前的运营资质信息
            httpImplement.getQualifications(Constants.JWT,new OkHttpUtils.MyNetCall(){
                @Override
                public void success(Call call, String response) throws IOException {
                    try{
                        JSONObject responseJson=new JSONObject(response);
                        String status=responseJson.getString("status");
                        String message=responseJson.getString("message");
                        System.out.println("status:" + status);
                        if(status.equals("ok")) {
                            if(getActivity()==null) return;
                            // The qualification screen opens with the raw qualification response
                            // attached whether or not application is empty. A non-ok status, a
                            // missing key or a failed request opens nothing.
                            String application= responseJson.getString("application");
                            Intent intent=new Intent(getActivity(), ZizhiShenhe1Activity.class);
                            if(application!=null && !application.equals("")){
                                intent.putExtra("response",response);
                            }else{
                                intent.putExtra("response",response);
                            }
                            startActivity(intent);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        }else if(v==huiyuanka_duo_lay){
            // Gated by hasYunyin. Until a pass status has been seen, a dialog offers to apply, and
            // confirming replays the shenqingBtn branch, which fetches the qualification and opens
            // its screen.
            if(hasYunyin){
                Intent intent=new Intent(getActivity(),HuiyuankaYunyinActivity.class);
                intent.putExtra("fromActivity","HuiyuankaDuo");
                startActivity(intent);
            }else{
                new TipsDialog(getActivity(), "资质申请", "您还未获运营资质，是否立即申请?", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                    //跳转到资质申请
                        onClick(shenqingBtn);
                    }

                    @Override
                    public void cancelButtonClick() {

                    }
                }).show();
            }

        }else if(v==duihuanma_duo_lay){
            // Same gate as the official member-card entry. The publisher_type extra official is
            // what separates this list from the merchant list opened above.
            if(hasYunyin){
                Intent  intent=new Intent(getActivity(),DuihuanmaListActivity.class);
                //官方平台发的
                intent.putExtra("publisher_type","official");
                startActivity(intent);
            }else{
                new TipsDialog(getActivity(), "资质申请", "您还未获运营资质，是否立即申请?", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        //跳转到资质申请
                        onClick(shenqingBtn);
                    }

                    @Override
                    public void cancelButtonClick() {

                    }
                }).show();
            }

        }else if(v==setBtn){
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }else if(v==danLayControlLay){
            System.out.println("111111111111111111111111111111111");
            // The visibility of danLay is the toggle state. Visible collapses it; GONE or
            // INVISIBLE expands it. The arrow image, the management label and the tip text are
            // switched to match.
            if(danLay.getVisibility()==View.VISIBLE){
                danLay.setVisibility(View.GONE);
                danImg.setImageResource(R.drawable.sanjiao_xia);
                shangjiaGuanliTv.setVisibility(View.GONE);
                danTipsTv.setText("展开");
            }else{
                danLay.setVisibility(View.VISIBLE);
                danImg.setImageResource(R.drawable.sanjiao_shang);
                shangjiaGuanliTv.setVisibility(View.VISIBLE);
                danTipsTv.setText("收起");
            }

        }else if(v==duoLayControlLay){
            System.out.println("2222222222222222222222222222222222222222");
            // Mirror of the shop toggle for the operating panel, driven by the visibility of
            // duoLay.
            if(duoLay.getVisibility()==View.VISIBLE){
                duoLay.setVisibility(View.GONE);
                duoImg.setImageResource(R.drawable.sanjiao_xia);
                duo_shangjiaGuanliTv.setVisibility(View.GONE);
                duoTipsTv.setText("展开");
            }else{
                duoLay.setVisibility(View.VISIBLE);
                duoImg.setImageResource(R.drawable.sanjiao_shang);
                duo_shangjiaGuanliTv.setVisibility(View.VISIBLE);
                duoTipsTv.setText("收起");
            }
        }else if(v==shangjiaMaImg){
            startActivity(new Intent(getActivity(), ErweimaActivity.class));
        }

    }





    /**
     *
     * 动态广播接收器
     *
     */

    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the whole page on the updataInfo action and sends the same two requests as
            // onResume. A receiver registered without a handler runs onReceive on the main thread,
            // so the direct view updates in initData happen there.
            if(intent.getAction().equals("updataInfo")){//能够接收到这个广播
                //要更新的信息
                initData();
            }
        }
    }

}
