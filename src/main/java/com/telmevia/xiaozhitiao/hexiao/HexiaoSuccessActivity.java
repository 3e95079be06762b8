/*
 * Shows the outcome of a completed order to the merchant and relays that outcome to the paying
 * user over Tencent IM. When launched with fromActivity "HexiaoActivity", initData fires a request
 * linking the merchant to the user and fetches the order's payment record. It then adds merchant
 * fields to the record and sends it as a custom message to the user's chat id. Finally it fills
 * the summary text views and a coupon list. huanxin_nick and user_name are written by that
 * response callback and read later by the confirm button, which opens a one-to-one chat with the
 * same user.
 */
package com.telmevia.xiaozhitiao.hexiao;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MyApplication;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;
import com.telmevia.xiaozhitiao.tengxunim.helper.CustomMessage;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the back and confirm buttons, which onClick tells apart by
 * reference.
 */
public class HexiaoSuccessActivity extends AppCompatActivity implements View.OnClickListener{

    private Button confirmBtn, backBtn;
    private String fromActivity;
    private HttpImplement httpImplement;
    private String huanxin_nick;
    private ListView listView;
    private TextView jifenTv, xiaofeizongeTv, xiaofeijinTv, shijiPayTv, timeTv;

    /**
     * Row index of the coupon whose description area was last tapped; -1 means none yet.
     */
    private int selectPosition = -1;

