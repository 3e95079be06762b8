/*
 * Lets a merchant build or review a coupon-backed payment: a typed total is covered first by the
 * listed coupons, then by the user's merchant balance, then by the general balance, and any rest
 * is shown as cash to pay. The "fromActivity" extra picks one of three modes: an existing order
 * shown read-only, whose button moves it to its next status and updates the chat messages about
 * it; a scanned payload that supplies the user and coupons; or an empty list for a user id from
 * the intent. allCoupons and nowTimeusetimes are parallel by index, and canHexiao is reset by each
 * new MyAdapter and cleared by getView and calPrice.
 */
package com.telmevia.xiaozhitiao.hexiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaFuliquanListActivity;
import com.telmevia.xiaozhitiao.view.LoadingDialog;
import com.telmevia.xiaozhitiao.view.TipsDialog;
import com.telmevia.xiaozhitiao.view.TipsEditDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HexiaoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * hexiaoBtn posts a new order in the scan and default modes, but in the order-review mode it
     * sends whichever status change the loaded order allows.
     */
    private Button backBtn,hexiaoBtn;
    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * Coupon JSON objects, one per row; position i here always pairs with nowTimeusetimes[i], so
     * every insert or removal must also move or grow that array.
     */
    private JSONArray allCoupons;
    private TextView jixuAdd;
    /**
     * Reassigned to a fresh instance before each request, so it only ever refers to the most
     * recent call.
     */
    private HttpImplement httpImplement;
    /**
     * Comes from the scan payload or the "user_id" extra (0 when the extra is absent); the
     * order-review mode never sets it.
     */
    private int user_id;
    private EditText xiaofeiEt,shangjiaXiaofeiEt,tongyongXiaofeiEt;
    private TextView shijiPayTv;
    private TextView jifenTv;
    private TextView shangjiaXiaofeiTipsTv,tongyongaXiaofeiTipsTv;
    /**
     * order_id and order_status are only filled from the order-detail response, and onClick reads
     * them in the order-review mode.
     */
    private int order_id;
    private String order_status;
    /**
     * Static, so one value is shared by every instance of this activity; each order-detail load
     * replaces it, and the status buttons attach it to chat messages after changing its "status".
     */
    private static JSONObject hexiaoJson;

    /**
     * Indexed by each coupon's position in allCoupons, starting with 20 slots that fitTimes grows
     * to the list's length. initData sets every slot to 1, and fitTimes sets the slots it adds to
     * 1, so a coupon added later starts with one ticket selected.
     */
    private int[] nowTimeusetimes = new int[20];  //核销页，卡券此次已经使用的卡券张数
    /**
     * In the order-review mode these stay 0, because that branch parses the order's amounts into
     * locals with the same names rather than into these fields.
     */
    private double official_consumer_price=0,merchant_consumer_price=0; //接口返回的通用消费金和商家消费金原值，要将卡券面值减掉，获得新的金额
    /**
     * fuliquanEnough is set by calPrice: true when the coupon value alone exceeds the typed total.
     */
    private boolean fuliquanEnough=false,tongyongEnough=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and initView before initData,
        // because initData and its callbacks write to the views that initView looks up.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hexiao);
        initView();
        initData();
    }

    /**
     * Looks up the views and installs the long-click delete, the tap-to-set-count dialog and the
     * total watcher that drives recalculation.
     */
    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        hexiaoBtn = (Button) findViewById(R.id.hexiaoBtn);
        listView = (ListView) findViewById(R.id.listView);
        jixuAdd = (TextView) findViewById(R.id.jixuAdd);
        xiaofeiEt = (EditText) findViewById(R.id.xiaofeiEt);
        shangjiaXiaofeiEt = (EditText) findViewById(R.id.shangjiaXiaofeiEt);
        tongyongXiaofeiEt = (EditText) findViewById(R.id.tongyongXiaofeiEt);
        shangjiaXiaofeiTipsTv = (TextView) findViewById(R.id.shangjiaXiaofeiTipsTv);
        tongyongaXiaofeiTipsTv = (TextView) findViewById(R.id.tongyongaXiaofeiTipsTv);
        shijiPayTv = (TextView) findViewById(R.id.shijiPayTv);
        jifenTv = (TextView) findViewById(R.id.jifenTv);

        backBtn.setOnClickListener(this);
        hexiaoBtn.setOnClickListener(this);
        jixuAdd.setOnClickListener(this);

        // Returning true consumes the long press, so the same gesture does not also open the count
        // dialog from the item-click listener.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new TipsDialog(HexiaoActivity.this, "确认删除", "是否确认删除该福利券?", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        // After removing a coupon, the later rows' counts move up with them, the
                        // list is rebuilt and the split recalculated so the totals no longer include it.
                        allCoupons.remove(position);
                        // Example: counts [2,3,5,1,...] with position 1 removed become
                        // [2,5,1,...], keeping each remaining count next to its own coupon.
                        System.arraycopy(nowTimeusetimes, position + 1, nowTimeusetimes, position, nowTimeusetimes.length - position - 1);
                        // The shift leaves the old last value copied into the last two slots, so
                        // the freed slot is reset to the default of one ticket.
                        nowTimeusetimes[nowTimeusetimes.length - 1] = 1;
                        // A new adapter rather than notifyDataSetChanged also resets canHexiao, so
                        // the removed coupon's threshold no longer blocks submission once getView
                        // and calPrice re-check the rest.
                        myAdapter = new MyAdapter(HexiaoActivity.this,allCoupons);
                        listView.setAdapter(myAdapter);
                        calPrice();
                    }

                    @Override
                    public void cancelButtonClick() {

                    }
                }).show();
                return true;
            }
        });

        // Tapping a row asks for how many tickets of that coupon to use this time, checking the
        // input against three limits before storing it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the row's JSONObject; a missing key in the reads below throws
                // JSONException, which the catch at the end only logs, so no dialog opens.
                JSONObject item = (JSONObject) parent.getItemAtPosition(position);

                try {
                    int used_times = item.getInt("used_times");
                    int item_times = item.getInt("item_times");
                    int single_day_limit     = item.getInt("single_day_limit");
                    int single_pay_limit    = item.getInt("single_pay_limit");
                    int today_used_times    = item.getInt("today_used_times");
                    // Example: item_times 10 and used_times 4 allow at most 6; with
                    // single_pay_limit 3 the cap becomes 3; with single_day_limit 5 and
                    // today_used_times 4 only 1 is accepted.
                    int shengyuZhangshu = item_times - used_times;
                    new TipsEditDialog(HexiaoActivity.this, "设置数量", "最大可输入"+shengyuZhangshu+"张 ",new TipsEditDialog.OnDialogButtonClickListener() {
                        @Override
                        public void okButtonClick(String content) {
                            // An empty or blank entry only shows a toast and leaves the stored
                            // count as it was.
                            if (content!=null&&!content.trim().equals("")) {
                                if (Integer.parseInt(content) <= 0) {
                                    Toast.makeText(HexiaoActivity.this, "张数不能为0", Toast.LENGTH_SHORT).show();
                                } else {
                                    int zhangshuEt = Integer.parseInt(content);
                                    if (zhangshuEt > shengyuZhangshu) {
                                        Toast.makeText(HexiaoActivity.this, "最多数量不能大于" + shengyuZhangshu, Toast.LENGTH_SHORT).show();
                                    } else if (single_pay_limit != 0 && zhangshuEt > single_pay_limit) {
                                        Toast.makeText(HexiaoActivity.this, "本券单次核销限制最多" + single_pay_limit + "张", Toast.LENGTH_SHORT).show();
                                    } else if (single_day_limit != 0 && zhangshuEt > single_day_limit - today_used_times) {
                                        Toast.makeText(HexiaoActivity.this, "本券今天核销限制剩余" + (single_day_limit - today_used_times) + "张", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The count is stored by row position, then the row is
                                        // redrawn from nowTimeusetimes and calPrice re-runs the
                                        // split with the new coupon value.
                                        nowTimeusetimes[position] = Integer.parseInt(content);
                                        myAdapter.notifyDataSetChanged();
                                        calPrice();
                                    }
                                }
                            }else{
                                Toast.makeText(HexiaoActivity.this, "请输入张数", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void cancelButtonClick(String content) {

                        }
                    }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any change to the typed total, by the user or by setText in code, redraws every row and
        // recalculates the split.
        xiaofeiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or non-numeric text leaves the total at 0, so every coupon with a positive
                // threshold is then flagged.
                double xiaofeiZonge = 0;

                try {
                    xiaofeiZonge = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                }

                // Points shown are the total truncated to an int: "12.8" shows +12.
                jifenTv.setText("用户商家积分+"+(int)xiaofeiZonge);
                // Rebuilding the adapter resets canHexiao before getView and calPrice re-check
                // each coupon's threshold against the new total.
                myAdapter = new MyAdapter(HexiaoActivity.this,allCoupons);
                listView.setAdapter(myAdapter);
                calPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Gives every listed coupon a count slot: past the first 20, the new slots start at one ticket.
     */
    private void fitTimes() {
        // Only ever grows the array. Example: 20 slots and 23 coupons give a 23-slot copy with
        // slots 20 to 22 set to 1, while a list of 15 leaves all 20 slots as they are.
        int old = nowTimeusetimes.length;
        if (allCoupons.length() > old) {
            nowTimeusetimes = Arrays.copyOf(nowTimeusetimes, allCoupons.length());
            Arrays.fill(nowTimeusetimes, old, nowTimeusetimes.length, 1);
        }
    }

    /**
     * The amounts calPrice assigns to the merchant balance, the general balance and cash; onClick
     * sends the first two with a new order.
     */
    private double tongyongXiaofei = 0,shangjiaXiaofei = 0,shijiXiaofei = 0;
    /**
     * Splits the typed total across coupons, balances and cash and writes each share to its view.
     * Example: total 100, coupons 30, merchant balance 50, general balance 10: 70 remains,
     * merchant covers 50, general covers 10, and cash is 10.
     */
    private void calPrice() {
        System.out.println("-----------------------calPrice-----------------------------");
        String xiaofeiZongeStr = xiaofeiEt.getText().toString();
        double xiaofeiZonge = 0;
        try {
            // An empty or invalid total counts as 0, so any coupon with positive value sends the
            // split into the all-zero branch below.
            xiaofeiZonge = Double.parseDouble(xiaofeiZongeStr);
        } catch (NumberFormatException e) {
        }
        double fuliquanZonge    = 0;
        // A coupon missing any key read here throws before its value is added, so it adds nothing
        // to the sum and cannot clear canHexiao.
        for (int i = 0; i < allCoupons.length(); i++) {
            try {
                JSONObject item = allCoupons.getJSONObject(i);
                int used_times = item.getInt("used_times");//已经使用了几张
                int item_times = item.getInt("item_times");//总共有几张
                double item_value       = item.getDouble("item_value");//面值
                int type_id       = item.getInt("type_id");//卡券类型
                // Coupon value is face value times the tickets chosen now: 2 tickets of 15.0 add
                // 30.0.
                fuliquanZonge += item_value * nowTimeusetimes[i];
                // Every listed coupon counts for the redeem flag, also one whose row is not drawn.
                if (item.getInt("available_trigger") > xiaofeiZonge) {
                    canHexiao = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println("fuliquanZonge:"+fuliquanZonge);
        // Only a strictly larger coupon value zeroes every share; equal values go to the other
        // branch with 0 left to cover, which also gives 0 cash.
        if(fuliquanZonge>xiaofeiZonge){ //福利券总值大于消费金，其余的都减成0
            fuliquanEnough = true;
            shangjiaXiaofei = 0;
            tongyongXiaofei = 0;
            shijiXiaofei = 0;
            shangjiaXiaofeiEt.setText("0");
            tongyongXiaofeiEt.setText("0");
            shangjiaXiaofeiTipsTv.setText("商家消费金("+merchant_consumer_price+"元)");
            tongyongaXiaofeiTipsTv.setText("通用消费金("+official_consumer_price+"元)");
        }else{ //福利券总值小于等于消费金
            fuliquanEnough = false;
            double xiaofeijinAllPrice  = xiaofeiZonge - fuliquanZonge;
            System.out.println("xiaofeijinAllPrice:"+xiaofeijinAllPrice);
            // Example: 70 left and a merchant balance of 80: the merchant balance covers all 70
            // and cash is 0.
            if(merchant_consumer_price>xiaofeijinAllPrice){ //商家消费金大于总消费金
                shangjiaXiaofei = xiaofeijinAllPrice;
                shijiXiaofei = 0;
                shangjiaXiaofeiEt.setText(shangjiaXiaofei+"");
                shangjiaXiaofeiTipsTv.setText("商家消费金("+merchant_consumer_price+"元)");
            }else{  //商家消费金小于等于总消费金
                shangjiaXiaofei = merchant_consumer_price;
                shangjiaXiaofeiEt.setText(merchant_consumer_price+"");
                shangjiaXiaofeiTipsTv.setText("商家消费金("+merchant_consumer_price+"元)");
                // Example: 70 left, merchant 50, general 30: 30 is more than the 20 still owed, so
                // general covers 20 and cash is 0.
                if(official_consumer_price>xiaofeijinAllPrice-merchant_consumer_price){//商家消费金和通用消费金相加大于总消费金
                    tongyongXiaofei = xiaofeijinAllPrice-merchant_consumer_price;
                    shijiXiaofei = 0;
                    tongyongXiaofeiEt.setText(tongyongXiaofei+"");
                    tongyongaXiaofeiTipsTv.setText("通用消费金("+official_consumer_price+"元)");
                }else{//商家消费金和通用消费金相加小于等于总消费金
                    tongyongXiaofei = official_consumer_price;
                    tongyongXiaofeiEt.setText(official_consumer_price+"");
                    tongyongaXiaofeiTipsTv.setText("通用消费金("+official_consumer_price+"元)");
                    // Both balances are used up, so cash is whatever neither covers: 70 - 10 - 50
                    // = 10.
                    shijiXiaofei = xiaofeijinAllPrice - official_consumer_price - merchant_consumer_price;
                }
            }
        }
        // onClick parses this text back as a float for pay_fee, so it must hold the plain number
        // that the double's string gives, such as "10.0".
        shijiPayTv.setText(shijiXiaofei+"");

        // In the order-review mode the balance fields are 0, so the labels drop the bracketed
        // amounts written above.
        String fromActivity=getIntent().getStringExtra("fromActivity");
        if(fromActivity!=null) {
            if (fromActivity.equals("HexiaoMingxiListActivity") || fromActivity.equals("EaseChatHexiaoPresenter")) {
                shangjiaXiaofeiTipsTv.setText("商家消费金");
                tongyongaXiaofeiTipsTv.setText("通用消费金");
            }
        }
    }

    /**
     * Read by onClick before posting a new order; it is only true if no listed coupon's threshold
     * exceeds the current total.
     */
    private boolean canHexiao;//默认全可以核销，除非要使用的卡券没到达门槛
    /**
     * Chooses the mode from "fromActivity": review an existing order, load coupons from a scan, or
     * start empty for a user; the last two fetch the user's balances with this merchant.
     */
    private void initData() {
        //初始化nowTimeusetimes
        for(int i=0;i<nowTimeusetimes.length;i++){
            // Every slot starts at one ticket, so a coupon shows and counts as one until its count
            // is changed.
            nowTimeusetimes[i] = 1;
        }
        String fromActivity=getIntent().getStringExtra("fromActivity");
        // The order-review mode disables every input, so the amounts shown come from the stored
        // order rather than from new typing.
        if(fromActivity!=null&&(fromActivity.equals("HexiaoMingxiListActivity")||fromActivity.equals("EaseChatHexiaoPresenter"))) {
            listView.setEnabled(false);
            jixuAdd.setEnabled(false);
            xiaofeiEt.setEnabled(false);
            shangjiaXiaofeiEt.setEnabled(false);
            tongyongXiaofeiEt.setEnabled(false);
            // The button waits for the order, whose status decides what it does.
            hexiaoBtn.setVisibility(View.GONE);
            // The order id arrives as an int extra; 0 is used if it is absent.
            int orderid = getIntent().getIntExtra("orderid",0);
            // The response is parsed inside this callback, and every view change is posted with
            // runOnUiThread.
            new HttpImplement().orders_pay_record_detail(Constants.JWT, orderid, "merchant", new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject data = new JSONObject(response);
                        // The merchant's name and id from Constants.DIANPU_JSON are added so that
                        // chat messages built from hexiaoJson carry them.
                        data.put("merchant_name",Constants.DIANPU_JSON.getString("name"));
                        data.put("merchant_id",Constants.DIANPU_JSON.getInt("id"));
                        hexiaoJson = data;
                        order_id    = data.getInt("order_id");  //订单ID

                        // These finals shadow the balance fields, so they only feed the views
                        // below and never reach calPrice.
                        final String total_fee      = data.getString("total_fee");  //消费金额
                        final String merchant_consumer_price    = data.getString("merchant_consumer_price");    //商家消费额
                        final String official_consumer_price    = data.getString("official_consumer_price");  //通用消费额
                        String consumer_price   = data.getString("consumer_price");
                        final String pay_fee        = data.getString("pay_fee");    //需要支付的现金费用
                        String pay_time     = data.getString("pay_time");   //付款时间
                        //wait_confirm，等待商家端确认（核销，取消订单都是先点击后由商家二次确认）wait_cancel，等待商家端取消 confirmed，商家已确认 canceld，商家已取消
                        order_status   = data.getString("order_status");
                        final String statys_type   = data.getString("statys_type"); //获取订单数据的角色：user - 用户端 merchant - 商家端
                        // fitTimes must run before the adapter is built, since getView reads
                        // nowTimeusetimes at each row position.
                        allCoupons = data.getJSONArray("coupons");
                        fitTimes();

                        HexiaoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置卡券数据
                                xiaofeiEt.setText(total_fee+"");
                                shangjiaXiaofeiEt.setText(merchant_consumer_price);
                                tongyongXiaofeiEt.setText(official_consumer_price);
                                shijiPayTv.setText(pay_fee);
                                // Overwrites the truncated points text the watcher just wrote with
                                // total_fee as received.
                                jifenTv.setText("用户商家积分+"+total_fee);

                                myAdapter = new MyAdapter(HexiaoActivity.this,allCoupons);
                                listView.setAdapter(myAdapter);
                                // Only the merchant role sees the button: wait_confirm, confirmed
                                // and wait_cancel each get their own action, canceld hides it, and
                                // any other status leaves it visible with the layout's text while
                                // onClick matches no branch.
                                if(statys_type.equals("merchant")){ //如果当前角色是商家
                                    hexiaoBtn.setVisibility(View.VISIBLE);
                                    if(order_status.equals("wait_confirm")){
                                        hexiaoBtn.setText("确认核销");
                                    }else if(order_status.equals("confirmed")){
                                        hexiaoBtn.setText("取消订单");
                                    }else if(order_status.equals("wait_cancel")){
                                        hexiaoBtn.setText("确认取消");
                                    }else if(order_status.equals("canceld")){
                                        hexiaoBtn.setVisibility(View.GONE);
                                    }
                                }else{
                                    hexiaoBtn.setVisibility(View.GONE);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // On network failure nothing changes, and the button stays hidden because
                // order_status was never loaded.
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        }else if(fromActivity!=null&&fromActivity.equals("Scan")){ //扫码跳过来的，从data中获取客户编号和福利券列表，再请求用户消费金
            // The scan payload must hold user_id, total_fee and a coupons array. On a JSON error the
            // screen says so and closes, and no balance request is sent.
            String data=getIntent().getStringExtra("data");
            System.out.println("data："+data);
            try {
                // A payload without user_id, total_fee or coupons throws here and ends in the
                // toast and finish below.
                JSONObject jsonObject = new JSONObject(data);
                user_id = jsonObject.getInt("user_id");
                String total_fee   = jsonObject.getString("total_fee");
                allCoupons = jsonObject.getJSONArray("coupons");
                // Unlike the total watcher, this shows total_fee exactly as received, without
                // truncating it.
                jifenTv.setText("用户商家积分+"+total_fee);
                // Without growing the counts first, a scan with more than 20 coupons would make
                // getView read past the end of nowTimeusetimes.
                fitTimes();
                myAdapter = new MyAdapter(HexiaoActivity.this,allCoupons);
                listView.setAdapter(myAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "二维码信息有误", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            httpImplement = new HttpImplement();
            // Fetches the user's merchant and general balances; only a "status" of "ok" updates
            // them, otherwise both stay 0.
            httpImplement.users_merchant_card_value(Constants.JWT, "merchant", user_id, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject data     = new JSONObject(response);
                        final String status = data.getString("status");
                        System.out.println("status:"+status);
                        if(status.equals("ok")){
                            official_consumer_price    = data.getDouble("official_consumer_price"); //获取用户该商家的通用消费金额
                            merchant_consumer_price    = data.getDouble("merchant_consumer_price"); //获取用户该商家的商家消费金额

                            HexiaoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The share fields start at "0.0" and calPrice then fills them
                                    // from the new balances and the current total, which is empty
                                    // in this mode until typed.
                                    shangjiaXiaofeiEt.setText("0.0");
                                    tongyongXiaofeiEt.setText("0.0");
                                    shangjiaXiaofeiTipsTv.setText("商家消费金("+merchant_consumer_price+"元)");
                                    tongyongaXiaofeiTipsTv.setText("通用消费金("+official_consumer_price+"元)");
                                    calPrice();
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

        }else{  //其他情况：从Intent获取用户编号，请求用户消费金
            // Starts with an empty list so coupons added later through onActivityResult can be
            // appended; unlike the scan mode, calPrice is not run on this response and first runs
            // when the total is typed.
            allCoupons = new JSONArray();
            user_id = getIntent().getIntExtra("user_id", 0); //获取用户编号
            httpImplement = new HttpImplement();
            httpImplement.users_merchant_card_value(Constants.JWT, "merchant", user_id, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject data     = new JSONObject(response);
                        final String status = data.getString("status");
                        System.out.println("status:"+status);
                        if(status.equals("ok")){
                            official_consumer_price    = data.getDouble("official_consumer_price"); //获取用户该商家的通用消费金额
                            merchant_consumer_price    = data.getDouble("merchant_consumer_price"); //获取用户该商家的商家消费金额

                            HexiaoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shangjiaXiaofeiEt.setText("0.0");
                                    tongyongXiaofeiEt.setText("0.0");
                                    shangjiaXiaofeiTipsTv.setText("商家消费金("+merchant_consumer_price+"元)");
                                    tongyongaXiaofeiTipsTv.setText("通用消费金("+official_consumer_price+"元)");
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

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if(v==hexiaoBtn){
            String fromActivity=getIntent().getStringExtra("fromActivity");
            if(fromActivity!=null&&(fromActivity.equals("HexiaoMingxiListActivity")||fromActivity.equals("EaseChatHexiaoPresenter"))) {
                // Each status maps to one request and, on "ok", one new status sent to the chat:
                // wait_confirm goes to confirmed, confirmed to wait_cancel, and wait_cancel to
                // canceld.
                if (order_status.equals("wait_confirm")) {
                    httpImplement = new HttpImplement();
                    httpImplement.orders_pay_confirm(Constants.JWT, order_id,"merchant", new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject data = new JSONObject(response);
                                String status = data.getString("status");
                                if(status!=null&&status.equals("ok")) {
                                    HexiaoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(HexiaoActivity.this, "核销单已确认", Toast.LENGTH_SHORT).show();
                                            // finish only marks the activity to close, so the chat
                                            // updates below still run in this same runnable.
                                            finish();

                                            try {
                                                // The chat peer comes from the order's
                                                // "huanxin_nick"; a new text message carries the
                                                // updated order JSON and an is_hexiao flag so it can
                                                // be recognised as an order message.
                                                String huanxinId = hexiaoJson.getString("huanxin_nick");
                                                hexiaoJson.put("status","confirmed");
                                                EMMessage message = EMMessage.createTxtSendMessage("核销单已确认", huanxinId);
                                                message.setAttribute("hexiaoJson", hexiaoJson.toString());
                                                message.setAttribute("is_hexiao",true);
                                                EMClient.getInstance().chatManager().sendMessage(message);

                                                // Older messages in the same conversation that carry
                                                // an order for the same order_id get their stored
                                                // copy's status rewritten, so earlier messages show
                                                // the new state.
                                                List<EMMessage> allMessages = EMClient.getInstance().chatManager().getConversation(huanxinId).getAllMessages();
                                                for(int i=0;i<allMessages.size();i++){
                                                    EMMessage message1 = allMessages.get(i);
                                                    String messageHexiaoJson = null;
                                                    try {
                                                        // A message without the hexiaoJson attribute throws
                                                        // here, is logged and is skipped by the null check
                                                        // below.
                                                        messageHexiaoJson = message1.getStringAttribute("hexiaoJson");
                                                    } catch (HyphenateException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (messageHexiaoJson!=null){
                                                        JSONObject msgHexiaoJson = new JSONObject(messageHexiaoJson);
                                                        int orderid= msgHexiaoJson.getInt("order_id");
                                                        if(hexiaoJson.getInt("order_id")==orderid){
                                                            msgHexiaoJson.put("status","confirmed");
                                                            message1.setAttribute("hexiaoJson",msgHexiaoJson.toString());
                                                            message.setAttribute("is_hexiao",true);
                                                            // updateMessage writes the changed attribute back to
                                                            // the chat library's stored copy of that message.
                                                            EMClient.getInstance().chatManager().updateMessage(message1);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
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

                } else if (order_status.equals("confirmed")) {
                    httpImplement = new HttpImplement();
                    // The same confirm-then-update-chat pattern as wait_confirm, with the cancel
                    // request and the "wait_cancel" status.
                    httpImplement.orders_cancel(Constants.JWT, order_id,"merchant", new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject data = new JSONObject(response);
                                String status = data.getString("status");
                                if(status!=null&&status.equals("ok")) {
                                    HexiaoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(HexiaoActivity.this, "核销单取消中", Toast.LENGTH_SHORT).show();
                                            finish();

                                            try {
                                                String huanxinId = hexiaoJson.getString("huanxin_nick");
                                                hexiaoJson.put("status","wait_cancel");
                                                EMMessage message = EMMessage.createTxtSendMessage("核销单取消中", huanxinId);
                                                message.setAttribute("hexiaoJson", hexiaoJson.toString());
                                                message.setAttribute("is_hexiao",true);
                                                EMClient.getInstance().chatManager().sendMessage(message);

                                                List<EMMessage> allMessages = EMClient.getInstance().chatManager().getConversation(huanxinId).getAllMessages();
                                                for(int i=0;i<allMessages.size();i++){
                                                    EMMessage message1 = allMessages.get(i);
                                                    String messageHexiaoJson = null;
                                                    try {
                                                        messageHexiaoJson = message1.getStringAttribute("hexiaoJson");
                                                    } catch (HyphenateException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (messageHexiaoJson!=null){
                                                        JSONObject msgHexiaoJson = new JSONObject(messageHexiaoJson);
                                                        int orderid= msgHexiaoJson.getInt("order_id");
                                                        if(hexiaoJson.getInt("order_id")==orderid){
                                                            msgHexiaoJson.put("status","wait_cancel");
                                                            message1.setAttribute("hexiaoJson",msgHexiaoJson.toString());
                                                            message.setAttribute("is_hexiao",true);
                                                            EMClient.getInstance().chatManager().updateMessage(message1);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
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
                } else if (order_status.equals("wait_cancel")) {
                    httpImplement = new HttpImplement();
                    // The last step of cancelling: on "ok" the order and every matching chat
                    // message are marked "canceld".
                    httpImplement.orders_cancel_confirm(Constants.JWT, order_id,"merchant", new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            try {
                                JSONObject data = new JSONObject(response);
                                String status = data.getString("status");
                                if(status!=null&&status.equals("ok")) {
                                    HexiaoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(HexiaoActivity.this, "核销单取消成功", Toast.LENGTH_SHORT).show();
                                            finish();

                                            try {
                                                String huanxinId = hexiaoJson.getString("huanxin_nick");
                                                hexiaoJson.put("status","canceld");
                                                EMMessage message = EMMessage.createTxtSendMessage("核销单取消成功", huanxinId);
                                                message.setAttribute("hexiaoJson", hexiaoJson.toString());
                                                message.setAttribute("is_hexiao",true);
                                                EMClient.getInstance().chatManager().sendMessage(message);

                                                List<EMMessage> allMessages = EMClient.getInstance().chatManager().getConversation(huanxinId).getAllMessages();
                                                for(int i=0;i<allMessages.size();i++){
                                                    EMMessage message1 = allMessages.get(i);
                                                    String messageHexiaoJson = null;
                                                    try {
                                                        messageHexiaoJson = message1.getStringAttribute("hexiaoJson");
                                                    } catch (HyphenateException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (messageHexiaoJson!=null){
                                                        JSONObject msgHexiaoJson = new JSONObject(messageHexiaoJson);
                                                        int orderid= msgHexiaoJson.getInt("order_id");
                                                        if(hexiaoJson.getInt("order_id")==orderid){
                                                            msgHexiaoJson.put("status","canceld");
                                                            message1.setAttribute("hexiaoJson",msgHexiaoJson.toString());
                                                            message.setAttribute("is_hexiao",true);
                                                            EMClient.getInstance().chatManager().updateMessage(message1);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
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
                } else if (order_status.equals("canceld")) {

                }
            }else {
                // A new order needs a typed total, and canHexiao must still be true, meaning no
                // listed coupon's threshold exceeds it.
                if (xiaofeiEt.getText().toString().equals("")){
                    Toast.makeText(this, "请先输入消费总额", Toast.LENGTH_SHORT).show();
                }else {
                    if (canHexiao) {
                        // The total is sent twice: truncated to an int ("99.9" becomes 99) and as
                        // a float (99.9).
                        int consumerCost = (int) Double.parseDouble(xiaofeiEt.getText().toString());
                        float total_fee = Float.parseFloat(xiaofeiEt.getText().toString());
                        // The cash amount is read back from the text calPrice wrote, so it matches
                        // what is on screen.
                        float pay_fee = Float.parseFloat(shijiPayTv.getText().toString());
                        System.out.println("shangjiaXiaofei1:"+shangjiaXiaofei);
                        float shangjiaXiaofei1 = (float) shangjiaXiaofei;
                        System.out.println("shangjiaXiaofei:"+shangjiaXiaofei);
                        System.out.println("merchant_consumer_price:"+shangjiaXiaofei1);
                        float tongyongXiaofei1 = (float) tongyongXiaofei;

                        // Coupons are split by which id key they carry, each with its count from
                        // nowTimeusetimes at the same index; purchase_id is checked first, and a
                        // coupon with neither key is left out of the request.
                        final JSONArray couponUpload4CardList=new JSONArray();//带purchase_id的卡券
                        final JSONArray couponUpload4JifenList=new JSONArray();//带pcoupon_id的卡券
                        for (int i = 0; i < allCoupons.length(); i++) {
                            try {
                                JSONObject item = allCoupons.getJSONObject(i);
                                if(item.has("purchase_id")) {
                                    JSONObject object = new JSONObject();
                                    object.put("id", item.getInt("purchase_id"));
                                    object.put("type_id", item.getInt("type_id"));
                                    object.put("used_times", nowTimeusetimes[i]);
                                    couponUpload4CardList.put(object);
                                }else if(item.has("pcoupon_id")){
                                    JSONObject object = new JSONObject();
                                    object.put("id", item.getInt("pcoupon_id"));
                                    object.put("type_id", item.getInt("type_id"));
                                    object.put("used_times", nowTimeusetimes[i]);
                                    couponUpload4JifenList.put(object);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("couponUpload4CardList:"+couponUpload4CardList.toString());
                        System.out.println("couponUpload4JifenList:"+couponUpload4JifenList.toString());
                        // The non-cancellable dialog blocks further taps while the order is
                        // posted; both callbacks dismiss it.
                        final LoadingDialog dialog = new LoadingDialog.Builder(HexiaoActivity.this)
                                .setMessage("核销中...")
                                .setCancelable(false)
                                .create();
                        dialog.show();
                        httpImplement = new HttpImplement();
                        httpImplement.orders_pay(Constants.JWT,"merchant",user_id,consumerCost,total_fee,pay_fee,shangjiaXiaofei1,tongyongXiaofei1,couponUpload4CardList,couponUpload4JifenList, new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                dialog.dismiss();
                                try {
                                    final JSONObject responseJson = new JSONObject(response);
                                    final String status = responseJson.getString("status");
                                    final String message = responseJson.getString("message");
                                    if (status != null && status.equals("ok")) {
                                        // The new order's id from the response, with the user id,
                                        // is passed to HexiaoSuccessActivity, and this screen
                                        // closes.
                                        final int orderid = responseJson.getInt("orderid");
                                        HexiaoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("responseJsonresponseJson:"+String.valueOf(responseJson));
                                                Toast.makeText(HexiaoActivity.this, "核销成功", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(HexiaoActivity.this, HexiaoSuccessActivity.class);
                                                intent.putExtra("fromActivity", "HexiaoActivity");
                                                intent.putExtra("orderid", orderid);
                                                intent.putExtra("user_id", user_id);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    } else {
                                        // Any status other than "ok" shows the server's "message"
                                        // text and leaves the screen open for another try.
                                        HexiaoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(HexiaoActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                // A failed network call shows a retry toast and keeps the entered
                                // data.
                                dialog.dismiss();
                                HexiaoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HexiaoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(this, "请先检查优惠券列表是否都符合门槛", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if(v==jixuAdd){
            // More coupons can only be added once a total exists, and only while the current
            // coupon value does not already exceed it.
            if(xiaofeiEt.getText().toString().length()==0){
                Toast.makeText(this, "请先输入消费总额", Toast.LENGTH_SHORT).show();
            }else{
                double xiaofeiZonge = Double.parseDouble(xiaofeiEt.getText().toString());
                double fuliquanZonge    = 0;
                // This is the same coupon-value sum as calPrice. Example: total 50 with 2 tickets
                // of 30.0 gives 60 and shows the toast instead of opening the list.
                for (int i = 0; i < allCoupons.length(); i++) {
                    try {
                        JSONObject item = allCoupons.getJSONObject(i);
                        int used_times = item.getInt("used_times");//已经使用了几张
                        int item_times = item.getInt("item_times");//总共有几张
                        double item_value       = item.getDouble("item_value");//面值
                        int type_id       = item.getInt("type_id");//卡券类型
                        fuliquanZonge += item_value * nowTimeusetimes[i];
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(fuliquanZonge>xiaofeiZonge) {
                    Toast.makeText(this, "券总价值已超过消费总额，请确认使用。", Toast.LENGTH_SHORT).show();
                }else{
                    // The picker gets the user, the current coupons as JSON and the total, and
                    // returns one chosen coupon under request code 100.
                    Intent intent = new Intent(HexiaoActivity.this, ShangjiaFuliquanListActivity.class);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("coupons", allCoupons.toString());
                    intent.putExtra("xiaofeiZonge", xiaofeiZonge);
                    intent.putExtra("fromActivity", "HexiaoActivity");
                    startActivityForResult(intent, 100);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen coupon is appended, given a one-ticket count slot by fitTimes, and the list and
        // split are rebuilt so its threshold and value take effect.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("coupon");
            try {
                JSONObject jObject = new JSONObject(content);
                allCoupons.put(jObject);
                fitTimes();

                myAdapter = new MyAdapter(HexiaoActivity.this,allCoupons);
                listView.setAdapter(myAdapter);

                calPrice();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapts the given coupon array to rows; it holds the same JSONArray object it is given, so
     * removals and appends on allCoupons show up after a redraw or rebuild.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context ctx;
        private JSONArray coupons;

        public MyAdapter(Context context, JSONArray coupons) {
            this.ctx=context;
            this.coupons=coupons;
            this.mInflater=LayoutInflater.from(context);
            // Every new adapter resets the redeem flag to true, and getView then clears it for any
            // row whose threshold exceeds the total, as calPrice does for every listed coupon,
            // drawn or not. This is why the adapter is rebuilt, and calPrice run, whenever the
            // total or the coupon list changes.
            canHexiao=true;
        }

        @Override
        public int getCount() {
            return coupons.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the coupon's JSONObject, which the item-click listener casts back; a bad
                // index is logged and null is returned.
                return coupons.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, matching how nowTimeusetimes is indexed.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Inflates a row and caches its views in a ViewHolder only when there is no recycled
            // view to reuse.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_fuliquan_hexiao, null);
                holder=new ViewHolder();
                holder.priceTv=(TextView)view.findViewById(R.id.price);
                holder.nameTv=(TextView)view.findViewById(R.id.name);
                holder.sub_nameTv=(TextView)view.findViewById(R.id.sub_nameTv);
                holder.menkanTv=(TextView)view.findViewById(R.id.menkan);
                holder.youxiaoqiTv=(TextView)view.findViewById(R.id.youxiaoqi);
                holder.unuseTimeEt=(TextView)view.findViewById(R.id.unuseTimeEt);
                holder.item_valueTv=(TextView) view.findViewById(R.id.item_valueTv);
                holder.tipsTv=(TextView)view.findViewById(R.id.tipsTv);
                holder.moneyTV=(TextView)view.findViewById(R.id.moneyTV);
                view.setTag(holder);
            } else {
                holder=(ViewHolder) view.getTag();
            }
            try {
                // A row whose coupon lacks any of these keys throws here, so its texts keep
                // whatever the inflated or recycled view already showed.
                final JSONObject showObj = coupons.getJSONObject(i);
                final String item_name     = showObj.getString("name");
                final String sub_name      = showObj.getString("sub_name");
                final int type_id       = showObj.getInt("type_id");//卡券类型
                final int available_time= showObj.getInt("available_time");//有效期天数
                final int available_trigger=showObj.getInt("available_trigger");//门槛
                final int used_times    = showObj.getInt("used_times");//已经使用了几张
                final int item_times    = showObj.getInt("item_times");//总共有几张
                final double item_value       = showObj.getDouble("item_value");//面值
                String buy_at   = showObj.getString("buy_at");//购买时间

                final String fromActivity=getIntent().getStringExtra("fromActivity");
                // In the order-review mode each row view is disabled, matching the disabled
                // inputs.
                if (fromActivity!=null && (fromActivity.equals("HexiaoMingxiListActivity") || fromActivity.equals("EaseChatHexiaoPresenter"))) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                }

                // Rows from a stored order show their recorded pay_times; other rows show the
                // count chosen on this screen.
                if(showObj.has("pay_times")) {
                    final int pay_times = showObj.getInt("pay_times");//获取当前视图，需要使用的张数(只有核销的明细才会有)
                    holder.unuseTimeEt.setText(pay_times+"");
                }else{
                    holder.unuseTimeEt.setText(nowTimeusetimes[i]+"");
                }

                // The row's value is parsed back from the count just written: 3 tickets of 10.0
                // show 30.0.
                double price =Integer.parseInt(holder.unuseTimeEt.getText().toString()) *item_value;//通过卡券张数和面值，获取卡券价值

                // An empty or invalid total counts as 0, so any positive threshold shows the
                // warning.
                double consumerCost = 0;//消费总计
                try {
                    consumerCost = Double.parseDouble(xiaofeiEt.getText().toString());
                } catch (NumberFormatException e) {
                }
                // A threshold above the total shows the row's tip and clears canHexiao; a row
                // within the threshold leaves it as it was, so one failing row is enough to block
                // submission.
                if (available_trigger> consumerCost) { //若门槛大于消费总金额，给出提示
                    holder.tipsTv.setVisibility(View.VISIBLE);
                    canHexiao=false&canHexiao;

                } else {
                    holder.tipsTv.setVisibility(View.GONE);
                    canHexiao=canHexiao&true;
                }

                holder.nameTv.setText(item_name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText(price+"");
                holder.youxiaoqiTv.setText("有效期"+available_time+"天");
                // A threshold of 0 is labelled as having no threshold rather than as "0 yuan".
                if(available_trigger==0){
                    holder.menkanTv.setText("无门槛");
                }else {
                    holder.menkanTv.setText("满" + available_trigger + "元可用");
                }

                // The hint shows remaining tickets, item_times minus used_times.
                holder.unuseTimeEt.setHint("剩余"+(item_times-used_times)+"     ");
                holder.item_valueTv.setText("张     x    "+item_value+" 元");

                // Expiry is buy_at plus available_time days; Calendar is lenient by default, so
                // day 28 plus 10 days rolls into the next month.
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // If buy_at is not in yyyy-MM-dd form, the parse fails and the validity text
                    // keeps the day count set above.
                    Date date = dfs.parse(buy_at);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int dayNum = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, dayNum + available_time);
                    Date getDate = calendar.getTime();//有效期截止日期
                    String validityDate              = dfs.format(getDate);
                    holder.youxiaoqiTv.setText("有效期:"+buy_at+"  --  "+validityDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                holder.menkanTv.setTextColor(0xfffaca00);
                holder.priceTv.setTextColor(0xfffaca00);
                holder.moneyTV.setTextColor(0xfffaca00);

                // Keeps a typed count between 1 and item_times; setting the clamped text fires
                // this watcher again, but that value is in range, so it changes nothing further.
                holder.unuseTimeEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(!s.toString().isEmpty()) {
                            int now_used_times = Integer.parseInt(s.toString());
                            if(now_used_times<=0){
                                holder.unuseTimeEt.setText("1");
                            }else if(now_used_times>item_times){
                                holder.unuseTimeEt.setText(item_times+"");
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s)  {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the row's views in the tag, so a recycled row skips the findViewById lookups.
         */
        class ViewHolder{
            public TextView nameTv,sub_nameTv;
            private TextView priceTv;
            public TextView youxiaoqiTv;
            private TextView menkanTv;
            private TextView unuseTimeEt;
            private TextView item_valueTv;
            private TextView tipsTv;
            private TextView moneyTV;
        }
    }
}
