/*
 * Lets a user create a coupon package or edit an existing one, then save it as a draft, submit it
 * for review, or withdraw it from review. On start it either shows an empty form or loads the
 * package named by the id in the coupon_package extra, then sets button texts and locks from its
 * package_status. The merchant and card come back through onActivityResult, and single coupons
 * arrive through onNewIntent into couponArray, which MyAdapter draws. onClick reads the shared
 * fields merchant_id, card_id, status, coupon_packageId and coupon_max_time and, by status, chains
 * server calls. Their callbacks post view work to the UI thread, and on success they close the
 * screen and send a Fragment2RefreshData broadcast.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//编辑Activity. 有可能是正常编辑, 也有可能是编辑被驳回的weitongguo状态的福利券
public class FulibaoBianjiActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private Button commitBtn;
    private EditText nameEt;
    private EditText desEt;
    private TextView shangjiaTv;
    private TextView huiyuankaTv;
    private LinearLayout addLay;
    private Button saveBtn;
    private ListView listView;
    /**
     * Never updated in place: every change to couponArray builds a new MyAdapter and sets it on
     * listView.
     */
    private MyAdapter myAdapter;
    /**
     * Created in onCreate before initData, which may start a request at once. Its callbacks arrive
     * off the main thread, which is why every view change inside them is wrapped in runOnUiThread.
     */
    private HttpImplement httpImplement;
    /**
     * Server id of the chosen merchant, kept as a string. It is set from the loaded package or
     * from the merchant picker, and the commit paths refuse to go on while it is null.
     */
    String merchant_id = null;
    /**
     * Server id of the linked card as a string, set from the loaded package or from the card
     * picker (request code 101).
     */
    String card_id = null;
    /**
     * Package state from the server's package_status. null means the package is not on the server
     * yet. It picks the branch in onClick for both commit and save, and the list taps check it to
     * stay read-only while auditing.
     */
    String status = null;
    private TextView tipsTv;
    /**
     * Coupons shown in the list. It is replaced wholesale by the server array on load, changed by
     * id in onNewIntent, and shortened on delete. MyAdapter reads it by reference.
     */
    private JSONArray couponArray=new JSONArray();
    /**
     * Non-null only after the merchant picker has returned in this screen. The card button checks
     * this field, not merchant_id, so a merchant loaded from the server does not unlock the card
     * picker.
     */
    private JSONObject merchantJson;
    private JSONObject cardJson;
    /**
     * Server id of the package as a string. It stays null for a new package and is passed to the
     * coupon screens and to every request that changes an existing package.
     */
    private String coupon_packageId;
    /**
     * Upper limit in days for each coupon's available_time, checked before commit. It starts at 0
     * and takes whichever value was set last, from the loaded package or from the chosen card.
     */
    private  int coupon_max_time;

    /**
     * initView must run before initData, because initData writes to tipsTv and commitBtn, which
     * only initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fulibao_bianji);
        httpImplement=new HttpImplement();
        initView();
        initData();
    }
    /**
     * Takes one coupon as a JSON string in the coupon extra. A coupon whose id matches a row
     * replaces that row at the same index, and any other is appended. Ids are compared as strings
     * from getString, so a numeric 12 and a text "12" match.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isEdit=false;
        try {
            String couponStr = intent.getStringExtra("coupon");
            JSONObject coupon = new JSONObject(couponStr);
            //判断要添加的coupon是否已经存在于couponArray中
            String couponId = coupon.getString("id");
            // Linear scan: the first row with an equal id wins and the loop stops, so a duplicate
            // id further down is never touched.
            for (int k=0; k<couponArray.length(); k++ ) {
                JSONObject couponK=couponArray.getJSONObject(k);
                String couponIdK = couponK.getString("id");
                if(couponId.equals(couponIdK)){
                    couponArray.put(k,coupon);
                    isEdit=true;
                    // Rebuilt at once so the replaced row redraws. isEdit then keeps the append
                    // branch below from adding the same coupon a second time.
                    myAdapter=new MyAdapter(this,couponArray);
                    listView.setAdapter(myAdapter);
                    break;
                }
                }
            if(isEdit==false){
                // No row had this id, so the coupon goes to the end. For example, with rows for
                // ids 3 and 7, a coupon with id 9 becomes row 2.
                couponArray.put(coupon);
                //重新显示listView
                myAdapter=new MyAdapter(this,couponArray);
                listView.setAdapter(myAdapter);
            }
            System.out.println("isEdit:"+isEdit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Binds the views and sends every button click to onClick. A list tap opens the coupon editor
     * and a long press deletes, and both are ignored while the package is auditing.
     */
    private void initView() {
        commitBtn=findViewById(R.id.commit_btn);
        backBtn=findViewById(R.id.back);
        tipsTv=findViewById(R.id.tips);
        nameEt=findViewById(R.id.name_et);
        shangjiaTv=findViewById(R.id.shangjiaTv);
        huiyuankaTv=findViewById(R.id.huiyuankaTv);
        desEt=findViewById(R.id.desEt);
        addLay=findViewById(R.id.add);
        saveBtn=findViewById(R.id.saveBtn);
        backBtn.setOnClickListener(this);
        shangjiaTv.setOnClickListener(this);
        huiyuankaTv.setOnClickListener(this);
        addLay.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        listView=findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked at tap time, so it follows a status that arrived from the server after
                // the list was set up.
                if(status!=null&&status.equals("auditing")){
                    return;
                }
                try {
                    JSONObject coupon=couponArray.getJSONObject(position);
                    // The chosen row travels as a JSON string, with isEdit set and the package id,
                    // so the editor works on an existing coupon of this package.
                    Intent intent=new Intent(FulibaoBianjiActivity.this,FuliquanBianjiActivity.class);
                    intent.putExtra("fromActivity","FulibaoBianjiActivity");
                    intent.putExtra("isEdit",true);
                    intent.putExtra("coupon",coupon.toString());
                    intent.putExtra("coupon_packageId",coupon_packageId);
                    System.out.println("coupon_packageId:"+coupon_packageId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it while the
                // list is locked.
                if(status!=null&&status.equals("auditing")){
                    return true;
                }
                // Read through the adapter, which returns the same JSONObject couponArray holds at
                // this position.
                final JSONObject item=(JSONObject)parent.getAdapter().getItem(position);
                try {
                    String name=item.getString("name");
                    // The id is read as an int here. A row whose id is not numeric goes to the
                    // catch, and no dialog opens.
                    final String couponId=""+item.getInt("id");
                    //删除确认
                    TipsDialog tipsDialog = new TipsDialog(FulibaoBianjiActivity.this, "确认删除", "是否确认删除【" + name + "】?", new TipsDialog.OnDialogButtonClickListener() {
                        @Override
                        public void okButtonClick() {
                            // The coupon is deleted on the server first, and the row leaves the
                            // list only after an ok reply.
                            httpImplement.delCoupons(Constants.JWT, couponId, new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {
                                    // A refusal shows the server's message and keeps the row.
                                    try {
                                        // message is read before status, so a reply without a
                                        // message key goes to the catch and, like a refusal,
                                        // leaves the row in place.
                                        JSONObject jsonObject=new JSONObject(response);
                                        String message=jsonObject.getString("message");
                                        if(!jsonObject.getString("status").equals("ok")){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FulibaoBianjiActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                            // Uses the position captured at the long press.
                                            // JSONArray.remove shifts later rows down by one, and
                                            // the new adapter redraws them.
                                            couponArray.remove(position);
                                            //重新显示listView
                                            myAdapter=new MyAdapter(FulibaoBianjiActivity.this,couponArray);
                                            listView.setAdapter(myAdapter);
                                        }
                                    });
                                }

                                // A network failure shows nothing and keeps the row.
                                @Override
                                public void failed(Call call, IOException e) {

                                }
                            });
                        }

                        @Override
                        public void cancelButtonClick() {

                        }
                    });
                    tipsDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Chooses new or edit mode from the coupon_package extra. In edit mode only the id is taken
     * from the extra; every value shown is fetched again from the server.
     */
    private void initData() {
        String coupon_package=getIntent().getStringExtra("coupon_package");
        //如果是新建状态
        if(coupon_package==null){
            // In new mode status stays null, so commit and save both take their create-a-package
            // branches.
            tipsTv.setVisibility(View.GONE);
            commitBtn.setText("发起审核");
        }
        //如果是编辑状态
        else{
            try {
                JSONObject jsonObject = new JSONObject(coupon_package);
                int id = jsonObject.getInt("id");
                // Stored as a string, which is how every request and extra below takes it.
                coupon_packageId=""+id;
                http_getCoupon_packages(coupon_packageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one package and fills the form. Fields are parsed on the network thread, and views are
     * set on the UI thread only when the reply's status is ok.
     */
    private void http_getCoupon_packages(String coupon_packageId) {
        httpImplement.getCoupon_packages(Constants.JWT, coupon_packageId, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Written to the field on the network thread before the other reads and before
                    // the ok check. A reply that later fails to parse, or is not ok, still leaves
                    // status set while the form stays empty.
                    status = jsonObject.getString("package_status");
                    String name=jsonObject.getString("name");
                    String remark=jsonObject.getString("remark");
                    String merchant_name=jsonObject.getString("merchant_name");
                    String cardName=jsonObject.getString("membership_card_name");
                    String package_time=jsonObject.getString("package_time");
                    String returnStatus = jsonObject.getString("status");
                    final JSONArray coupons=jsonObject.getJSONArray("coupons");
                    // Both ids come as ints and are stored as strings, matching what the pickers
                    // set in onActivityResult.
                    merchant_id=""+jsonObject.getInt("merchant_id");
                    card_id=""+jsonObject.getInt("membership_card_id");
                    //注意 coupon_max_time上下文中有可能多次被赋值
                    coupon_max_time=jsonObject.getInt("coupon_max_time");
                    if (returnStatus != null && returnStatus.equals("ok")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only draft, auditing and overrule change the button and tip. Any
                                // other value leaves them as they are but still fills the form
                                // below.
                                if(status.equals("draft")) {
                                    commitBtn.setText("发起审核");
                                    tipsTv.setText("福利包为草稿");
                                }
                                else if(status.equals("auditing")){
                                    // Commit becomes the withdraw action handled by the auditing
                                    // branch in onClick, and the inputs are disabled so the locked
                                    // package cannot be edited here.
                                    commitBtn.setText("撤回");
                                    tipsTv.setText("福利包审核中");
                                    nameEt.setEnabled(false);
                                    shangjiaTv.setEnabled(false);
                                    huiyuankaTv.setEnabled(false);
                                    desEt.setHint("");
                                    desEt.setEnabled(false);
                                    addLay.setEnabled(false);
                                    // saveBtn loses its background and keeps only coloured text.
                                    // Its click in this state runs the coupon-rebuild branch in
                                    // onClick.
                                    saveBtn.setBackground(null);
                                    saveBtn.setText("存草稿");
                                    saveBtn.setTextColor(0xFFE94916);
                                    ViewGroup.LayoutParams params = saveBtn.getLayoutParams();
                                    // Doubles the width stored in the layout params. For example,
                                    // a fixed width of 80 px becomes 160 px.
                                    params.width *= 2;
                                    saveBtn.setLayoutParams(params);
                                }
                                else if(status.equals("overrule")){
                                    commitBtn.setText("重新提交");
                                    String reason="";
                                    try {
                                        // Read only here, inside the runnable. A missing reason
                                        // key leaves it empty, so the tip ends right after the
                                        // colon.
                                        reason = jsonObject.getString("reason");
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    tipsTv.setText("福利包被驳回，原因："+reason);
                                }

                                // The form is filled in every state, including auditing, where the
                                // fields are already disabled.
                                nameEt.setText(name);
                                shangjiaTv.setText(merchant_name);
                                huiyuankaTv.setText(cardName);
                                desEt.setText(remark);
                                // The server's array replaces the field outright, so a coupon that
                                // onNewIntent added before this reply arrived is dropped.
                                couponArray=coupons;
                                myAdapter=new MyAdapter(FulibaoBianjiActivity.this,couponArray);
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
                // Closed rather than left empty: with no status, commit and save would make a new
                // package beside this one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FulibaoBianjiActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Handles every button. Commit and save branch on status, where null means the package is not
     * on the server yet. name is read once here, before any branch, and the callbacks below
     * capture it.
     */
    @Override
    public void onClick(View v) {
        final String name=nameEt.getText().toString();
        if(v==backBtn){
            finish();
        }
        else if(v==shangjiaTv){
            Intent intent=new Intent(FulibaoBianjiActivity.this,ShiyongShangjiaListctivity.class);
            intent.putExtra("fromActivity","FulibaoBianjiActivity");
            // Request code 100 is matched in onActivityResult, which takes the merchant as a JSON
            // string.
            startActivityForResult(intent,100);
        }
        else if(v==huiyuankaTv){
            // merchantJson is only set by the merchant picker, so even in edit mode this toast
            // shows until a merchant is picked in this screen.
            if(merchantJson==null){
                Toast.makeText(FulibaoBianjiActivity.this,"请先选择福利包商家",Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(FulibaoBianjiActivity.this, SelectHuiyuankaListActivity.class);
                System.out.println("merchant_id1:" + merchant_id);
                intent.putExtra("merchant_id", merchant_id);
                // Request code 101 is matched in onActivityResult, which also takes
                // coupon_max_time from the chosen card.
                startActivityForResult(intent, 101);
            }
        }
        else if(v==commitBtn){
            System.out.println("------------status----------------:"+status);
            // New package: checks run in order (name, merchant, card, at least one coupon, then
            // validity). The first that fails shows a toast and stops.
            if(status==null){
                //检查是否为空
                if(name==null||name.equals("")){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先输入福利包名字",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(merchant_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先选择商家",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(card_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先关联会员卡",Toast.LENGTH_SHORT).show();
                    return;
                }
                final String desc=desEt.getText().toString();
                // Ids are joined with commas; coupons 5, 9 and 12 give "5,9,12". An empty list
                // leaves "" and the check after the loop stops.
                String coupon_ids="";
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        String couponId = jsonObject.getString("id");
                        if (k == 0) {
                            coupon_ids = couponId;
                        } else {
                            coupon_ids = coupon_ids + "," + couponId;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(coupon_ids.equals("")){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先添加福利券",Toast.LENGTH_SHORT).show();
                    return;
                }
                //检查卡的有效期
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        System.out.println("coupon:"+jsonObject.toString());
                        int coupon_valid_time = jsonObject.getInt("available_time");
                        if(coupon_valid_time>coupon_max_time){
                            Toast.makeText(FulibaoBianjiActivity.this,"本卡福利券有效期不超过"+coupon_max_time+"天",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Two steps in order: create the package, then submit it for review with the id
                // taken from the create reply. The second call starts only after the first replies
                // ok.
                httpImplement.coupon_packages(Constants.JWT, name, desc, merchant_id, card_id, coupon_ids, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // This local status is the reply's status and hides the package status
                            // field inside the callback.
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            if(status != null && status.equals("ok")){
                                int id = jsonObject.getInt("id");
                                String id_str=""+id;
                                //提交审核
                                httpImplement.coupon_packages_submit_review(Constants.JWT, id_str, new OkHttpUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, String response2) throws IOException {
                                        try {
                                            JSONObject jsonObject2=new JSONObject(response2);
                                            String status2=jsonObject2.getString("status");
                                            String message2=jsonObject2.getString("message");
                                            if(status2 != null && status2.equals("ok")){
                                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(FulibaoBianjiActivity.this,"提交审核成功",Toast.LENGTH_SHORT).show();
                                                        // finish only schedules the close, so the broadcast
                                                        // below still goes out from this runnable.
                                                        finish();
                                                        //发广播通知Fragmen2刷新数据
                                                        Intent intent=new Intent("Fragment2RefreshData");
                                                        sendBroadcast(intent);
                                                    }
                                                });
                                            }
                                            else{
                                                System.out.println("7777777777777");
                                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        System.out.println("8888888888888888");
                                                        Toast.makeText(FulibaoBianjiActivity.this,message2,Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            System.out.println("99999999999999999");
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {

                                    }
                                });
                            }
                            else{
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // As in every failed callback in onClick, a network error gives no toast and
                    // leaves the screen open.
                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }
            else if(status.equals("draft")||status.equals("overrule")){
                //检查是否为空
                if(name==null||name.equals("")){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先输入福利包名字",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(merchant_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先选择商家",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(card_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先关联会员卡",Toast.LENGTH_SHORT).show();
                    return;
                }
                String desc=desEt.getText().toString();
                String coupon_ids="";
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        String coupon_id = jsonObject.getString("id");
                        if (k == 0) {
                            coupon_ids = coupon_id;
                        } else {
                            coupon_ids = coupon_ids + "," + coupon_id;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(coupon_ids.equals("")){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先添加福利券",Toast.LENGTH_SHORT).show();
                    return;
                }
                //检查卡的有效期
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        System.out.println("coupon:"+jsonObject.toString());
                        int coupon_valid_time = jsonObject.getInt("available_time");
                        if(coupon_valid_time>coupon_max_time){
                            Toast.makeText(FulibaoBianjiActivity.this,"本卡福利券有效期不超过"+coupon_max_time+"天",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Saves name, description, merchant and card to the existing package id, instead
                // of creating a package as the new-package branch does.
                httpImplement.coupon_packages_save_draft(Constants.JWT, coupon_packageId, name, desc, merchant_id, card_id, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            if(status != null && status.equals("ok")){
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //保存后提交审核
                                        httpImplement.coupon_packages_submit_review(Constants.JWT, coupon_packageId, new OkHttpUtils.MyNetCall() {
                                            @Override
                                            public void success(Call call, String response2) throws IOException {
                                                System.out.println("44444444444444444444");
                                                try {
                                                    JSONObject jsonObject2=new JSONObject(response2);
                                                    String status2=jsonObject2.getString("status");
                                                    String message2=jsonObject2.getString("message");
                                                    if(status2 != null && status2.equals("ok")){
                                                        FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(FulibaoBianjiActivity.this,"提交审核成功",Toast.LENGTH_SHORT).show();
                                                                finish();
                                                                //发广播通知Fragmen2刷新数据
                                                                Intent intent=new Intent("Fragment2RefreshData");
                                                                sendBroadcast(intent);
                                                            }
                                                        });
                                                    }
                                                    else{
                                                        FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(FulibaoBianjiActivity.this,message2,Toast.LENGTH_SHORT).show();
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
                                });
                            }
                            else{
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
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
            else if(status.equals("auditing")){
                httpImplement.coupon_packages_cancel(Constants.JWT, coupon_packageId, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        System.out.println("44444444444444444444");
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            // On ok the screen closes and the list screen is told to refresh, as
                            // on the other success paths.
                            if(status != null && status.equals("ok")){
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,"撤回成功",Toast.LENGTH_SHORT).show();
                                        finish();
                                        //发广播通知Fragmen2刷新数据
                                        Intent intent=new Intent("Fragment2RefreshData");
                                        sendBroadcast(intent);
                                    }
                                });
                            }
                            else{
                            FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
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
        else if(v==addLay){
            // Opens the coupon chooser with the package id and the current coupons serialized as
            // one JSON string.
            Intent intent=new Intent(FulibaoBianjiActivity.this,SelectQuanActivity.class);
            intent.putExtra("coupon_packageId",coupon_packageId);
            System.out.println("coupon_packageId:"+coupon_packageId);
            intent.putExtra("couponArray",couponArray.toString());
            intent.putExtra("fromActivity","FulibaoBianjiActivity");
            startActivity(intent);
        }
        else if(v==saveBtn){
            // New package: saved with whatever is set, with no name, merchant, card or coupon
            // checks, so an empty coupon list sends "" as the ids. It uses the same create call as
            // commit but does not add the review step that follows it there.
            if(status==null){
                System.out.println("1111111111111111111111111111111111");
                String desc=desEt.getText().toString();
                String coupon_ids="";
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        String couponId = jsonObject.getString("id");
                        if (k == 0) {
                            coupon_ids = couponId;
                        } else {
                            coupon_ids = coupon_ids + "," + couponId;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("name:"+name);
                System.out.println("remark:"+desc);
                System.out.println("merchant_id:"+merchant_id);
                System.out.println("card_id:"+card_id);
                System.out.println("coupon_ids:"+coupon_ids);
                httpImplement.coupon_packages(Constants.JWT, name, desc, merchant_id, card_id, coupon_ids, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            // On ok the screen closes at once and the refresh broadcast tells the
                            // list to show the new draft.
                            if(status != null && status.equals("ok")){
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,"保存草稿成功",Toast.LENGTH_SHORT).show();
                                        finish();
                                        //发广播通知Fragmen2刷新数据
                                        Intent intent=new Intent("Fragment2RefreshData");
                                        sendBroadcast(intent);
                                    }
                                });
                            }
                            else{
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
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
            else if(status.equals("draft")){
                //检查是否为空
                if(name==null||name.equals("")){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先输入福利包名字",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(merchant_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先选择商家",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(card_id==null){
                    Toast.makeText(FulibaoBianjiActivity.this,"请先关联会员卡",Toast.LENGTH_SHORT).show();
                    return;
                }
                String desc=desEt.getText().toString();
                String coupon_ids="";
                for(int k=0;k<couponArray.length();k++){
                    try {
                        JSONObject jsonObject=couponArray.getJSONObject(k);
                        String coupon_id = jsonObject.getString("id");
                        if (k == 0) {
                            coupon_ids = coupon_id;
                        } else {
                            coupon_ids = coupon_ids + "," + coupon_id;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Same save call as the draft commit path, but it stops after the save reply and
                // does not submit for review.
                httpImplement.coupon_packages_save_draft(Constants.JWT, coupon_packageId, name, desc, merchant_id, card_id,  new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            if(status != null && status.equals("ok")){
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                                        finish();
                                        //发广播通知Fragmen2刷新数据
                                        Intent intent=new Intent("Fragment2RefreshData");
                                        sendBroadcast(intent);
                                    }
                                });
                            }
                            else{
                                FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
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
            else if(status.equals("auditing")||status.equals("overrule")){
                //须按照操作 1.为每个券发请求创建每个券 coupon_ids 2.创建券后，为福利包发请求，提高福利包 总请求次数 =1+券数 (可以用线程改进)
                String[] coupon_ids=new String[couponArray.length()];
                // One coupon request per row, all fired in this loop without waiting for each
                // other. coupon_ids has one slot per row, and the package request goes out from
                // whichever reply claims the last slot. With no rows the loop sends nothing and
                // the screen stays open.
                for (int k=0; k<couponArray.length(); k++ ){
                    System.out.println("------------------1------------------------");
                    try {
                        final JSONObject jsonObject=couponArray.getJSONObject(k);
                        // Every field is re-sent from the row's JSON, with ints turned into
                        // strings. A missing key throws before this row's request, so its slot
                        // never fills and the package request is never sent.
                        httpImplement.coupons(Constants.JWT, jsonObject.getString("number"), jsonObject.getString("name"),jsonObject.getString("sub_name"), jsonObject.getString("item_value"), "" + jsonObject.getInt("item_times"), "" + jsonObject.getInt("available_time"),
                                "" + jsonObject.getInt("available_trigger"),"" + jsonObject.getInt("share_with_other_coupon"), jsonObject.getString("description"), ""+jsonObject.getInt("coupon_type_id"),
                                "CouponPackage", null, "" + jsonObject.getInt("single_pay_limit"),"" + jsonObject.getInt("single_day_limit"),
                                new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                try {
                                    // This local jsonObject is the reply; it hides the row object
                                    // that was captured for the request.
                                    JSONObject jsonObject=new JSONObject(response);
                                    String status=jsonObject.getString("status");
                                    String message=jsonObject.getString("message");
                                    // The id is read before the status check, so a reply without
                                    // an id goes to the catch and claims no slot.
                                    String ID=""+jsonObject.getInt("id");
                                    if(status!=null&&status.equals("ok")){
                                        int i;
                                        // Each successful reply takes the first empty slot. With 3
                                        // coupons the replies fill slots 0, 1 and 2 in whatever
                                        // order they arrive.
                                        // Replies come on several network threads at once, so a
                                        // slot is claimed under the array's lock.
                                        synchronized (coupon_ids) {
                                            for(i=0;i<coupon_ids.length;i++){
                                                if(coupon_ids[i]==null){
                                                    coupon_ids[i]=ID;
                                                    System.out.println("新建福利券id="+ID+"成功 coupon_ids["+i+"]="+ID);
                                                    break;
                                                }
                                            }
                                            //没有空位时按第0位处理
                                            if(i==coupon_ids.length){
                                                i=0;
                                            }
                                        }
                                        // A slot is only claimed once every slot before it is
                                        // full, so only the reply that takes the last slot gets
                                        // here. The package request is therefore sent once, with
                                        // every row's new id.
                                        if(i==coupon_ids.length-1) {
                                            String Coupon_ids="";
                                            // Same comma join as elsewhere. Ids 41 and 40, in the
                                            // order their replies arrived, give "41,40".
                                            for(int k=0;k<coupon_ids.length;k++){
                                                if (k == 0) {
                                                    Coupon_ids = Coupon_ids + coupon_ids[k];
                                                } else {
                                                    Coupon_ids = Coupon_ids + "," + coupon_ids[k];
                                                }
                                            }
                                            System.out.println("Coupon_ids:"+Coupon_ids);
                                            //为福利包修改
                                            String desc=desEt.getText().toString();
                                            // Sends the create call with the new coupon ids.
                                            // coupon_packageId is not passed to it.
                                            httpImplement.coupon_packages(Constants.JWT, name, desc, merchant_id, card_id, Coupon_ids, new OkHttpUtils.MyNetCall() {
                                                @Override
                                                public void success(Call call, String response) throws IOException {
                                                    try {
                                                        JSONObject jsonObject=new JSONObject(response);
                                                        String status=jsonObject.getString("status");
                                                        String message=jsonObject.getString("message");
                                                        if(status != null && status.equals("ok")){
                                                            FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(FulibaoBianjiActivity.this,"保存草稿成功",Toast.LENGTH_SHORT).show();
                                                                    finish();
                                                                    //发广播通知Fragmen2刷新数据
                                                                    Intent intent=new Intent("Fragment2RefreshData");
                                                                    sendBroadcast(intent);
                                                                }
                                                            });
                                                        }
                                                        else{
                                                            FulibaoBianjiActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(FulibaoBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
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
            }
        }
    }

    //选择商家或会员卡后返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merchant picker: merchantJson is set before name and id are read, so a reply lacking
        // them still counts as chosen for the card button while merchant_id keeps its old value. A
        // new merchant leaves card_id and the card label unchanged.
        if(requestCode==100&&resultCode==RESULT_OK){
            String merchant=data.getStringExtra("merchant");
            System.out.println("merchant:"+merchant);
            try {
                merchantJson=new JSONObject(merchant);
                String name = merchantJson.getString("name");
                merchant_id = "" + merchantJson.getInt("id");
                shangjiaTv.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestCode==101&&resultCode==RESULT_OK){
            String card=data.getStringExtra("card");
            System.out.println("card:"+card);
            try {
                cardJson=new JSONObject(card);
                String name = cardJson.getString("name");
                card_id = "" + cardJson.getInt("id");
                //注意 coupon_max_time上下文中有可能多次被赋值
                coupon_max_time = cardJson.getInt("coupon_max_time");
                huiyuankaTv.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int selectPosition = -1;

    /**
     * Draws couponArray rows from the item_fuliquan_2 layout. It keeps the array reference it was
     * given, and the activity makes a new adapter after each change rather than calling
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mInflater;
        /**
         * Hides the activity field of the same name; this is the array the adapter was built with.
         */
        private JSONArray couponArray;
        public MyAdapter(Context ctx,JSONArray couponArray) {
            this.ctx=ctx;
            this.couponArray=couponArray;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return couponArray.length();
        }

        /**
         * Returns the row's JSONObject, or null when the entry is not an object. The long-press
         * handler reads rows through this.
         */
        @Override
        public Object getItem(int position) {
            try {
                return couponArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The position doubles as the id, so ids are not stable when rows are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        // 创建ListView的每个Item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row inflates the layout once and stores its child views in the
            // tag, and a recycled row takes them back from the tag.
            ViewHolder holder = null;

            if (convertView == null) {

                holder = new ViewHolder();
                //获取自定义的Item布局
                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingTv= (TextView) convertView.findViewById(R.id.shuomingTv);
                holder.shuomingLay= (LinearLayout) convertView.findViewById(R.id.shuomingLay);
                holder.priceTv = (TextView) convertView.findViewById(R.id.price);
                holder.nameTv =(TextView) convertView.findViewById(R.id.name);
                holder.menkanTv =(TextView) convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv =(TextView) convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv =(TextView) convertView.findViewById(R.id.leibieTv);
                holder.statusImg=(ImageView) convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn=(TextView) convertView.findViewById(R.id.chongzhiBtn);
                holder.timesTv=(TextView) convertView.findViewById(R.id.timesTv);
                holder.allPricesTv=(TextView) convertView.findViewById(R.id.allPricesTv);
                holder.sub_nameTv=(TextView) convertView.findViewById(R.id.sub_nameTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is read before any view is set. A missing key skips every setText, so a
            // recycled row keeps the text of the row it last showed.
            try {
                JSONObject coupon = couponArray.getJSONObject(position);
                String name = coupon.getString("name");
                String sub_name = coupon.getString("sub_name");
                int available_time=coupon.getInt("available_time");
                int available_trigger = coupon.getInt("available_trigger");
                String description = coupon.getString("description");
                // item_value is a string in the JSON and is parsed as a float, while item_times is
                // read as an int.
                float item_value=Float.parseFloat(coupon.getString("item_value"));
                int itemTimes = coupon.getInt("item_times");
                int couponType = coupon.getInt("coupon_type_id");
                //总价
                final float allPrices=itemTimes*item_value;
                String shuomingTitle="";
                // Types 1 to 10 map to lettered titles A to J. Any other type leaves the title
                // empty.
                if(couponType==1){
                    shuomingTitle="【A类】使用说明";
                }
                else  if(couponType==2){
                    shuomingTitle="【B类】使用说明";
                }
                else  if(couponType==3){
                    shuomingTitle="【C类】使用说明";
                }
                else  if(couponType==4){
                    shuomingTitle="【D类】使用说明";
                }
                else  if(couponType==5){
                    shuomingTitle="【E类】使用说明";
                }
                else  if(couponType==6){
                    shuomingTitle="【F类】使用说明";
                }
                else  if(couponType==7){
                    shuomingTitle="【G类】使用说明";
                }
                else  if(couponType==8){
                    shuomingTitle="【H类】使用说明";
                }
                else  if(couponType==9){
                    shuomingTitle="【I类】使用说明";
                }
                else  if(couponType==10){
                    shuomingTitle="【J类】使用说明";
                }
                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText("￥"+allPrices);
                holder.leibieTv.setText(shuomingTitle);

                holder.priceTv.setText(""+(int)item_value);
                holder.timesTv.setText(itemTimes+"张");
                holder.allPricesTv.setText("￥"+(int)allPrices);
                holder.youxiaoqiTv.setText("有效期"+available_time+"天");
                // 0 gets its own label; any other value is put into the threshold text, so 50 is
                // shown as 满50元可用.
                if (available_trigger == 0) {
                    holder.menkanTv.setText("无门槛");
                } else {
                    holder.menkanTv.setText("满"+available_trigger+"元可用");
                }
                // Guarded because findViewById gives null when the item layout has no view with
                // that id.
                if(holder.shuomingTv!=null) {
                    holder.shuomingTv.setText(description);
                }
                //隐藏状态图标和充值按钮
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds one row's child views, found once at inflation and kept as that row's tag so
         * recycled rows skip findViewById.
         */
        class ViewHolder{
            // 自定义控件
            private TextView allPricesTv;
            private TextView timesTv;
            private TextView sub_nameTv;
            private TextView chongzhiBtn;
            public ImageView statusImg;
            private TextView leibieTv;
            private TextView shuomingTv;
            public TextView nameTv;
            private TextView priceTv;
            private TextView menkanTv;
            private TextView youxiaoqiTv;
            public TextView number;
            public LinearLayout shuomingLay;
        }
    }
}
