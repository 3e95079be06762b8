/*
 * Shows one customer's details, identified by the "user_id" intent extra and scoped to the
 * logged-in account. initData first fills the screen from a cached JSON reply, showing a loading
 * dialog only when none is cached, and then requests fresh details. A successful reply is cached
 * and passed to initUserDetailByJson, which fills the header, the statistics, the follow button
 * and the list of membership cards. The followed flag set there decides whether a tap on the
 * follow button sends a follow or an unfollow request; the flag flips only when that request
 * reports status "ok". Other taps open a card's details, HexiaoActivity, a one-to-one chat
 * resolved through the server, or ShangjiaFuliquanListActivity for this customer.
 */
package com.telmevia.xiaozhitiao.kehu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.constants.Sp_infoUtil;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.main.MyApplication;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaFuliquanListActivity;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;
import com.telmevia.xiaozhitiao.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KehuXiangqingActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    private ImageView logoImg;
    private TextView jifenTv;
    private Button guanzhuBtn;
    private TextView userNameTv;
    private TextView qianmingTv;
    private ImageView imageview_ll;
    private TextView hexiaoZongTv;
    private TextView shangjiaXiaofeijinTv;
    private TextView tongyongXiaofeijinTv;
    private TextView hexiaoCishuTv;
    private TextView daiHexiaoTv;
    private ListView listView;
    private TextView maiDanTv;
    private LinearLayout kefuLay;
    private LinearLayout daiHexiaoLay;

    private HttpImplement httpImplement;
    /**
     * Customer id from the intent, 0 when missing; every request and cache key on this screen uses
     * it.
     */
    private int user_id;
    /**
     * Mirrors the server's follow state. It is set from each loaded detail and after each
     * successful follow or unfollow. It stays false until the first detail loads, so an early tap
     * sends a follow request.
     */
    private boolean followed;
    /**
     * Taken from the "name" field of the last detail whose status was ok. It titles the chat
     * opened from kefuLay and stays null until a detail has loaded.
     */
    private String user_name;
    LoadingDialog userDetailDialog;
    /**
     * Last parsed detail, from cache or network; initData uses a null value here to decide whether
     * the loading dialog is needed.
     */
    JSONObject userDetailJson = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and the action bar is also hidden
        // below in case the AppCompat theme still supplies one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kehu_xiangqing);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // initView must run first, because initData may call initUserDetailByJson at once from the
        // cache, and that writes to the views and dismisses the dialog built in initView.
        initView();
        initData();
    }

    private void initView() {
        // Not cancelable, and only shown when there is no cached detail. initUserDetailByJson
        // dismisses it, and so does a failed request.
        userDetailDialog = new LoadingDialog.Builder(this)
                .setMessage("刷新中...")
                .setCancelable(false)
                .create();
        backBtn = (Button) findViewById(R.id.back);
        daiHexiaoLay = (LinearLayout) findViewById(R.id.daiHexiaoLay);
        logoImg = (ImageView) findViewById(R.id.logo);
        jifenTv = (TextView) findViewById(R.id.jifenTv);
        guanzhuBtn = (Button) findViewById(R.id.guanzhuBtn);
        userNameTv = (TextView) findViewById(R.id.userNameTv);
        qianmingTv = (TextView) findViewById(R.id.qianmingTv);
        imageview_ll = (ImageView) findViewById(R.id.imageview_ll);
        hexiaoZongTv = (TextView) findViewById(R.id.hexiaoZongTv);
        shangjiaXiaofeijinTv = (TextView) findViewById(R.id.shangjiaXiaofeijinTv);
        tongyongXiaofeijinTv = (TextView) findViewById(R.id.tongyongXiaofeijinTv);
        hexiaoCishuTv = (TextView) findViewById(R.id.hexiaoCishuTv);
        daiHexiaoTv = (TextView) findViewById(R.id.daiHexiaoTv);
        listView = (ListView) findViewById(R.id.listView);
        maiDanTv = (TextView) findViewById(R.id.maiDanTv);
        kefuLay = (LinearLayout) findViewById(R.id.kefuLay);

        backBtn.setOnClickListener(this);
        guanzhuBtn.setOnClickListener(this);
        maiDanTv.setOnClickListener(this);
        kefuLay.setOnClickListener(this);
        daiHexiaoLay.setOnClickListener(this);

        // Each row's item is the card JSONObject returned by MyAdapter.getItem. Its "id" is passed
        // as a string to KaXiangqingActivity, together with this screen's name as "fromActivity".
        // For a card without an id, the error is printed and nothing opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject card_i = (JSONObject)parent.getAdapter().getItem(position);
                    String cardId = card_i.getString("id");

                    Intent intent = new Intent(KehuXiangqingActivity.this, KaXiangqingActivity.class);
					intent.putExtra("fromActivity", "KehuXiangqingActivity");
                    intent.putExtra("cardId", cardId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initData() {
        httpImplement = new HttpImplement();
        user_id = getIntent().getIntExtra("user_id", 0);

        // The key joins the detail prefix, the logged-in user's id and the customer id, so each
        // account caches each customer separately. A cached string that is not valid JSON leaves
        // userDetailJson null, and the dialog is then shown.
        String str_key = Sp_infoUtil.MERCHANT_DETAIL + UserInfo.getInstance().getUserId() + user_id;
        String jsonStr = Sp_infoUtil.getContent(str_key);
        if (jsonStr != null) {
            try {
                userDetailJson = new JSONObject(jsonStr);
                initUserDetailByJson(userDetailJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shown only when nothing was loaded from cache. A reply or a failed request dismisses it.
        if(userDetailJson==null){
            userDetailDialog.show();
        }

        // The id is sent as a string. Both outcomes are posted to the UI thread, so the handlers
        // work on whatever thread the callback uses.
        httpImplement.merchants_user_info(Constants.JWT, user_id + "", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The whole reply is cached before its status is checked, so a non-ok
                            // reply also replaces the cached detail; initUserDetailByJson then
                            // dismisses the dialog and shows nothing from it. If the reply is not
                            // JSON, the cache and the screen stay as they were and the dialog
                            // stays shown.
                            userDetailJson = new JSONObject(response);
                            String str_key = Sp_infoUtil.MERCHANT_DETAIL + UserInfo.getInstance().getUserId() + user_id;
                            Sp_infoUtil.setContent(str_key, userDetailJson.toString());
                            initUserDetailByJson(userDetailJson);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userDetailDialog.dismiss();
                        Toast.makeText(KehuXiangqingActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread from initData and from the reply runnable, so the follow-button
     * updates below run directly. The dialog is dismissed first, whatever the reply holds. A
     * missing or mistyped field throws JSONException, which is printed and stops the update, while
     * fields read before it keep their new values. For example, a reply with status ok but no
     * "profile" sets user_name and then throws, so neither the follow button nor the views change.
     */
    private void initUserDetailByJson(JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDetailDialog.dismiss();
            }
        });
        try {
            String status = jsonObject.getString("status");
            if (status != null && status.equals("ok")) {
                user_name = jsonObject.getString("name");
                final int user_points = jsonObject.getInt("user_points");
                final double total_used_price = jsonObject.getDouble("total_used_price");
                final int total_used_times = jsonObject.getInt("total_used_times");
                final double merchant_consumer_price = jsonObject.getDouble("merchant_consumer_price");
                final double general_consumer_price = jsonObject.getDouble("general_consumer_price");
                final int unused_coupons = jsonObject.getInt("unused_coupons");
                final String name = jsonObject.getString("name");
                final String avatar = jsonObject.getString("avatar");
                final String profile = jsonObject.getString("profile");

                followed = jsonObject.getBoolean("followed");
                if (followed) {
                    guanzhuBtn.setText("已关注");
                    guanzhuBtn.setTextColor(Color.WHITE);
                    guanzhuBtn.setBackgroundResource(R.drawable.btn_yiguanzhu_n);
                } else {
                    guanzhuBtn.setText("+ 关注");
                    guanzhuBtn.setTextColor(Color.rgb(0x23, 0x21, 0x22));
                    guanzhuBtn.setBackgroundResource(R.drawable.btn_guanzhu_n);
                }
                // A detail without this array throws here, after the follow button was already
                // updated, so the other views keep their old content.
                final JSONArray cards = jsonObject.getJSONArray("membership_cards");

                //更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the screen was closed has nothing to fill.
                        if (isDestroyed()) {
                            return;
                        }
                        Glide.with(KehuXiangqingActivity.this).load(avatar).into(logoImg);
                        userNameTv.setText(name);
                        qianmingTv.setText(profile);
                        // Numbers use Java's default string form: a double of 12 shows as "12.0"
                        // and 12.5 as "12.5".
                        jifenTv.setText(user_points + " 积分");
                        hexiaoZongTv.setText(total_used_price+"");
                        shangjiaXiaofeijinTv.setText(merchant_consumer_price+"");
                        tongyongXiaofeijinTv.setText(general_consumer_price+"");
                        hexiaoCishuTv.setText(total_used_times+"");
                        daiHexiaoTv.setText(unused_coupons+"");

                        // A new adapter is set on every load, so the list shows only the cards of
                        // the latest detail.
                        MyAdapter myAdapter = new MyAdapter(KehuXiangqingActivity.this,
                                cards);
                        listView.setAdapter(myAdapter);
                    };
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the action by comparing the tapped view with the stored fields; any other view is
     * ignored.
     */
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == guanzhuBtn) {
            // Failed requests and unparsable replies are ignored, so both the button and followed
            // keep their old values.
            if (followed) {
                httpImplement.attention_cancel(Constants.JWT, user_id+"", "user", "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status!=null&&status.equals("ok")){
                                // Changed on the callback thread before the button update is
                                // posted to the UI thread.
                                followed = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        guanzhuBtn.setText("+ 关注");
                                        guanzhuBtn.setTextColor(Color.rgb(0x23, 0x21, 0x22));
                                        guanzhuBtn.setBackgroundResource(R.drawable.btn_guanzhu_n);
                                    }
                                });
                            }
                        }catch (Exception e){
                        }
                    }
                    @Override
                    public void failed(Call call, IOException e) {
                    }
                });
            } else {
                httpImplement.attention(Constants.JWT, user_id+"", "user", "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status!=null&&status.equals("ok")){
                                followed = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        guanzhuBtn.setText("已关注");
                                        guanzhuBtn.setTextColor(Color.WHITE);
                                        guanzhuBtn.setBackgroundResource(R.drawable.btn_yiguanzhu_n);
                                    }
                                });
                            }
                        }catch (Exception e){
                        }
                    }
                    @Override
                    public void failed(Call call, IOException e) {
                    }
                });
            }
        } else if (v == maiDanTv) {
            // Passes the customer id as an int extra.
            Intent intent = new Intent(KehuXiangqingActivity.this, HexiaoActivity.class);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        } else if (v == kefuLay) {
            String fromActivity = getIntent().getStringExtra("fromActivity");
            // Asks the server for the customer's chat id. Only on status "ok" is a C2C chat opened
            // with that id and titled with user_name; every failure is dropped silently.
            httpImplement.merchants_huanxin(Constants.JWT, "user", user_id+"", new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if(status!=null&&status.equals("ok")){
                            final String huanxin = jsonObject.getString("huanxin");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatInfo chatInfo = new ChatInfo();
                                    chatInfo.setType(V2TIMConversation.V2TIM_C2C);
                                    chatInfo.setId(huanxin);
                                    chatInfo.setChatName(user_name);
                                    // Started from the application context, so
                                    // FLAG_ACTIVITY_NEW_TASK is added.
                                    Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
                                    intent.putExtra(Constants.CHAT_INFO, chatInfo);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApplication.instance().startActivity(intent);
                                }
                            });
                        }
                    }catch (Exception e){
                    }
                }
                @Override
                public void failed(Call call, IOException e) {
                }
            });
        } else if(v == daiHexiaoLay){
            // The logo comes from the shared DIANPU_JSON object; if that object has no "logo"
            // field, the extra is sent as null.
            String logo = null;
            try {
                logo = Constants.DIANPU_JSON.getString("logo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(KehuXiangqingActivity.this, ShangjiaFuliquanListActivity.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("merchant_logo", logo);
			intent.putExtra("fromActivity", "ShangjiaXiangqingActivity");
			startActivity(intent);
        }
    }

    /**
     * Wraps the cards array. getItem returns the card JSONObject, or null when the entry is not an
     * object, and an item's id is its position.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mInflater;
        private JSONArray cards;

        public MyAdapter(Context context, JSONArray cards) {
            this.ctx = context;
            this.cards = cards;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            System.out.println("cards.length():" + cards.length());
            return cards.length();
        }

        public Object getItem(int position) {
            try {
                return cards.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds each row from the card at position, inflating a new row and holder on every call
         * without reading convertView. A card missing any field prints the error, and the row
         * keeps whatever was set before the failing read.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_kapianyunyin_list2, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.kayuTv =((TextView) view.findViewById(R.id.kayuTv));
            viewHolder.logoImg =((ImageView) view.findViewById(R.id.logoImg));
            viewHolder.shangjiaNameTv =((TextView) view.findViewById(R.id.shangjiaNameTv));
            viewHolder.kaNameTv =((TextView) view.findViewById(R.id.kaNameTv));
            viewHolder.desImg =((ImageView) view.findViewById(R.id.desImg));
            view.setTag(viewHolder);

            try {
                JSONObject card_i = cards.getJSONObject(position);
                String face = card_i.getString("face");
                String comment = card_i.getString("comment");
                String merchant_logo = card_i.getString("merchant_logo");
                String name = card_i.getString("name");
                // The comment is wrapped in quote marks: a comment of abc shows as "abc".
                viewHolder.kayuTv.setText("\"" + comment + "\"");
                viewHolder.kaNameTv.setText(name);
                Glide.with(KehuXiangqingActivity.this).load(face).into(viewHolder.desImg);
                // The merchant logo is loaded only when the field is non-empty; otherwise logoImg
                // is left as inflated.
                if(!merchant_logo.equals("")) {
                    Glide.with(KehuXiangqingActivity.this).load(merchant_logo).into(viewHolder.logoImg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Views of one row, looked up once when the row is inflated and stored as the row's tag.
         */
        class ViewHolder {
            public TextView kayuTv;
            public ImageView logoImg;
            public TextView shangjiaNameTv;
            public TextView kaNameTv;
            private ImageView desImg;
        }
    }

}