    /**
     * Display name from the payment record, used as the chat title when the confirm button opens
     * the conversation.
     */
    String user_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar and action bar are both removed so only the layout's own header and back
        // button show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hexiao_success);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        // Views must be bound before initData, because its response callback writes straight into
        // them.
        initView();
        initData();
    }

    private void initView() {

        confirmBtn = findViewById(R.id.confirmBtn);
        backBtn = findViewById(R.id.back);
        listView = findViewById(R.id.listView);

        jifenTv = findViewById(R.id.jifenTv);
        xiaofeizongeTv = findViewById(R.id.xiaofeizongeTv);
        xiaofeijinTv = findViewById(R.id.xiaofeijinTv);
        shijiPayTv = findViewById(R.id.shijiPayTv);
        timeTv = findViewById(R.id.timeTv);

        backBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    private void initData() {
        // Only a launch from "HexiaoActivity" loads anything; a null or other value leaves the
        // screen as the layout defines it.
        fromActivity = getIntent().getStringExtra("fromActivity");

        if (fromActivity != null){
            if (fromActivity.equals("HexiaoActivity")){

                // A missing extra yields 0, which is still sent to the server.
                int user_id = getIntent().getIntExtra("user_id", 0);
                httpImplement =  new HttpImplement();
                // Its response is not used; only the side effect on the server matters here.
                httpImplement.merchants_add_relative_user(Constants.JWT, user_id, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {

                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });

                // A fresh instance replaces the first, so the field ends up holding the one used
                // for the record request.
                httpImplement = new HttpImplement();
                int orderid = getIntent().getIntExtra("orderid", 0);
                httpImplement.orders_pay_record_detail(Constants.JWT, orderid, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // Merchant name and id from the stored shop JSON are added so the
                            // recipient's message shows which store handled the order.
                            jsonResponse.put("merchant_name", Constants.DIANPU_JSON.getString("name"));
                            jsonResponse.put("merchant_id", Constants.DIANPU_JSON.getInt("id"));
                            // getString throws if "status" is absent, which skips straight to the
                            // catch; only "ok" goes on to message and display.
                            String status = jsonResponse.getString("status");
                            System.out.println("status:" + status);
                            if (status.equals("ok")) {
                                // The server's "ok" is replaced so the message the user receives
                                // carries the state "wait_confirm".
                                jsonResponse.put("status", "wait_confirm");
                                huanxin_nick = jsonResponse.getString("huanxin_nick");
                                user_name = jsonResponse.getString("user_name");
                                System.out.println("jsonResponse11:" +jsonResponse);

                                // The custom message wraps the enriched record under type
                                // "hexiao"; Gson turns the wrapper into JSON, whose bytes become
                                // the message payload.
                                CustomMessage customMessage = new CustomMessage();
                                customMessage.setType("hexiao");
                                customMessage.setContent(jsonResponse);
                                V2TIMMessage message = V2TIMManager.getMessageManager()
                                        .createCustomMessage(new Gson().toJson(customMessage).getBytes());
                                // Sent one-to-one to huanxin_nick (group id null), default
                                // priority, not limited to online users, with no offline push
                                // info; the callbacks are empty, so a send failure leaves no
                                // trace.
                                V2TIMManager.getMessageManager().sendMessage(message, huanxin_nick, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                                    @Override
                                    public void onError(int code, String desc) {
                                    }

                                    @Override
                                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                                    }

                                    @Override
                                    public void onProgress(int i) {
                                    }
                                });

                                // The value is discarded, but the call still throws if "order_id"
                                // is missing or not numeric, which aborts the view update below.
                                jsonResponse.getInt("order_id");
                                String total_fee = jsonResponse.getString("total_fee");
                                String consumer_price = jsonResponse.getString("consumer_price");
                                String pay_fee = jsonResponse.getString("pay_fee");
                                String pay_time = jsonResponse.getString("pay_time");


                                JSONArray couponArray = jsonResponse.getJSONArray("coupons");

                                // View changes are posted to the main thread, whichever thread
                                // delivers the network callback.
                                HexiaoSuccessActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // total_fee is shown twice, as earned points and as total
                                        // spend; e.g. "58.00" gives "+58.00积分".
                                        jifenTv.setText("+" + total_fee + "积分");
                                        xiaofeizongeTv.setText("消费总额:         " + total_fee);
                                        xiaofeijinTv.setText("消费金:             " + consumer_price);
                                        shijiPayTv.setText("实付金额:         " + pay_fee);
                                        timeTv.setText("核销时间:         " + pay_time);

                                        // The adapter gets the raw coupon array; each row reads
                                        // its own object lazily in getView.
                                        listView.setAdapter(new MyAdapter(HexiaoSuccessActivity.this, couponArray));
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            // Any missing key ends processing here, so the text views keep their
                            // layout defaults.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });

            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == backBtn){
            finish();
        }else if (v == confirmBtn){
            // Built from the fields the record response set; the type is fixed to one-to-one.
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setId(huanxin_nick);
            conversationInfo.setType(V2TIMConversation.V2TIM_C2C);
            conversationInfo.setTitle(user_name);
            startChatActivity(conversationInfo);
        }
    }
    /**
     * 开始聊天界面
     */
    private void startChatActivity(ConversationInfo conversationInfo) {
        System.out.println("conversationInfo:" + conversationInfo.getId() + "   " + conversationInfo.getTitle() + "   " + conversationInfo.isGroup());
        ChatInfo chatInfo = new ChatInfo();
        // 2 = 群聊, 1 = 单聊
        chatInfo.setType(conversationInfo.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added: an
        // activity launched from a non-Activity context needs it.
        Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
        intent.putExtra(Constants.CHAT_INFO, chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
    }

    /**
     * Lists the order's coupons, one JSON object per row, binding name, value, counts, threshold,
     * validity and category label.
     */
    public class MyAdapter extends BaseAdapter {

        private JSONArray couponArray;
        private Context ctx;
        private LayoutInflater mInflater;


        public MyAdapter(Context context, JSONArray couponArray) {
            ctx = context;
            this.couponArray = couponArray;
            mInflater = LayoutInflater.from(ctx);
        }

        /**
         * Caches each row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView shuomingTv, timesTv, allPricesTv, sub_nameTv, priceTv, menkanTv, youxiaoqiTv, leibieTv, chongzhiBtn;
            public TextView nameTv;
            public LinearLayout shuomingLay;
            public TextView number;
            public ImageView statusImg;
        }

        @Override
        public int getCount() {
            return couponArray.length();
        }

        @Override
        public Object getItem(int i) {
            try {
                return couponArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, since the JSON rows carry no stable id used here.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {

            ViewHolder holder = null;

            // A fresh row is inflated only when no recycled view is offered; otherwise its cached
            // holder is reused.
            if (view == null) {

                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_fuliquan_2, null);

                holder.shuomingTv = (TextView) view.findViewById(R.id.shuomingTv);
                holder.shuomingLay =  view.findViewById(R.id.shuomingLay);
                holder.priceTv = (TextView) view.findViewById(R.id.price);
                holder.nameTv = (TextView) view.findViewById(R.id.name);
                holder.menkanTv = (TextView) view.findViewById(R.id.menkan);
                holder.youxiaoqiTv = (TextView) view.findViewById(R.id.youxiaoqi);
                holder.leibieTv = (TextView) view.findViewById(R.id.leibieTv);

                holder.statusImg =  view.findViewById(R.id.statusImg);
                holder.chongzhiBtn = (TextView) view.findViewById(R.id.chongzhiBtn);
                holder.timesTv = (TextView) view.findViewById(R.id.timesTv);
                holder.allPricesTv = (TextView) view.findViewById(R.id.allPricesTv);
                holder.sub_nameTv = (TextView) view.findViewById(R.id.sub_nameTv);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }


            try {
                JSONObject jsonObject = couponArray.getJSONObject(position);
                String name = jsonObject.getString("name");
                String sub_name = jsonObject.getString("sub_name");
                int available_time = jsonObject.getInt("available_time");
                int available_trigger = jsonObject.getInt("available_trigger");
                String description = jsonObject.getString("description");
                // item_value arrives as a string and is parsed to a float.
                float item_value = Float.parseFloat(jsonObject.getString("item_value"));
                int item_times = jsonObject.getInt("item_times");
                int pay_times = jsonObject.getInt("pay_times");
                int type_id = jsonObject.getInt("type_id");

                // Face value times item count, e.g. 3 × 20.0 = 60.0 shown as "￥60.0"; the unit
                // value set further down then replaces this text in the same view.
                float allPrices = item_times * item_value;
                String leibie = "";
                // type_id 1 to 10 map to labels A to J; any other value leaves the label empty.
                if (type_id == 1) {
                    leibie = "【A类】使用说明";
                } else if (type_id == 2) {
                    leibie = "【B类】使用说明";
                } else if (type_id == 3) {
                    leibie = "【C类】使用说明";
                } else if (type_id == 4) {
                    leibie = "【D类】使用说明";
                } else if (type_id == 5) {
                    leibie = "【E类】使用说明";
                } else if (type_id == 6) {
                    leibie = "【F类】使用说明";
                } else if (type_id == 7) {
                    leibie = "【G类】使用说明";
                } else if (type_id == 8) {
                    leibie = "【H类】使用说明";
                } else if (type_id == 9) {
                    leibie = "【I类】使用说明";
                } else if (type_id == 10) {
                    leibie = "【J类】使用说明";
                }

                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText("￥" + allPrices);
                holder.leibieTv.setText(leibie);

                // The cast drops the fraction, so 19.9 shows as "19".
                holder.priceTv.setText("" + (int) item_value);
                holder.timesTv.setText(pay_times + "张");
                // Total for the coupons actually paid, e.g. 20.0 × 3 pay_times gives "￥60".
                holder.allPricesTv.setText("￥" + (int)(item_value * pay_times));

                holder.youxiaoqiTv.setText("有效期" + available_time + "天");
                // A trigger of 0 means no minimum spend; otherwise e.g. 50 reads "满50元可用".
                if (available_trigger == 0) {
                    holder.menkanTv.setText("无门槛");
                } else {
                    holder.menkanTv.setText("满" + available_trigger + "元可用");
                }
                // Guarded because the inflated layout may lack this view.
                if (holder.shuomingTv != null) holder.shuomingTv.setText(description);

                // Status badge and top-up button are hidden for every row on this screen.
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);
            } catch (JSONException e) {
                // On a bad row the views may keep text from the row they were recycled from.
                e.printStackTrace();
            }
            // The listener is reattached on every bind so it captures this row's position; a tap
            // records it and sets a new adapter over the same array, which redraws every row.
            holder.shuomingLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = position;
                    MyAdapter adapter = new MyAdapter(HexiaoSuccessActivity.this, couponArray);
                    listView.setAdapter(adapter);
                }
            });
            return view;
        }
    }
}
