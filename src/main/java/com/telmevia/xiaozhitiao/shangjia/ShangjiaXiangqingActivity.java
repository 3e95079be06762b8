/*
 * Shows one merchant's detail page, drawing shop info from the shared Constants.DIANPU_JSON and
 * two server responses. onCreate binds the views, then initData fills the header and banner from
 * that JSON and starts two requests: the user's balances with this merchant, and a list of
 * published cards. Each request first renders any copy cached in Sp_infoUtil. Its loading dialog
 * shows only when no cached copy parsed, and each fresh response replaces the cache and is
 * rendered again. The fields filled from these responses are later handed to other screens by
 * onClick.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.constants.Sp_infoUtil;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;
import com.telmevia.xiaozhitiao.me.jifen.JifenIndexActivity2;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.LoadingDialog;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each registered view routes its clicks to onClick, which tells them apart by comparing the
 * clicked view with the stored fields.
 */
public class ShangjiaXiangqingActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView maiDanTv;
    private Banner banner;
    private ImageView logoImg;
    private LinearLayout kefuLay;
    private LinearLayout phone_lay;
    private TextView nameTv;
    private TextView addressTv;
    private RelativeLayout xiaofeijinLay;
    private RelativeLayout jifenLay;
    private RelativeLayout fuliquanLay;
    private ListView listView;
    private LinearLayout shangjiaMore;

    private TextView xiaofeijinTv;
    private TextView jifenTv;
    private TextView fuliquanTv;
    /**
     * Both dialogs come from one builder, so they share the same message and cannot be cancelled.
     * Each is dismissed by its own render method or failure callback.
     */
    LoadingDialog merchantDetailDialog, publishCardDialog;

    private String phoneNum;
    /**
     * Set from Constants.DIANPU_JSON in initData and passed on to ShangjiaMoreActivity. They stay
     * null if reading the shop JSON fails before they are reached.
     */
    String name,start_time,end_time;

    private HttpImplement httpImplement;
    /**
     * Read from the launching intent. It is 0 when the extra is absent, and it is part of the
     * merchant-detail cache key and the request.
     */
    private int user_id;

    /**
     * Filled by initMerchantDetailByJson and read by onClick. They keep their default 0 values
     * until a response or cached copy with status "ok" has been parsed.
     */
    private int user_points;
    float merchant_consumer_price, general_consumer_price;
    /**
     * Null means nothing has parsed yet. initData checks this after reading the cache to decide
     * whether to show the matching loading dialog.
     */
    JSONObject merchantDetailJson=null,publishCardJson=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shangjia_xiangqing);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        initView();
        initData();
    }

    /**
     * Looks up the views, attaches the click listeners and builds the two loading dialogs. It must
     * run before initData, which uses these fields.
     */
    public void initView() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(ShangjiaXiangqingActivity.this)
                .setMessage("刷新中...")
                .setCancelable(false);
        merchantDetailDialog = builder.create();
        publishCardDialog = builder.create();

        shangjiaMore = (LinearLayout) findViewById(R.id.shangjiaMore);
        jifenLay = (RelativeLayout) findViewById(R.id.jifenLay);
        fuliquanLay = (RelativeLayout) findViewById(R.id.fuliquanLay);
        xiaofeijinLay = (RelativeLayout) findViewById(R.id.xiaofeijinLay);
        backBtn = (Button) findViewById(R.id.back);
        maiDanTv = (TextView) findViewById(R.id.maiDanTv);
        banner = (Banner) findViewById(R.id.banner);
        banner.setBannerStyle(1);
        logoImg = (ImageView) findViewById(R.id.logo);
        nameTv = (TextView) findViewById(R.id.name_et);
        addressTv = (TextView) findViewById(R.id.address_et);
        phone_lay = (LinearLayout) findViewById(R.id.phone_lay);
        xiaofeijinTv = (TextView) findViewById(R.id.xiaofeijinTv);
        jifenTv = (TextView) findViewById(R.id.jifenTv);
        fuliquanTv = (TextView) findViewById(R.id.fuliquanTv);
        listView = (ListView) findViewById(R.id.listView);
        kefuLay = (LinearLayout) findViewById(R.id.kefuLay);
        //电话联系
        phone_lay.setOnClickListener(this);

        backBtn.setOnClickListener(this);
        maiDanTv.setOnClickListener(this);
        kefuLay.setOnClickListener(this);
        fuliquanLay.setOnClickListener(this);
        xiaofeijinLay.setOnClickListener(this);
        shangjiaMore.setOnClickListener(this);
        jifenLay.setOnClickListener(this);

        // Each list row is a card JSON object supplied by MyAdapter.getItem. Only its "id" is
        // passed on, read as a string, to the card detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject card = (JSONObject) parent.getAdapter().getItem(position);
                    String card_id = card.getString("id");
                    Intent intent = new Intent(ShangjiaXiangqingActivity.this, KaXiangqingActivity.class);
                    intent.putExtra("fromActivity","ShangjiaXiangqingActivity");
                    intent.putExtra("cardId", card_id);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the URL list for the image loader. The original JSONArray is kept for the click
     * handler, which rebuilds the same list in viewPluImg.
     */
    private void setBannerData(final JSONArray pictures) {
        List<String> picUrls = new ArrayList<>();
        // An entry without a "url" is skipped, so picUrls can be shorter than pictures.
        for (int i = 0; i < pictures.length(); i++) {
            try {
                picUrls.add(pictures.getJSONObject(i).getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        //设置图片集合
        banner.setImages(picUrls);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(86400000);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                viewPluImg(pictures, position);
            }
        });
        //启动banner
        banner.start();
    }

    /**
     * Runs three stages in order: the shop header from Constants.DIANPU_JSON, the merchant detail
     * (cache, then network), and the published cards (cache, then network). Both network callbacks
     * switch back to the UI thread before touching views or fields.
     */
    public void initData() {
        /**
         * 店铺信息
         */
        try {
            System.out.println("Constants.DIANPU_JSON.:" + Constants.DIANPU_JSON);
            // All keys are read before any view is updated. If any key is missing, the
            // JSONException skips the whole block, leaving the banner, logo and texts unset.
            JSONArray pictures = Constants.DIANPU_JSON.getJSONArray("enviorment_pics");
            String logo = Constants.DIANPU_JSON.getString("logo");
            String address = Constants.DIANPU_JSON.getString("detail_address");
            String phone = Constants.DIANPU_JSON.getString("phone");
            String region = Constants.DIANPU_JSON.getString("region");
            name = Constants.DIANPU_JSON.getString("name");
            start_time = Constants.DIANPU_JSON.getString("start_time");//开始营业时间
            end_time = Constants.DIANPU_JSON.getString("end_time");//结束营业时间

            setBannerData(pictures);
            Glide.with(this).load(logo).into(logoImg);
            nameTv.setText(name);
            // Region and address are joined with no separator.
            addressTv.setText(region + address);
            phoneNum = phone;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * 商家用户信息
         */
        httpImplement = new HttpImplement();
        // The cache key joins the logged-in user id and this user_id as text. For example, a
        // logged-in id of 12 and a user_id of 3 give the suffix "123".
        user_id = getIntent().getIntExtra("user_id", 0);
          String merchantDetail = Sp_infoUtil.getContent(Sp_infoUtil.MERCHANT_DETAIL + UserInfo.getInstance().getUserId()+user_id);
        // If the cached text is not valid JSON, merchantDetailJson stays null and the dialog below
        // is shown. A cached copy that parses skips the dialog even when its status is not "ok".
        if(merchantDetail!=null){
            try {
                merchantDetailJson = new JSONObject(merchantDetail);
                initMerchantDetailByJson(merchantDetailJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(merchantDetailJson==null){
            merchantDetailDialog.show();
        }
         // The response is rendered whether or not a cached copy was already shown. This
         // overwrites the cached numbers with the current ones.
         httpImplement.merchants_user_info(Constants.JWT, user_id + "", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String response) throws IOException {
                ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The whole response is cached before its status is checked, so a
                            // non-"ok" reply also replaces the cache.
                            merchantDetailJson = new JSONObject(response);
                            Sp_infoUtil.setContent(Sp_infoUtil.MERCHANT_DETAIL + UserInfo.getInstance().getUserId()+user_id,merchantDetailJson.toString());
                            initMerchantDetailByJson(merchantDetailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            merchantDetailDialog.dismiss();
                        }

                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        merchantDetailDialog.dismiss();
                    }
                });
            }
        });


        // If DIANPU_JSON has no "id", merchant_id stays null, and string concatenation turns it
        // into the text "null" inside the cache key.
        String merchant_id = null;
        try {
            merchant_id = Constants.DIANPU_JSON.getInt("id")+"";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cardPublish = Sp_infoUtil.getContent(Sp_infoUtil.MERCHANT_PUBLISH_CARD + UserInfo.getInstance().getUserId()+merchant_id);
        if(cardPublish!=null){
            try {
                publishCardJson = new JSONObject(cardPublish);
                initCardPublishByJson(publishCardJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(publishCardJson==null){
            publishCardDialog.show();
        }
        /**
         * 获取卡片
         */
        final String finalMerchant_id = merchant_id;
        // Uses the same cache-then-network pattern as the merchant detail request above, with its
        // own dialog and cache key.
        httpImplement.getMembership_cards(Constants.JWT, "", "","published", "0","100", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String response) throws IOException {
                ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            publishCardJson = new JSONObject(response);
                            Sp_infoUtil.setContent(Sp_infoUtil.MERCHANT_PUBLISH_CARD + UserInfo.getInstance().getUserId()+ finalMerchant_id,publishCardJson.toString());
                            initCardPublishByJson(publishCardJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            publishCardDialog.dismiss();
                        }

                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      publishCardDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Called both from initData on the UI thread (cached copy) and from the network callback. The
     * dialog is dismissed first, whatever the status turns out to be. The fields are assigned only
     * for status "ok", and their text is then posted to the views.
     */
    private void initMerchantDetailByJson(JSONObject merchantDetailJson) {
        ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                merchantDetailDialog.dismiss();
            }
        });
        String STATUS;
        try {
            STATUS = merchantDetailJson.getString("status");
            if (STATUS != null && STATUS.equals("ok")) {
                user_points = merchantDetailJson.getInt("user_points");//用户消费积分
                int unused_coupons = merchantDetailJson.getInt("unused_coupons");//用户未使用福利券
                merchant_consumer_price = (float) merchantDetailJson.getDouble("merchant_consumer_price");//商户消费金额
                general_consumer_price = (float) merchantDetailJson.getDouble("general_consumer_price");//一般消费金额
                ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The two prices are summed as floats before concatenation. For example,
                        // 12.5 and 7.5 display as "20.0元".
                        xiaofeijinTv.setText((merchant_consumer_price + general_consumer_price) + "元");
                        jifenTv.setText(user_points + "元");
                        fuliquanTv.setText(unused_coupons + "张");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the list adapter with a new one over the "cards" array, but only when the status is
     * "ok". Otherwise the list keeps whatever adapter it had.
     */
    private void initCardPublishByJson(JSONObject cardPublishJson) {
        ShangjiaXiangqingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                publishCardDialog.dismiss();
            }
        });
        String STATUS;
        try {
            STATUS = cardPublishJson.getString("status");
            if (STATUS != null && STATUS.equals("ok")) {
                JSONArray cards = cardPublishJson.getJSONArray("cards");
                MyAdapter adapter = new MyAdapter(ShangjiaXiangqingActivity.this, cards);
                listView.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Screens opened from here receive the fields as they stand at click time. Before any merchant
     * detail has parsed, these are 0 for the points and prices.
     */
    @Override
    public void onClick(View v) {
        if (v == phone_lay) {
            callPhone(phoneNum);
        } else if (v == backBtn) {
            finish();
        } else if (v == maiDanTv) {
            Intent intent = new Intent(ShangjiaXiangqingActivity.this, HexiaoActivity.class);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        } else if (v == kefuLay) {
            finish();
        } else if (v == fuliquanLay) {
            String merchant_logo= null;
            try {
                merchant_logo = Constants.DIANPU_JSON.getString("logo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(ShangjiaXiangqingActivity.this, ShangjiaFuliquanListActivity.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("merchant_logo",merchant_logo);
            intent.putExtra("fromActivity","ShangjiaXiangqingActivity");
            startActivity(intent);
        } else if (v == xiaofeijinLay) {
            Intent intent = new Intent(ShangjiaXiangqingActivity.this, XiaofeiJinActivity.class);
            // The prices are sent separately, while the summary view shows only their sum.
            intent.putExtra("merchant_consumer_price", merchant_consumer_price);//商家消费金额
            intent.putExtra("general_consumer_price", general_consumer_price);//一般消费金额
            startActivity(intent);
        } else if (v == shangjiaMore) {
            Intent intent = new Intent(ShangjiaXiangqingActivity.this, ShangjiaMoreActivity.class);
            intent.putExtra("name", name);
            // A missing name or hours becomes the text "null" here, for example "null-null" for
            // the time.
            intent.putExtra("time", start_time + "-" + end_time);
            startActivity(intent);
        } else if (v == jifenLay) {
            Intent intent = new Intent(ShangjiaXiangqingActivity.this, JifenIndexActivity2.class);
            intent.putExtra("user_id", user_id);//传递user_id
            intent.putExtra("user_points", user_points);//传递消费积分
            startActivity(intent);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed. A null
     * number becomes "tel:null".
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Rebuilds the URL list with the same skip-on-error rule as setBannerData. This keeps the
     * banner position an index into the same sequence of URLs.
     */
    private void viewPluImg(JSONArray environment_pics, int position) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int j = 0; j < environment_pics.length(); j++) {
            try {
                arrayList.add(environment_pics.getJSONObject(j).getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(ShangjiaXiangqingActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", arrayList);
        intent.putExtra("position", position);
        intent.putExtra("fromActivity", "QuanziXiangqingActivity");
        startActivity(intent);
    }
    /**
     * Adapts the "cards" JSONArray to list rows. It is created anew by each call to
     * initCardPublishByJson.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private JSONArray cards;
        private Context ctx;


        public MyAdapter(Context context, JSONArray cards) {
            this.ctx = context;
            this.cards = cards;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            System.out.println("cards.length():"+cards.length());
            return cards.length();
        }

        /**
         * Returns the card's JSONObject, or null if the entry at that position is not an object.
         */
        @Override
        public Object getItem(int position) {
            try {
                return cards.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The row id is just the position, since cards carry their id inside the JSON.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and fills it from the card at this position. A missing key
         * stops the filling at that key, leaving later views in the row unset.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.item_kapianyunyin_list2, null);//关联布局文件
            ViewHolder holder = new ViewHolder();
            holder.kayuTv = (TextView) convertView.findViewById(R.id.kayuTv);
            holder.logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
            holder.shangjiaNameTv = (TextView) convertView.findViewById(R.id.shangjiaNameTv);
            holder.kaNameTv = (TextView) convertView.findViewById(R.id.kaNameTv);
            holder.desImg = (ImageView) convertView.findViewById(R.id.desImg);
            convertView.setTag(holder);

            try {
                JSONObject jsonObject = cards.getJSONObject(position);
                String desImgUrl = jsonObject.getString("face");
                String kayu = jsonObject.getString("comment");
                String logoImgUrl = jsonObject.getString("merchant_logo");
                String kaName = jsonObject.getString("name");
                // The comment text is shown wrapped in double quotes.
                holder.kayuTv.setText("\"" + kayu + "\"");
                holder.kaNameTv.setText(kaName);
                Glide.with(ShangjiaXiangqingActivity.this).load(desImgUrl).into(holder.desImg);
                // The logo is loaded only when the URL is non-empty. Otherwise the ImageView keeps
                // whatever the layout gives it.
                if(!logoImgUrl.equals("")){
                    Glide.with(ShangjiaXiangqingActivity.this).load(logoImgUrl).into(holder.logoImg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            public TextView kayuTv;
            public ImageView logoImg;
            public TextView shangjiaNameTv;
            public TextView kaNameTv;
            private ImageView desImg;
        }
    }
}
