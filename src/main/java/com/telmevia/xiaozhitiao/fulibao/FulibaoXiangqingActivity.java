/*
 * Shows one coupon package and the membership card it belongs to, and lets the user review it or
 * save it again as a new package. The package id is read from the JSON in the "coupon_package"
 * extra, and its detail request fills the shared name, id and coupon fields. Only after that reply
 * does initCardData request the card, which fills the header, the totals and the merchant list
 * used by the clicks. Extras chosen by the calling screen decide whether the pass and reject
 * buttons or the save button show. Save re-creates every coupon, joins the new ids and creates a
 * new package from them, then closes the screen and sends a refresh broadcast.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ExitShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.view.TipsEditDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulibaoXiangqingActivity extends AppCompatActivity implements View.OnClickListener{


    private int selectPosition = -1;
    /**
     * Created in onCreate before initView and initData run, and used for every request on this
     * screen: package detail, card detail, coupon and package creation, pass and reject.
     */
    private HttpImplement httpImplement;

    private ImageView desImg,logoImg;
    private TextView priceTv,kaNameTv,kayuTv,shiyongShangjiaTv,shangjiaNameTv,xiaofeijinTv,xiaofeijinShangjiaTv,fulibaoPriceTv,zongPriceTv,filibaoShangjiaTv,fulibaoShangjiaNameTv;
    private LinearLayout xiangqingLay,yunYinLay,shangJiaLay,xiaofeijinLay;
    private Button backBtn,tongguoBtn,bohuiBtn,saveBtn;
    private TextView tipsTv;
    private JSONArray merchants;
    private JSONObject kaxiangqingJson;
    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * coupon_package holds the raw JSON string from the intent, and coupon_packageId holds its
     * "id" as a decimal string. The detail, pass and reject requests all send that id string.
     */
    private String coupon_package,coupon_packageId;
    /**
     * Starts as an empty array, so a save click before the package reply arrives sizes coupon_ids
     * to zero and sends no requests at all.
     */
    private JSONArray couponArray = new JSONArray();
    /**
     * This field and the eight below are filled by the package detail reply and read again on save
     * to create the new package. Until that reply arrives the strings are null and both ids are 0.
     */
    String name;
    String remark;
    String merchant_name;
    String membership_card_name;
    String package_time;
    String package_status;
    String applicant;
    int merchant_id;
    int membership_card_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fulibao_xiangqing2);
        System.out.println("----------------onCreate2222222222----------------------");
        httpImplement=new HttpImplement();
        initView();
        initData();
    }

    /**
     * Binds the views and routes their clicks to onClick. It then sets the visibility of the
     * action buttons from the extras the caller passed.
     */
    private void initView() {
        saveBtn=(Button)findViewById(R.id.saveBtn);
        tipsTv=(TextView)findViewById(R.id.tips);
        xiaofeijinLay=(LinearLayout) findViewById(R.id.xiaofeijinLay);
        fulibaoPriceTv=(TextView)findViewById(R.id.fulibaoPriceTv);
        filibaoShangjiaTv=(TextView)findViewById(R.id.filibaoShangjiaTv);
        fulibaoShangjiaNameTv=(TextView)findViewById(R.id.fulibaoShangjiaNameTv);
        shangJiaLay=(LinearLayout)findViewById(R.id.shangJiaLay);
        xiangqingLay=(LinearLayout)findViewById(R.id.xiangqingLay);
        tongguoBtn=(Button)findViewById(R.id.tongguoBtn);
        bohuiBtn=(Button)findViewById(R.id.bohuiBtn);
        kayuTv=(TextView)findViewById(R.id.kayuTv);
        priceTv=(TextView)findViewById(R.id.priceTv);
        zongPriceTv=(TextView)findViewById(R.id.zongPriceTv);
        desImg=(ImageView)findViewById(R.id.desImg);
        logoImg=(ImageView)findViewById(R.id.logo);
        shangjiaNameTv=(TextView)findViewById(R.id.shangjiaName);
        xiaofeijinTv=(TextView)findViewById(R.id.xiaofeijinTv);
        xiaofeijinShangjiaTv=(TextView)findViewById(R.id.consumer_merchantsTv);
        kaNameTv=(TextView)findViewById(R.id.kaNameTv);
        yunYinLay=(LinearLayout)findViewById(R.id.yunYinLay);
        shiyongShangjiaTv=(TextView) findViewById(R.id.shiyongShangjiaTv);
        listView=(ListView)findViewById(R.id.listView);

        backBtn=(Button)findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        tongguoBtn.setOnClickListener(this);
        bohuiBtn.setOnClickListener(this);
        xiangqingLay.setOnClickListener(this);
        shangJiaLay.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // These are the defaults. Save and tips start hidden while pass and reject stay visible,
        // so a missing or unknown fromActivity gives the review layout.
        saveBtn.setVisibility(View.GONE);
        tipsTv.setVisibility(View.GONE);
        //操作权限
        String fromActivity = getIntent().getStringExtra("fromActivity");
        //赞助商操作---送审
        if (fromActivity!=null&&fromActivity.equals("FuliBaoYiTijiaoActivity")){
            tongguoBtn.setVisibility(View.GONE);
            bohuiBtn.setVisibility(View.GONE);
            // A caller that sends this fromActivity must also send query_status, because the value
            // is compared directly.
            String query_status = getIntent().getStringExtra("query_status");
            //被驳回的福利包
            if (query_status.equals("operation_overrule")){
                saveBtn.setVisibility(View.VISIBLE);
                tipsTv.setVisibility(View.VISIBLE);
            //审核中、已通过的福利包
            }else{
                saveBtn.setVisibility(View.VISIBLE);
            }
        }
        // The card detail caller hides pass, reject and save alike. Of its cases, only a
        // shangjiaType of "HuiyuankaDuo" brings back the save button and the tips text, and the
        // caller has to send that extra.
        if (fromActivity!=null&&fromActivity.equals("KaXiangqingActivity")){
            tongguoBtn.setVisibility(View.GONE);
            bohuiBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);

            String shangjiaType = getIntent().getStringExtra("shangjiaType");
            if (shangjiaType.equals("HuiyuankaDuo")){
                saveBtn.setVisibility(View.VISIBLE);
                tipsTv.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Reads the package id and requests the package detail. If the extra is not a JSON object with
     * an integer "id", the JSONException is caught and no request is sent, so the layout keeps its
     * default contents.
     */
    private void initData() {
        coupon_package = getIntent().getStringExtra("coupon_package");
        try {
            // For example, {"id":42,...} gives coupon_packageId "42".
            coupon_packageId=new JSONObject(coupon_package).getInt("id")+"";
            httpImplement.getCoupon_packages(Constants.JWT, coupon_packageId, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        // Every key read with getString or getInt below is required. If any one is
                        // missing, the JSONException drops the whole reply and nothing on screen
                        // changes.
                        JSONObject obj=new JSONObject(response);
                        name = obj.getString("name");
                        remark = obj.getString("remark");
                        merchant_name = obj.getString("merchant_name");
                        membership_card_name = obj.getString("membership_card_name");
                        package_time = obj.getString("package_time");
                        package_status = obj.getString("package_status");
                        applicant = obj.getString("applicant");
                        merchant_id = obj.getInt("merchant_id");
                        membership_card_id = obj.getInt("membership_card_id");
                        String reason="";
                        // "reason" is optional. If it is missing, reason stays "" and the rest of
                        // the reply is still used.
                        try {
                            reason = obj.getString("reason");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String status = obj.getString("status");
                        JSONArray coupons = obj.getJSONArray("coupons");

                        // The screen is filled only when status is "ok". Any other status is
                        // ignored with no message shown.
                        if (status!=null&&status.equals("ok")){
                            // reason is assigned twice, so the anonymous Runnable cannot capture
                            // it directly and needs this final copy.
                            String finalReason = reason;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tips text is set every time, but it is only seen when
                                    // initView made tipsTv visible.
                                    tipsTv.setText("福利包被驳回，原因："+finalReason);
                                    fulibaoShangjiaNameTv.setText(merchant_name+"提供福利");
                                    //查询会员卡数据
                                    initCardData(membership_card_id+"");
                                    // The field is replaced by the server's coupon array. The list
                                    // adapter and the save click then both work on this same
                                    // object.
                                    couponArray = coupons;
                                    System.out.println("couponArray:"+couponArray.toString());
                                    myAdapter = new MyAdapter(FulibaoXiangqingActivity.this,couponArray);
                                    listView.setAdapter(myAdapter);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
   }

    /**
     * Requests the card with the given id, then fills the card header, the merchant counts and the
     * combined value of the consumer money and the coupons.
     */
    private void initCardData(String card_id) {
        httpImplement.getMembership_cardById(Constants.JWT, card_id, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject obj=new JSONObject(response);
                    // Stored before the status check, so it is set even when status is not "ok".
                    // The xiangqingLay click serialises it, and does nothing until this reply has
                    // arrived.
                    kaxiangqingJson = obj;
                    // Each getString and getJSONArray from here to the merchants read needs its
                    // key. A missing key drops the rest of the reply, but kaxiangqingJson has
                    // already been stored.
                    String status = obj.getString("status");
                    if (status!=null&&status.equals("ok")){
                        String cardStatus = obj.getString("card_status");
                        String card_type = kaxiangqingJson.getString("card_type");
                        JSONArray coupon_packages = kaxiangqingJson.getJSONArray("coupon_packages");
                        String comment = obj.getString("comment");
                        String face = obj.getString("face");
                        String price = obj.getString("price");
                        String name = obj.getString("name");
                        String consumer_price = obj.getString("consumer_price");
                        // Kept as a field because the shangJiaLay click sends it on. That click
                        // does nothing until this assignment has run.
                        merchants = obj.getJSONArray("merchants");
                        // The shop name and logo come from Constants.DIANPU_JSON, not from the
                        // card reply. A missing key there also stops the UI update.
                        String dianpuName =Constants.DIANPU_JSON.getString("name");
                        String dianpuLogo =Constants.DIANPU_JSON.getString("logo");
                        //刷选出为消费商家的商家
                        JSONArray consumer_merchants = new JSONArray();
                        // Keeps only the merchants whose is_consumer is true. For example, three
                        // merchants of which two are flagged give a count of 2. Every merchant
                        // entry must have the flag, or the whole reply is dropped.
                        for (int i=0;i<merchants.length();i++){
                            JSONObject object = merchants.getJSONObject(i);
                            boolean is_consumer = object.getBoolean("is_consumer");
                            if (is_consumer){
                                consumer_merchants.put(object);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that comes after the screen was closed has nothing to fill.
                                if (isDestroyed()) {
                                    return;
                                }
                                //判断是不是礼品卡如果是礼品卡。消费金样式隐藏
                                if (card_type.equals("1")){
                                    xiaofeijinLay.setVisibility(View.GONE);
                                }
                                kaNameTv.setText(name);
                                kayuTv.setText("\""+comment+"\"");
                                priceTv.setText(price);
                                shiyongShangjiaTv.setText(merchants.length()+"商家适用");
                                Glide.with(FulibaoXiangqingActivity.this).load(face).into(desImg);
                                //判断卡片状态，决定卡片剩余库存、总库存、已有多少会员等信息是否显示
                                if (cardStatus.equals("draft")){
                                    zongPriceTv.setVisibility(View.GONE);
                                    yunYinLay.setVisibility(View.GONE);
                                }else if (cardStatus.equals("constructing")){
                                }else if (cardStatus.equals("auditing")){
                                }else if (cardStatus.equals("publishing")){
                                }else if (cardStatus.equals("published")){
                                }else if (cardStatus.equals("off")){
                                }else if (cardStatus.equals("stoped")){
                                }
                                try {
                                    // A numeric price shows through Float formatting, for example
                                    // "12.50" shows as 12.5. Anything that does not parse, such as
                                    // an empty string, falls back to the zero text.
                                    xiaofeijinTv.setText("消费金"+Float.parseFloat(consumer_price)+"元");
                                }catch (Exception e){
                                    xiaofeijinTv.setText("消费金0元");
                                }
                                //判断商家数消费商家还是所有,消费商家的时候要刷选
                                xiaofeijinShangjiaTv.setText(consumer_merchants.length()+"商家提供");

                                Glide.with(FulibaoXiangqingActivity.this).load(face).into(desImg);
                                Glide.with(FulibaoXiangqingActivity.this).load(dianpuLogo).into(logoImg);
                                shangjiaNameTv.setText(dianpuName);
                                // This counts the card's coupon packages, not its merchants.
                                filibaoShangjiaTv.setText(""+coupon_packages.length()+"商家提供");
                                // The total adds each coupon's item_value multiplied by its
                                // item_times across every package, plus the consumer price, or 0
                                // if that price does not parse. For example, coupons (10 x 3) and
                                // (5.5 x 2) with price "20" give 30 + 11 = 41.0 for the packages
                                // and 61.0 in total.
                                float consume_price=0;
                                float fulibaoPrice=0;
                                try {
                                    consume_price = Float.parseFloat(consumer_price);
                                }catch (Exception e){ }
                                for (int i=0;i<coupon_packages.length();i++){
                                    try {
                                        // A JSONException inside one package skips the rest of
                                        // that package's coupons. Amounts already added are kept.
                                        JSONArray coupons = coupon_packages.getJSONObject(i).getJSONArray("coupons");
                                        for (int j=0;j<coupons.length();j++){
                                            JSONObject obj=coupons.getJSONObject(j);
                                            fulibaoPrice += Float.parseFloat(obj.getString("item_value"))*obj.getInt("item_times");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                fulibaoPriceTv.setText("福利包"+fulibaoPrice+"元");
                                zongPriceTv.setText("总价值￥"+(fulibaoPrice+consume_price));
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
        if (v==backBtn){
            finish();
        }else if (v==xiangqingLay && kaxiangqingJson!=null){
            Intent intent=new Intent(FulibaoXiangqingActivity.this,HuiyuankaSelectActivity.class);
            intent.putExtra("kaxiangqingJson",kaxiangqingJson.toString());
            startActivity(intent);
        }else if (v==shangJiaLay && merchants!=null){
            Intent intent=new Intent(FulibaoXiangqingActivity.this,ExitShiyongShangjiaListctivity.class);
            intent.putExtra("merchants", merchants.toString());
            // The target screen is told it came from "HuiyuankaJieshaoctivity", not from this
            // class.
            intent.putExtra("fromActivity","HuiyuankaJieshaoctivity");
            startActivity(intent);
        }else if (v == saveBtn){
            //赞助商修改
            //立即保存编辑后的草稿！
            //需要创建coupon、couponpackage
            final String[] coupon_ids=new String[couponArray.length()];

            // Sends one creation request for each coupon, copying its fields from the package's
            // coupon JSON with "CouponPackage" and null as fixed arguments. If a coupon lacks one
            // of these keys, its request is skipped, so the last slot never fills and no package
            // is created.
            for (int i=0;i<couponArray.length();i++){
                System.out.println("------------------1------------------------");
                try {
                    JSONObject obj = couponArray.getJSONObject(i);
                    httpImplement.coupons(Constants.JWT, obj.getString("number"), obj.getString("name"), obj.getString("sub_name"), obj.getString("item_value"), obj.getInt("item_times") + "",
                            obj.getInt("available_time") + "", obj.getInt("available_trigger") + "", obj.getInt("share_with_other_coupon") + "", obj.getString("description"),
                            obj.getInt("coupon_type_id") + "", "CouponPackage", null, obj.getInt("single_pay_limit") + "", obj.getInt("single_day_limit") + "", new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String coupon_status = object.getString("status");
                                        String coupon_message = object.getString("message");
                                        String coupon_id = object.getInt("id") + "";
                                        // A status other than "ok", or a network failure, leaves
                                        // the slot empty. The package request then never starts,
                                        // and no message is shown.
                                        if (coupon_status != null && coupon_status.equals("ok")) {
                                            //将新建福利券id存入数组
                                            int j;
                                            // Replies can arrive in any order, so each new coupon
                                            // id goes into the first empty slot rather than at
                                            // index i. The ids therefore follow reply order, not
                                            // couponArray order.
                                            // Replies come on several network threads at once,
                                            // so a slot is claimed under the array's lock.
                                            synchronized (coupon_ids) {
                                                for (j = 0; j < coupon_ids.length; j++) {
                                                    if (coupon_ids[j] == null) {
                                                        coupon_ids[j] = coupon_id;
                                                        System.out.println("新建福利券id=" + coupon_id + "成功 coupon_ids[" + j + "]=" + coupon_id);
                                                        break;
                                                    }
                                                }
                                                //数组已满时不再视为新填入最后一项
                                                if (j == coupon_ids.length) {
                                                    j = 0;
                                                }
                                            }
                                            //当全部福利券操作完成后---调用新建福利包方法
                                            if (j == coupon_ids.length - 1) {
                                                //新建完成
                                                String couponids = "";
                                                // Joins the ids with commas and no trailing
                                                // separator. For example, slots "7", "9" and "12"
                                                // give "7,9,12".
                                                for (int p = 0; p < coupon_ids.length; p++) {
                                                    if (p == 0) {
                                                        couponids += coupon_ids[p];
                                                    } else {
                                                        couponids += "," + coupon_ids[p];
                                                    }
                                                }
                                                System.out.println("Coupon_ids:" + couponids);

                                                //新建福利包
                                                httpImplement.coupon_packages(Constants.JWT, name, remark, merchant_id + "", membership_card_id + "", couponids, new OkHttpUtils.MyNetCall() {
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
                                                                        Toast.makeText(FulibaoXiangqingActivity.this, "保存草稿成功", Toast.LENGTH_SHORT).show();
                                                                        //完成新建福利券、新建福利包、保存草稿，返回上一个界面刷新
                                                                        finish();
                                                                        Intent intent = new Intent("Fragment2RefreshData");
                                                                        FulibaoXiangqingActivity.this.sendBroadcast(intent);
                                                                    }
                                                                });
                                                            } else {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(FulibaoXiangqingActivity.this, message, Toast.LENGTH_SHORT).show();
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
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (v == tongguoBtn){
            // Sends a pass for this package id. With status "ok" it shows a toast and closes the
            // screen. Otherwise it shows the server's message and the screen stays open.
            httpImplement.coupon_packages_review_pass(Constants.JWT, coupon_packageId, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject obj=new JSONObject(response);
                        String status = obj.getString("status");
                        String message = obj.getString("message");
                        if (status.equals("ok")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FulibaoXiangqingActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FulibaoXiangqingActivity.this,message,Toast.LENGTH_SHORT).show();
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
        }else if (v==bohuiBtn){
            // Reject first asks for confirmation in the dialog. The text the user confirms arrives
            // as reason and is sent with the package id. Cancel sends nothing.
            TipsEditDialog d=new TipsEditDialog (FulibaoXiangqingActivity.this, "确认驳回?", "", new TipsEditDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick(String reason) {
                    httpImplement.coupon_packages_reject(Constants.JWT, coupon_packageId, reason, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject obj=new JSONObject(response);
                                String status = obj.getString("status");
                                String message = obj.getString("message");
                                // Works like the pass reply. On "ok" it shows a toast and closes,
                                // and on any other status it shows the server's message.
                                if (status.equals("ok")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FulibaoXiangqingActivity.this,"驳回成功",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FulibaoXiangqingActivity.this,message,Toast.LENGTH_SHORT).show();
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
                public void cancelButtonClick(String reason) {

                }
            });
            d.show();
        }
    }

    /***********************************************-----Adapter-----*************************************************************/
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private JSONArray couponArray;
        private LayoutInflater mInflater;
        public MyAdapter(Context context,JSONArray couponArray) {
            this.ctx=context;
            this.couponArray=couponArray;
            mInflater= LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The row count follows the array length, so the list is empty until initData sets the
            // adapter.
            return couponArray.length();
        }
        @Override
        public Object getItem(int position) {
            try {
                // Returns null when the entry at position is not a JSON object.
                return couponArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //convertView为null的时候初始化convertView。
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingTv=(TextView)convertView.findViewById(R.id.shuomingTv);
                holder.shuomingLay=(LinearLayout)convertView.findViewById(R.id.shuomingLay);
                holder.priceTv=(TextView)convertView.findViewById(R.id.price);
                holder.nameTv = (TextView)convertView.findViewById(R.id.name);
                holder.menkanTv=(TextView)convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv=(TextView)convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv=(TextView)convertView.findViewById(R.id.leibieTv);
                holder.statusImg = (ImageView)convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn = (TextView)convertView.findViewById(R.id.chongzhiBtn);
                holder.timesTv=(TextView)convertView.findViewById(R.id.timesTv);
                holder.allPricesTv=(TextView)convertView.findViewById(R.id.allPricesTv);
                holder.sub_nameTv=(TextView)convertView.findViewById(R.id.sub_nameTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
             try {
                JSONObject obj = couponArray.getJSONObject(position);
                String name=obj.getString("name");
                String sub_name=obj.getString("sub_name");
                int availableTime = obj.getInt("available_time");
                int available_trigger = obj.getInt("available_trigger");
                String description = obj.getString("description");
                float item_value=Float.parseFloat(obj.getString("item_value"));
                int item_times=obj.getInt("item_times");
                 int coupon_type_id = obj.getInt("coupon_type_id");
                 String value = obj.getString("value");

                 // For example, item_value "12.5" with item_times 4 gives 50.0, and the row shows
                 // "￥50".
                 float all_prices= item_times*item_value;
                 // Type ids 1 to 10 each map to their own titled heading. Any other id gives an
                 // empty heading.
                 String leibie_title=  coupon_type_id==1?"【A类】使用说明":
                                        coupon_type_id==2?"【B类】使用说明":
                                        coupon_type_id==3?"【C类】使用说明":
                                        coupon_type_id==4?"【D类】使用说明":
                                        coupon_type_id==5?"【E类】使用说明":
                                        coupon_type_id==6?"【F类】使用说明":
                                        coupon_type_id==7?"【G类】使用说明":
                                        coupon_type_id==8?"【H类】使用说明":
                                        coupon_type_id==9?"【I类】使用说明":
                                        coupon_type_id==10?"【J类】使用说明":"";
                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText("￥"+value);
                holder.leibieTv.setText(leibie_title);
                // This later setText replaces the "value" text set just above. The row shows
                // item_value cut toward zero, so 12.9 shows as 12.
                holder.priceTv.setText(""+(int)item_value);
                holder.timesTv.setText(item_times+"张");
                holder.allPricesTv.setText("￥"+(int)all_prices);
                holder.youxiaoqiTv.setText("有效期"+availableTime+"天");
                // A trigger of 0 shows the no-threshold text. Any other amount, such as 100, shows
                // "满100元可用".
                if (available_trigger==0){
                    holder.menkanTv.setText("无门槛");
                }else{
                    holder.menkanTv.setText("满"+available_trigger+"元可用");
                }
                // The description is set only when the inflated layout contains the shuomingTv
                // view.
                if (holder.shuomingTv!=null){
                    holder.shuomingTv.setText(description);
                }
                // The status image and the action button are hidden on every row, since the list
                // here only displays coupons.
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        /**
         * Holds one row's views so findViewById runs only once per inflated row. It is attached to
         * the row with setTag.
         */
        class ViewHolder {
            public LinearLayout shuomingLay;
            private TextView allPricesTv;
            private TextView timesTv,menkanTv,sub_nameTv, youxiaoqiTv,leibieTv,chongzhiBtn,shuomingTv,priceTv;
            public TextView nameTv, number;
            public ImageView statusImg;
        }
    }

}
