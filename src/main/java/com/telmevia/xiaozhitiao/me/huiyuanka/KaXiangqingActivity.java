/*
 * Shows one membership card, lets the user move it through its statuses and lets the user pass or
 * reject its welfare packages. onCreate styles the window, then calls initView and initData.
 * initData renders a cached copy of the card JSON at once, then fetches a fresh one, caches it and
 * renders again through initDataByKaxiangqingJson. That method fills the fields cardStatus,
 * merchants, coupon_packages and consumer_merchants, which onClick reads later, and on the UI
 * thread sets texts, button labels and a new SwipeLayoutAdapter chosen by card_status. Each pass
 * or reject on a package row reloads the card through initData, and one reject path also rebuilds
 * the package as a draft through saveFulibaoCaogao.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.constants.Sp_infoUtil;
import com.telmevia.xiaozhitiao.fulibao.FulibaoXiangqingActivity;
import com.telmevia.xiaozhitiao.fulibao.HuiyuankaSelectActivity;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ExitShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.utils.StatusBarUtil;
import com.telmevia.xiaozhitiao.view.LoadingDialog;
import com.telmevia.xiaozhitiao.view.TipsEditDialog;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
会员卡详情页
 */
public class KaXiangqingActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private TextView kayuTv;
    private TextView priceTv;
    private TextView shangjiaNameTv;
    private TextView xiaofeijinTv;
    /**
     * Shown in place of listView when coupon_packages is empty and hidden otherwise, each time the
     * card is rendered.
     */
    private LinearLayout nofulibaoLay;
    private Button startJiansheBtn;
    /**
     * Made visible at the start of every render and hidden again only when card_status is "draft".
     */
    private LinearLayout yunYinLay;
    private TextView kaNameTv;
    private TextView statusTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private LinearLayout shangJiaLay;
    /**
     * Shows the summed value of all coupons in all packages, which the render computes.
     */
    private TextView fulibaoPriceTv;
    private TextView zongPriceTv;
    private TextView filibaoShangjiaTv;
    private ImageView desImg;
    private ImageView logoImg;
    private TextView shiyongShangjiaTv;
    private TextView consumer_merchantsTv;//适用商家
    /**
     * Its text is set per card_status during render, but onClick picks the request from cardStatus
     * itself, so label and action match only because both status chains list the same values.
     */
    private Button btn1;
    /**
     * Opens KaYunyinActivity with the whole card JSON and the card id for any status; the "stoped"
     * branch and a KehuXiangqingActivity caller hide it.
     */
    private Button btn2;
    /**
     * Hidden in initView; the render shows it for "draft" and "overrule", then hides it again when
     * involve_type is "involve".
     */
    private Button bianjiBtn;
    private LinearLayout xiangqingLay;
    /**
     * Read once from the "cardId" extra; it is part of the cache key and is the id in every
     * request this page and its rows send.
     */
    private String cardId;
    /**
     * Created in onCreate before initView and initData, because initData sends its request through
     * it straight away.
     */
    private HttpImplement httpImplement;
    /**
     * Null until a cached or fetched card parses; initData uses that null to decide whether to
     * show the loading dialog, and onClick passes it as a string to other screens.
     */
    private JSONObject kaxiangqingJson;
    /**
     * Null until a card with status "ok" is parsed; onClick ignores most views while it is null,
     * and btn1 chooses its request from its value.
     */
    private String cardStatus;
    /**
     * Replaced on each successful parse and sent whole to the merchant list screen when
     * shangJiaLay is tapped.
     */
    private JSONArray merchants;//所有关联商家信息
    /**
     * The row click listener and the filibaoShangjiaTv handler read this field at click time, so
     * after a reload they see the newest array.
     */
    private JSONArray coupon_packages;//所有的福利包
    private ListView listView;
    /**
     * Rebuilt in each render by the branch that matches card_status, or by the
     * KehuXiangqingActivity override; btn1 reads its isALLPass. When no branch matches and no
     * override applies, it keeps the adapter from the previous render, or null.
     */
    SwipeLayoutAdapter swipeLayoutAdapter = null;
    /**
     * Rebuilt from merchants on each parse, keeping only entries whose is_consumer is true; its
     * length is shown on screen and the list is sent to the merchant list screen.
     */
    private JSONArray consumer_merchants;//消费金的适用商家
    private LinearLayout xiaofeijinLay;
    /**
     * Built in initView as not cancelable, so the user cannot close it by hand; every render
     * attempt and every failed or unparsable fetch closes it.
     */
    LoadingDialog dialog;//正在刷新展示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // Window features must be requested before setContentView adds content, because Android
        // refuses the request afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setContentView(R.layout.activity_ka_xiangqing2);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }
        System.out.println("----------------onCreate2222222222----------------------");
        // Must exist before initData runs, since initData sends its request at once.
        httpImplement = new HttpImplement();
        // initView comes first because initData may show the dialog it builds, and the render
        // writes to the views it finds.
        initView();
        initData();
    }

    /**
     * Binds the views and routes every click to onClick, which tells them apart by identity; it
     * also builds the loading dialog, so initData must not run before it.
     */
    private void initView() {
        // The dialog is not cancelable, so the user waits out the first load when there is no
        // cached copy.
        dialog = new LoadingDialog.Builder(this).setMessage("刷新中...").setCancelable(false).create();
        bianjiBtn=findViewById(R.id.bianji);
        fulibaoPriceTv=findViewById(R.id.fulibaoPriceTv);
        filibaoShangjiaTv=findViewById(R.id.filibaoShangjiaTv);
        shangJiaLay=findViewById(R.id.shangJiaLay);
        xiangqingLay=findViewById(R.id.xiangqingLay);
        xiaofeijinLay=findViewById(R.id.xiaofeijinLay);
        statusTv=findViewById(R.id.statusTv);
        kayuTv=findViewById(R.id.kayuTv);
        priceTv=findViewById(R.id.priceTv);
        zongPriceTv=findViewById(R.id.zongPriceTv);
        desImg=findViewById(R.id.desImg);
        logoImg=findViewById(R.id.logo);
        shangjiaNameTv=findViewById(R.id.shangjiaName);
        xiaofeijinTv=findViewById(R.id.xiaofeijinTv);
        kaNameTv=findViewById(R.id.kaNameTv);
        yunYinLay=findViewById(R.id.yunYinLay);
        startJiansheBtn=findViewById(R.id.startJiansheBtn);
        shiyongShangjiaTv=findViewById(R.id.shiyongShangjiaTv);
        consumer_merchantsTv=findViewById(R.id.consumer_merchantsTv);
        btn1=findViewById(R.id.btn1);
        btn2=findViewById(R.id.btn2);
        nofulibaoLay=findViewById(R.id.nofulibaoLay);
        listView=findViewById(R.id.listView);

        backBtn=findViewById(R.id.back);

        backBtn.setOnClickListener(this);
        startJiansheBtn.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        xiangqingLay.setOnClickListener(this);
        shangJiaLay.setOnClickListener(this);
        consumer_merchantsTv.setOnClickListener(this);
        filibaoShangjiaTv.setOnClickListener(this);

        bianjiBtn.setOnClickListener(this);
        // The render shows it later for "draft" and "overrule"; until a card renders it stays
        // hidden.
        bianjiBtn.setVisibility(View.GONE);//隐藏编辑按钮

    }

    /**
     * Renders from the local cache first and then refreshes from the server. It is also called
     * again after each package pass or reject; kaxiangqingJson is set by then, so no dialog
     * appears for those reloads.
     */
    private void initData() {
        // A missing extra gives null, which string concatenation puts into the cache key as the
        // text "null".
        cardId = getIntent().getStringExtra("cardId");

        // The key is the CARD_DETAIL prefix followed directly by the user id and the card id, with
        // no separator, so the copy is stored per user and card.
        String card=Sp_infoUtil.getContent(Sp_infoUtil.CARD_DETAIL+UserInfo.getInstance().getUserId()+cardId);
        // A cached copy renders before the network answers; if it fails to parse, kaxiangqingJson
        // stays null and the dialog is shown below.
        if(card!=null){
            try {
                kaxiangqingJson=new JSONObject(card);
                initDataByKaxiangqingJson(kaxiangqingJson);
            } catch (JSONException e) {
                // A corrupt cache entry is only logged; the network fetch below still runs.
                e.printStackTrace();
            }
        }

        // The dialog appears only when nothing came from the cache, so a page shown from the cache
        // refreshes without a dialog.
        if(kaxiangqingJson==null){
            dialog.show();
        }

        // The callbacks reach views only through runOnUiThread, so they are treated as running off
        // the UI thread.
        httpImplement.getMembership_cardById(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    // The fresh answer replaces kaxiangqingJson whatever its status, so later
                    // toString calls in onClick pass on this answer.
                    kaxiangqingJson = new JSONObject(response);

                    System.out.println("kaxiangqingJson："+kaxiangqingJson);
                    // The raw response is cached before rendering, whatever its status field says,
                    // so the next visit starts from this copy.
                    Sp_infoUtil.setContent(Sp_infoUtil.CARD_DETAIL+UserInfo.getInstance().getUserId()+cardId,kaxiangqingJson.toString());

                    initDataByKaxiangqingJson(kaxiangqingJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is no JSON closes the dialog as a failed request does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                // On a network failure, any cached render stays on screen and cardStatus keeps its
                // previous value, which is still null if there was no cache.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    //根据卡详情的json解析初始化数据
    public void initDataByKaxiangqingJson(JSONObject kaxiangqingJson){
        // Parses a card response and, on the UI thread, fills every view, picks button labels and
        // swipe rules by card_status, and builds a new package adapter; it runs for the cached
        // copy and again for the fresh one. The dismiss is posted first and on every call, so an
        // answer that is not "ok" or fails to parse still closes the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        try {
            // getString throws when the key is absent, which sends control to the catch below
            // before any view is touched.
            String status = kaxiangqingJson.getString("status");
            // Any status other than "ok" leaves the screen and every field as they were.
            if (status != null && status.equals("ok")) {
                cardStatus = kaxiangqingJson.getString("card_status");
                String card_type = kaxiangqingJson.getString("card_type");
                String publisher_type = kaxiangqingJson.getString("publisher_type");
                String comment=kaxiangqingJson.getString("comment");
                String face=kaxiangqingJson.getString("face");
                // Parsed as a float and truncated toward zero, so a price of "19.9" is shown as
                // ￥19.
                int price= (int) Float.parseFloat(kaxiangqingJson.getString("price"));
                String name=kaxiangqingJson.getString("name");
                int consumer_price=0;
                try {
                    // Unlike price, a missing or non-numeric consumer_price falls back to 0;
                    // "20.8" becomes 20.
                    consumer_price= (int) Float.parseFloat(kaxiangqingJson.getString("consumer_price"));
                }catch (Exception e){
                    consumer_price=0;
                }
                // getJSONArray throws if either array is missing, which ends the render; an empty
                // array is accepted.
                merchants=kaxiangqingJson.getJSONArray("merchants");
                coupon_packages=kaxiangqingJson.getJSONArray("coupon_packages");

                //筛选可使用消费金的商家
                consumer_merchants=new JSONArray();
                // getBoolean throws when a merchant lacks is_consumer, and that stops the whole
                // render, not only that merchant.
                for(int i=0;i<merchants.length();i++){
                    JSONObject merchant=merchants.getJSONObject(i);
                    boolean is_consumer=merchant.getBoolean("is_consumer");
                    if(is_consumer){
                        consumer_merchants.put(merchant);
                    }
                }


                // The store name and logo come from the shared Constants.DIANPU_JSON, not from the
                // card, and a missing key there also stops the render.
                String dianpuName=Constants.DIANPU_JSON.getString("name");
                String dianpuLogo=Constants.DIANPU_JSON.getString("logo");
                // consumer_price is reassigned in its catch, so this final copy is what the
                // Runnable captures.
                int finalConsumer_price = consumer_price;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Card type "1" hides the consumer money row; nothing in this render shows
                        // it again for other types.
                        if(card_type.equals("1")){
                            xiaofeijinLay.setVisibility(View.GONE);
                        }

                        kaNameTv.setText(name);//会员卡名字
                        // The comment is wrapped in quotation marks, so abc is shown as "abc".
                        kayuTv.setText("\""+comment+"\"");
                        priceTv.setText("￥"+price);
                        String statusText="";

                        // Official cards get the built-in logo; other cards use the store logo,
                        // and fall back to the built-in one when it is empty.
                        if(publisher_type!=null&&publisher_type.equals("official")){       //官方
                            logoImg.setImageResource(R.drawable.mengka_logo);
                        }else{
                            //如果标志为空，则显示萌卡标志
                            if(dianpuLogo.equals("")){
                                logoImg.setImageResource(R.drawable.mengka_logo);
                            }else{
                                try{
                                    // Glide.with throws IllegalArgumentException for a destroyed
                                    // activity, which can happen when a response renders after the
                                    // page has closed; the load is then skipped.
                                    Glide.with(KaXiangqingActivity.this).load(dianpuLogo).into(logoImg);
                                }catch (IllegalArgumentException e){

                                }
                            }
                        }

                        // && binds tighter than ||, so either a "HuiyuankaDuo" caller or an
                        // "involve" card shows the merchant count, such as "3商家联合发行"; every other
                        // case shows the store name.
                        if(getIntent().getStringExtra("fromActivity")!=null&&getIntent().getStringExtra("fromActivity").equals("HuiyuankaDuo")
                                ||getIntent().getStringExtra("involve_type")!=null&&getIntent().getStringExtra("involve_type").equals("involve")){
                            shiyongShangjiaTv.setText(merchants.length()+"商家联合发行");
                        }else{
                            shiyongShangjiaTv.setText(dianpuName+"发行");
                        }
                        // Counts only merchants that accept consumer money, for example "2商家使用".
                        consumer_merchantsTv.setText(consumer_merchants.length()+"商家使用");



                        try {
                            Glide.with(KaXiangqingActivity.this).load(face).into(desImg);
                        }catch (IllegalArgumentException e){

                        }

                        // Only the "constructing" and "overrule" branches pass this flag to the
                        // adapter; the other branches turn swiping off.
                        boolean btnEnable=true;     //福利包是否可以滑动操作

                        // An involved card loses btn1 here, and also loses swiping in those two
                        // branches.
                        if(getIntent().getStringExtra("involve_type")!=null&&getIntent().getStringExtra("involve_type").equals("involve")){
                            btn1.setVisibility(View.GONE);
                            btnEnable=false;
                        }

                        // The draft branch hides the action bar and the overrule branch shows the
                        // edit button; every other status has the bar and no edit button.
                        yunYinLay.setVisibility(View.VISIBLE);
                        bianjiBtn.setVisibility(View.GONE);
                        // The branches compare cardStatus exactly; a value that matches none keeps
                        // the texts and adapter of the previous render, and the status label is
                        // set to the empty statusText.
                        if (cardStatus.equals("draft")) {//草稿
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_caogao);
                            yunYinLay.setVisibility(View.GONE);
                            bianjiBtn.setVisibility(View.VISIBLE);//显示编辑按钮
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);
                            statusText="草稿";
                        } else if (cardStatus.equals("constructing")) {//建设中
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_jianse);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // "发起审核" pairs with the audit request in onClick; rows can swipe here
                            // unless the card is involved.
                            btn1.setText("发起审核");
                            btn2.setText("卡运营");
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,btnEnable);
                            statusText="建设中";
                        } else if (cardStatus.equals("overrule")) {//驳回
                            statusTv.setTextColor(0xfffaca00);
                            statusTv.setBackgroundResource(R.drawable.tags_bohui);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // "重新提交" sends the same audit request as "constructing".
                            btn1.setText("重新提交");
                            btn2.setText("卡运营");
                            bianjiBtn.setVisibility(View.VISIBLE);//显示编辑按钮
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,btnEnable);
                            statusText="驳回";
                        } else if (cardStatus.equals("auditing")) {//审核中
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_shenhe);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // onClick does nothing for "auditing", so this label only informs.
                            btn1.setText("正在审核中");
                            btn2.setText("卡运营");
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);

                            statusText="审核中";
                        } else if (cardStatus.equals("publishing")) {//待发布
                            statusTv.setTextColor(0xfffaca00);
                            statusTv.setBackgroundResource(R.drawable.tags_bohui);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // "上架发布" sends the publish request once isALLPass holds.
                            btn1.setText("上架发布");
                            btn2.setText("卡运营");
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);

                            statusText="待发布";
                        } else if (cardStatus.equals("published")) {//已发布
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_jianse);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // "下架" sends the take-off request without looking at the packages.
                            btn1.setText("下架");
                            btn2.setText("卡运营");
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);

                            statusText="已发布";
                        } else if (cardStatus.equals("off")) {//已下架
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_caogao);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // "重新上架" sends the same publish request as "publishing", but without
                            // the isALLPass check.
                            btn1.setText("重新上架");
                            btn2.setText("卡运营");
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);
                            statusText="已下架";
                        } else if (cardStatus.equals("stoped")) {//已停止
                            statusTv.setTextColor(0xff232122);
                            statusTv.setBackgroundResource(R.drawable.tags_caogao);
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            // Nothing in this method makes btn1 or btn2 visible again, so they
                            // stay hidden for as long as this page is open.
                            btn1.setVisibility(View.GONE);//按钮消失
                            btn2.setVisibility(View.GONE);//按钮消失
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);
                            statusText="已停止";
                        }

                        // Runs after the status branch, so a KehuXiangqingActivity caller always
                        // gets a read-only view: no action buttons and rows that cannot swipe,
                        // whatever the status.
                        if(getIntent().getStringExtra("fromActivity")!=null&&getIntent().getStringExtra("fromActivity").equals("KehuXiangqingActivity")){
                            startJiansheBtn.setVisibility(View.GONE);//开始建设按钮消失
                            btn1.setVisibility(View.GONE);//按钮消失
                            btn2.setVisibility(View.GONE);//按钮消失
                            swipeLayoutAdapter = new SwipeLayoutAdapter(KaXiangqingActivity.this, coupon_packages,false);
                        }

                        // Also runs after the status branch, so it overrides the draft and
                        // overrule branches that show the edit button.
                        if(getIntent().getStringExtra("involve_type")!=null&&getIntent().getStringExtra("involve_type").equals("involve")){
                            bianjiBtn.setVisibility(View.GONE);//隐藏编辑按钮
                        }

                        // Counts packages, not distinct merchants, so two packages from one
                        // merchant show "2商家提供".
                        filibaoShangjiaTv.setText(coupon_packages.length()+"商家提供");

                        //计算出福利包和消费金的总价值
                        int fulibaoValue=0;//福利包的总价值
                        //计算福利包的总价值
                        for(int i=0;i<coupon_packages.length();i++) {
                            // Each coupon adds item_value, truncated to an integer, times
                            // item_times. For example, coupons of 10.5×3 and 5×2 give 30+10=40,
                            // and with 20 of consumer money the total shows 60. A bad entry ends
                            // only its own package, and the coupons already added from that
                            // package are kept.
                            try {
                                JSONObject coupon_package=coupon_packages.getJSONObject(i);
                                JSONArray coupons=coupon_package.getJSONArray("coupons");
                                for(int j=0;j<coupons.length();j++){
                                    JSONObject coupon=coupons.getJSONObject(j);
                                    int coupon_value = (int) Float.parseFloat(coupon.getString("item_value"));
                                    int coupon_num=coupon.getInt("item_times");
                                    fulibaoValue=fulibaoValue+coupon_value*coupon_num;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        fulibaoPriceTv.setText("福利包"+fulibaoValue+"元");

                        zongPriceTv.setText("总价值"+(fulibaoValue+finalConsumer_price)+"元");

                        statusTv.setText(statusText);
                        xiaofeijinTv.setText("消费金"+finalConsumer_price+"元");

                        try{
                            Glide.with(KaXiangqingActivity.this).load(face).into(desImg);
                        }catch(IllegalArgumentException e){

                        }

                        // A new adapter per render replaces the old rows and the old isALLPass.
                        listView.setAdapter(swipeLayoutAdapter);

                        // An empty package list shows nofulibaoLay instead of the list.
                        if (coupon_packages.length() == 0) {
                            nofulibaoLay.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            nofulibaoLay.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        shangjiaNameTv.setText(dianpuName);

                        // The listener reads coupon_packages when a row is tapped, and the adapter
                        // was built from the same array in this render, so the position maps to
                        // the package shown.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    JSONObject coupon_package=coupon_packages.getJSONObject(position);
                                    Intent intent=new Intent(KaXiangqingActivity.this,FulibaoXiangqingActivity.class);
                                    intent.putExtra("coupon_package",coupon_package.toString());
                                    intent.putExtra("fromActivity","KaXiangqingActivity");
                                    // The caller's fromActivity extra is passed on as
                                    // shangjiaType, while the package screen gets
                                    // "KaXiangqingActivity" as its own fromActivity.
                                    intent.putExtra("shangjiaType",getIntent().getStringExtra("fromActivity"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

            }

        } catch (JSONException e) {
            // A missing key or wrong type ends parsing here; the view update is posted only after
            // every key above has been read.
            e.printStackTrace();
        }
    }


    /**
     * Dispatches by comparing the clicked view with each field. The navigation views pass JSON
     * strings to other screens, and btn1 sends a request chosen by cardStatus. Each request that
     * returns status "ok" shows a toast and finishes the page, and one that fails on the network
     * shows nothing.
     */
    @Override
    public void onClick(View v) {
        // Before the card has loaded (or when its first request failed) only back and 开始建设,
        // which needs no more than the card id, have anything to act on.
        if (cardStatus == null && v != backBtn && v != startJiansheBtn) {
            return;
        }
        if (v == backBtn) {

            finish();

        } else if (v == bianjiBtn) {
            //跳转到编辑页面
            Intent intent = new Intent(this, HuiyuankaBianjiActivity.class);
            // The edit screen receives the full card JSON and the caller's fromActivity.
            intent.putExtra("card", kaxiangqingJson.toString());
            intent.putExtra("fromActivity",getIntent().getStringExtra("fromActivity"));

            startActivity(intent);

        } else if (v == shangJiaLay) {
            //跳转到适用商家界面 ExitShiyongShangjiaListctivity
            Intent intent = new Intent(this, ExitShiyongShangjiaListctivity.class);
            // Sends every linked merchant, as parsed.
            intent.putExtra("merchants", merchants.toString());
            System.out.println("merchants:"+merchants.toString());
            // All three merchant list views send this same fromActivity value.
            intent.putExtra("fromActivity","HuiyuankaJieshaoctivity");
            startActivity(intent);
        }else if(v==consumer_merchantsTv){
            //跳转到消费金适用界面
            Intent intent = new Intent(this, ExitShiyongShangjiaListctivity.class);
            // Sends only the merchants with is_consumer true, as filtered during parsing.
            intent.putExtra("merchants", consumer_merchants.toString());
            intent.putExtra("fromActivity","HuiyuankaJieshaoctivity");
            startActivity(intent);
        }else if(v==filibaoShangjiaTv){
            //跳转福利包提供商家界面
            JSONArray fulibaoMerchants=new JSONArray();
            // Builds one merchant entry per package from its merchant_* fields, so a merchant with
            // two packages appears twice. A package that lacks any of these fields is left out,
            // because put runs only after every read succeeds.
            for(int i=0;i<coupon_packages.length();i++) {
                try {
                    JSONObject coupon_package=coupon_packages.getJSONObject(i);

                    JSONObject merchant=new JSONObject();
                    merchant.put("id",coupon_package.getInt("merchant_id"));
                    merchant.put("name",coupon_package.getString("merchant_name"));
                    merchant.put("logo",coupon_package.getString("merchant_logo"));
                    merchant.put("region",coupon_package.getString("merchant_region"));
                    merchant.put("detail_address",coupon_package.getString("merchant_detail_address"));

                    fulibaoMerchants.put(merchant);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(this, ExitShiyongShangjiaListctivity.class);
            intent.putExtra("merchants", fulibaoMerchants.toString());
            intent.putExtra("fromActivity","HuiyuankaJieshaoctivity");
            startActivity(intent);


        } else if(v==xiangqingLay){
            // The package selection screen receives the whole card JSON.
            Intent intent=new Intent(this, HuiyuankaSelectActivity.class);
            intent.putExtra("kaxiangqingJson",kaxiangqingJson.toString());
            startActivity(intent);
        } else if (v == startJiansheBtn) {
            // Needs only cardId, which is why the cardStatus guard lets it through; no status
            // branch except "draft" leaves this button visible.
            httpImplement.membership_cards_construct(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // message is read before status is checked, so an answer without a message
                        // ends in the catch even when status is "ok".
                        String message = jsonObject.getString("message");
                        if (status != null && status.equals("ok")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page closes instead of refreshing, so the new status is
                                    // seen only when the card is opened again.
                                    Toast.makeText(KaXiangqingActivity.this, "建设成功", Toast.LENGTH_SHORT).show();
                                    finish();//结束此页面
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-ok answer leaves the page open and shows the server's
                                    // message.
                                    Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();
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
        } else if (v == btn1) {
            //请求审核
            if (cardStatus.equals("constructing")) {
                // With zero packages isALLPass stays true, so this check is what stops an audit
                // request for an empty card.
                if(coupon_packages.length()==0){
                    Toast.makeText(this, "暂无福利包", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The audit request is sent only when every package has passed. The empty check
                // above is needed because an adapter with no packages keeps isALLPass true.
                if(swipeLayoutAdapter.isALLPass){
                    httpImplement.membership_cardsRequest_audit(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("ok")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KaXiangqingActivity.this, "提交审核成功", Toast.LENGTH_SHORT).show();
                                            finish();//结束此页面
                                        }
                                    });


                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On a non-ok answer this branch shows the status
                                            // value itself, not a message.
                                            Toast.makeText(KaXiangqingActivity.this, status, Toast.LENGTH_SHORT).show();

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
                }else{
                    Toast.makeText(this, "请确认所有福利包通过状态", Toast.LENGTH_SHORT).show();
                }

            } else if (cardStatus.equals("auditing")) {
            } else if (cardStatus.equals("overrule")) {
                // Uses the same empty check and isALLPass gate as "constructing" and sends the
                // same audit request.
                if(coupon_packages.length()==0){
                    Toast.makeText(this, "暂无福利包", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(swipeLayoutAdapter.isALLPass){
                    httpImplement.membership_cardsRequest_audit(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                if (status.equals("ok")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KaXiangqingActivity.this, "提交审核成功", Toast.LENGTH_SHORT).show();
                                            finish();//结束此页面
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();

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
                }else{
                    Toast.makeText(this, "请确认所有福利包通过状态", Toast.LENGTH_SHORT).show();
                }

            } else if (cardStatus.equals("publishing")) {
                // Unlike the two audit branches there is no empty check here, so a card with no
                // packages, whose adapter keeps isALLPass true, reaches the publish request.
                System.out.println("-----publishing------");
                // Publishing goes ahead only when every package is "published".
                if(swipeLayoutAdapter.isALLPass){
                    httpImplement.membership_cards_publish(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                if (status.equals("ok")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KaXiangqingActivity.this, "上架发布成功", Toast.LENGTH_SHORT).show();
                                            finish();//结束此页面
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();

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
                }else{
                    Toast.makeText(this, "请确认所有福利包通过状态", Toast.LENGTH_SHORT).show();
                }

            } else if (cardStatus.equals("published")) {
                //下架
                httpImplement.membership_cards_off_card(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                    // Taking the card off checks neither the packages nor isALLPass.
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KaXiangqingActivity.this, "下架成功", Toast.LENGTH_SHORT).show();
                                        finish();//结束此页面
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();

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
            } else if (cardStatus.equals("off")) {
                //重新上架
                httpImplement.membership_cards_publish(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                    // Same endpoint as "publishing", but sent without the isALLPass check.
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KaXiangqingActivity.this, "重新上架成功", Toast.LENGTH_SHORT).show();
                                        finish();//结束此页面
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();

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
            } else if (cardStatus.equals("stoped")) {

            }
        } else if (v == btn2) {
            //跳转到卡运营界面
            Intent intent = new Intent(this, KaYunyinActivity.class);
            // KaYunyinActivity receives both the card JSON and the card id as separate extras.
            intent.putExtra("kaxiangqingJson", kaxiangqingJson.toString());
            intent.putExtra("cardId",cardId);
            startActivity(intent);
        }
    }


    /**
     * Shows one row per welfare package through the swipe library: generateView inflates a row,
     * and fillValues binds it to a package and wires its reject and pass controls. isALLPass
     * summarizes whether every package is "published". Pass and reject call back into the
     * activity's initData, which renders again and replaces this adapter.
     */
    public class SwipeLayoutAdapter extends BaseSwipeAdapter {
        private Context mContext;
        private JSONArray coupon_packages;
        /**
         * Set per render by the status branch; false keeps rows from swiping.
         */
        private boolean swipeEnabled;
        /**
         * Set in the constructor from every package, bound on screen or not: true only when each
         * one's status is "published". fillValues may clear it again. Nothing sets it back to
         * true, so a fresh value comes only from a new adapter. Every initData run builds a new
         * one.
         */
        public boolean isALLPass=true;

        /**
         * The constructor sets isALLPass from all packages at once, because fillValues only sees
         * rows that are bound. optString gives "" for a missing status, which counts as not
         * passed: statuses published and draft give false, and an empty array gives true.
         */
        public SwipeLayoutAdapter(Context mContext, JSONArray coupon_packages,boolean swipeEnabled) {
            this.mContext = mContext;
            this.coupon_packages = coupon_packages;
            this.swipeEnabled=swipeEnabled;
            isALLPass=true;
            for (int i = 0; i < coupon_packages.length(); i++) {
                if (!coupon_packages.optJSONObject(i).optString("status").equals("published")) {
                    isALLPass = false;
                }
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The swipe library looks up this id in each row to find its SwipeLayout.
            return R.id.swipeLayout;
        }

        //初始化item界面
        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflated with no parent; the list hands reused rows back to fillValues, so
            // everything set there is reset on each bind.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_fulibao_swipe, null);

            return v;
        }

        @Override
        public void fillValues(int position, View convertView) {

            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView tips1Tv = (TextView) convertView.findViewById(R.id.tips1);
            TextView tips2Tv = (TextView) convertView.findViewById(R.id.tips2);
            TextView tips3Tv = (TextView) convertView.findViewById(R.id.tips3);
            TextView tips4Tv = (TextView) convertView.findViewById(R.id.tips4);
            ImageView passImg=convertView.findViewById(R.id.passImg);
            TextView bohuiTv=convertView.findViewById(R.id.bohuiTv);
            TextView passTv=convertView.findViewById(R.id.passTv);
            SwipeLayout swipeLayout=(SwipeLayout)convertView.findViewById(R.id.swipeLayout);
            swipeLayout.setSwipeEnabled(swipeEnabled);


            try {
                // A package missing any key below throws before its texts and listeners are set,
                // so a reused row can keep the texts of an earlier package.
                final JSONObject coupon_package = coupon_packages.getJSONObject(position);


                // The numeric id as a string, used in the pass and reject requests.
                final String coupon_packageId=""+coupon_package.getInt("id");
                String name=coupon_package.getString("name");
                String merchant_name=coupon_package.getString("merchant_name");
                String merchant_logo=coupon_package.getString("merchant_logo");
                int coupon_size=coupon_package.getInt("coupon_size");
                int coupon_type_size=coupon_package.getInt("coupon_type_size");
                // Final so the pass listener can test it; it is the status at bind time, not a
                // later one.
                final String status=coupon_package.getString("status");




                try {
                    // Same IllegalArgumentException guard as in the render, for rows bound after
                    // the page is destroyed.
                    Glide.with(KaXiangqingActivity.this).load(merchant_logo).into(image);
                }catch (IllegalArgumentException e){

                }
                tips1Tv.setText(name);
                tips2Tv.setText(merchant_name);
                tips3Tv.setText(coupon_size+"张福利券");
                tips4Tv.setText(coupon_type_size+"类");

                // The check mark shows only for "published" packages.
                if(status.equals("published")){
                    passImg.setVisibility(View.VISIBLE);
                }else{
                    isALLPass=false;
                    passImg.setVisibility(View.GONE);
                }


                // Reject asks for a reason in TipsEditDialog. Both dialog buttons send the same
                // reject request with the typed text, and only the ok callback's success also
                // rebuilds the package as a draft.
                bohuiTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipsEditDialog tipsEditDialog = new TipsEditDialog(KaXiangqingActivity.this, "驳回确认",
                                "请填写驳回原因", "直接驳回", "驳回并存为草稿",
                                new TipsEditDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void okButtonClick(String content) {
                                        // The response body is not read: success means only that
                                        // an answer arrived, and both outcomes close the row and
                                        // reload the card.
                                        httpImplement.membership_cards_reject_coupon_package(Constants.JWT, cardId, coupon_packageId, content, new OkHttpUtils.MyNetCall() {
                                            @Override
                                            public void success(Call call, String response) throws IOException {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        swipeLayout.close();//关闭滑动
                                                        initData();
                                                        System.out.println("11111111111111111111111111111111111111111111111111111111");
                                                        //驳回后把福利包重新保存为草稿
                                                        saveFulibaoCaogao(coupon_package);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failed(Call call, IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        swipeLayout.close();//关闭滑动
                                                        initData();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void cancelButtonClick(String content) {
                                        // The other button sends the same request and reloads, but
                                        // creates no draft.
                                        httpImplement.membership_cards_reject_coupon_package(Constants.JWT, cardId, coupon_packageId, content, new OkHttpUtils.MyNetCall() {
                                            @Override
                                            public void success(Call call, String response) throws IOException {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        swipeLayout.close();//关闭滑动
                                                        initData();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failed(Call call, IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        swipeLayout.close();//关闭滑动
                                                        initData();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                        );
                        tipsEditDialog.show();
                    }
                });

                passTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A package that is already passed needs no request, so the row just
                        // closes.
                        if(status.equals("published")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KaXiangqingActivity.this, "该福利包已经通过", Toast.LENGTH_SHORT).show();
                                    // This runs on the UI thread already, and runOnUiThread then
                                    // runs the Runnable at once.
                                    swipeLayout.close();//关闭滑动
                                }
                            });

                        }else{
                            // Sends the pass request for this package, then reloads on either
                            // outcome, so the status labels and isALLPass are rebuilt from the
                            // reloaded card.
                            httpImplement.membership_cards_pass_coupon_package(Constants.JWT, cardId, coupon_packageId, new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.close();//关闭滑动
                                            initData();
                                        }
                                    });

                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.close();//关闭滑动
                                            initData();
                                        }
                                    });
                                }
                            });
                        }



                    }
                });




            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        @Override
        public int getCount() {
            // One row per package; getItem returns null, so callers take packages from
            // coupon_packages by position, as the activity's item listener does.
            return coupon_packages.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the adapter keeps no other stable id.
            return position;
        }

    }
    /**
     * Recreates a rejected package as a draft. It creates each coupon of the package through
     * httpImplement.coupons, collects their ids in coupon_ids and, when the last slot is filled,
     * creates a package with those ids. The coupon requests go out in a loop without waiting, so
     * their answers can arrive in any order. On an "ok" answer the page finishes and a
     * "Fragment2RefreshData" broadcast is sent.
     */
    public void saveFulibaoCaogao(JSONObject coupon_package){
        String coupon_package_name=null;
        String coupon_package_remark=null;
        int merchant_id=0;
        int membership_card_id=0;

        JSONArray coupons=null;
        // Keys are read in this order; a missing one leaves itself and every later key at its
        // default of null or 0.
        try {
            coupons = coupon_package.getJSONArray("coupons");

            coupon_package_name=coupon_package.getString("name");
            coupon_package_remark=coupon_package.getString("remark");
            merchant_id=coupon_package.getInt("merchant_id");
            membership_card_id=coupon_package.getInt("membership_card_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One slot per coupon. A coupon creation that fails or returns a non-ok status takes its
        // slot too, left empty, so the package is still made from the coupons that were made.
        final String[] coupon_ids=new String[coupons.length()];
        // With zero coupons no request is sent, so no package is created and nothing is shown.
        for(int i=0;i<coupons.length();i++){
            System.out.println("------------------1------------------------");
            try {
                JSONObject coupon=coupons.getJSONObject(i);



                // Copies the values into finals for the anonymous callback; they are the same for
                // every coupon.
                final String finalCoupon_package_name = coupon_package_name;
                final String finalCoupon_package_remark = coupon_package_remark;
                final int finalMerchant_id = merchant_id;
                final int finalMembership_card_id = membership_card_id;
                // Integer fields are sent as decimal strings and item_value as the text it had. If
                // reading any field throws, that coupon sends no request, its slot is never taken,
                // and the last-slot check below never fires.
                httpImplement.coupons(Constants.JWT, coupon.getString("number"),
                        coupon.getString("name"),
                        coupon.getString("sub_name"),
                        coupon.getString("item_value"),
                        ""+coupon.getInt("item_times"),
                        ""+coupon.getInt("available_time"),
                        ""+coupon.getInt("available_trigger"),
                        ""+coupon.getInt("share_with_other_coupon"),
                        coupon.getString("description"),
                        ""+coupon.getInt("coupon_type_id"),
                        "CouponPackage",
                        null,
                        ""+coupon.getInt("single_pay_limit"),
                        ""+coupon.getInt("single_day_limit"),
                        new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) {

                                try {
                                    // An answer that is not JSON ends in the catch and takes no
                                    // slot, so the package request is never sent.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");
                                    // Only an ok answer carries an id; any other takes an empty
                                    // slot. Answers come on several threads at once, so the slots
                                    // are taken one at a time.
                                    String id = status.equals("ok") ? "" + jsonObject.getInt("id") : "";

                                    synchronized (coupon_ids) {
                                        //新建福利券成功，记录到第一个空位
                                        int index=0;
                                        // Takes the first empty slot, not the coupon's own index,
                                        // so the slots record the order in which answers arrived.
                                        for(int i=0;i<coupon_ids.length;i++){
                                            if(coupon_ids[i]==null){
                                                coupon_ids[i]=id;
                                                index=i;
                                                System.out.println("新建福利券id="+id+"成功 coupon_ids["+i+"]="+id);
                                                break;
                                            }
                                        }
                                        // Slots fill in the order responses arrive, so the package
                                        // request fires once, when the response that fills the
                                        // last slot comes in. Empty slots, of coupons not made, are
                                        // left out of the join.
                                        if(index==coupon_ids.length-1){
                                            // For example, slots "11", "" and "12" join to
                                            // "11,12"; if every slot is empty, the string stays
                                            // "".
                                            String coupon_idStr="";
                                            for(int j=0;j<coupon_ids.length;j++){
                                                if(coupon_ids[j].equals("")){
                                                    continue;
                                                }
                                                if(coupon_idStr.equals("")){
                                                    coupon_idStr=coupon_idStr+coupon_ids[j];
                                                }else{
                                                    coupon_idStr=coupon_idStr+","+coupon_ids[j];
                                                }
                                            }

                                            System.out.println("Coupon_ids:"+coupon_idStr);
                                            // The new package keeps the original name, remark,
                                            // merchant and card, and takes the ids of the newly
                                            // made coupons.
                                            httpImplement.coupon_packages(Constants.JWT, finalCoupon_package_name,
                                                    finalCoupon_package_remark,
                                                    ""+finalMerchant_id, ""+finalMembership_card_id,
                                                    coupon_idStr, new OkHttpUtils.MyNetCall() {
                                                        @Override
                                                        public void success(Call call, String response) throws IOException {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                String status = jsonObject.getString("status");
                                                                String message = jsonObject.getString("message");


                                                                if (status != null && status.equals("ok")) {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(KaXiangqingActivity.this, "保存草稿成功", Toast.LENGTH_SHORT).show();
                                                                            finish();//结束此页面
                                                                            //通知我的界面刷新福利券列表
                                                                            Intent intent = new Intent("Fragment2RefreshData");

                                                                            // Sent right after finish; only a receiver
                                                                            // registered for this action string gets it.
                                                                            KaXiangqingActivity.this.sendBroadcast(intent);
                                                                        }
                                                                    });

                                                                } else {
                                                                    // A non-ok answer leaves the page open and shows the
                                                                    // server's message.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(KaXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                // A coupon the network lost takes its slot as a refused one does.
                                success(call, "{\"status\":\"failed\",\"message\":\"\"}");
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Opens a date picker at the date in calendar and writes the chosen date into tv as text; it
     * reads nothing from this activity.
     */
    public static void showDatePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            //绑定监听器(How the parent is notified that the date is set.)
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Calendar months count from 0, so monthOfYear 0 is shown as 1月.
                tv.setText("您选择了：" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

}
