/*
 * Shows a user's coupons in three tabs (unused, written off, expired), each tab a
 * ShangjiaQuanFragment page in a ViewPager with a MagicIndicator tab strip bound to it. onCreate
 * builds the pages and the tab strip, then posts initData. initData copies the user id from the
 * intent into each fragment, sets its coupon type, and fires three requests to one endpoint that
 * differ only in the status string. Each reply whose status is "ok" hands its "coupons" array to
 * the matching fragment on the UI thread. The nested MyAdapter turns such an array into list rows,
 * deriving each coupon's face value and validity period from its fields.
 */
package com.telmevia.xiaozhitiao.me.jifen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaQuanFragment;
import com.telmevia.xiaozhitiao.view.titles.SimplePagerTitleView2;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back button as the click listener; the tab titles get their own listeners in
 * MagicAdapter.
 */
public class JifenQuanListActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn;
    /**
     * One fragment per tab, in titles order. initData writes into these fields directly, so they
     * must be the same objects the pager shows, which page() ensures after a recreation.
     */
    ShangjiaQuanFragment kaFragment1;
    ShangjiaQuanFragment kaFragment2;
    ShangjiaQuanFragment kaFragment3;
    private HttpImplement httpImplement;

    /**
     * Set from the intent extra of the same name when initData runs; it is null before that or
     * when the extra is absent.
     */
    public String merchant_logo;

    /**
     * Index here equals pager position and titles index; FmPagerAdapter reads this same list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * The tab count comes from this array in MagicAdapter.getCount. Its order must match fragments
     * and the coupon_type values set in initData: "unused", "used", "outdated".
     */
    private String[] titles = { "未使用", "已核销", "已过期" };
    CommonNavigator commonNavigator;
    MagicAdapter commonNavigatorAdapter;


    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shangjia_fuliquan_list);
        // initView has to run first, because initData writes into the fragments it creates; their
        // views exist once the pager is attached, so initData waits for that.
        initView();
        viewPager.post(this::initData);
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);

        kaFragment1 = page(0);
        fragments.add(kaFragment1);
        kaFragment2 = page(1);
        fragments.add(kaFragment2);
        kaFragment3 = page(2);
        fragments.add(kaFragment3);

        FmPagerAdapter fmPagerAdapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(fmPagerAdapter);
        // A limit of 2 with three pages keeps every page's fragment attached whichever tab is
        // current, so no page is torn down and rebuilt on swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(fmPagerAdapter);
        initMagicIndicator();

    }

    /**
     * The page's fragment: after a recreation the one the fragment manager restored, which the
     * pager shows instead of asking for a new one; otherwise a new one.
     */
    private ShangjiaQuanFragment page(int position) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:" + pager id + ":" + item
        // id, and the item id defaults to the position. For position 1 this looks up
        // "android:switcher:<viewpager id>:1".
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        // The cast holds because only ShangjiaQuanFragment instances are ever handed to the pager
        // under these tags.
        return kept != null ? (ShangjiaQuanFragment) kept : new ShangjiaQuanFragment();
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        commonNavigator = new CommonNavigator(this);
        magicIndicator.setBackgroundColor(Color.WHITE);
        // When the title strip scrolls, the selected title is kept about a quarter of the strip's
        // width from its left edge.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigatorAdapter = new MagicAdapter();
        commonNavigator.setAdapter(commonNavigatorAdapter);


        magicIndicator.setNavigator(commonNavigator);
        // The title container is built when the navigator is attached, so this must follow
        // setNavigator or there is no container to configure.
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no color set draws nothing, so only its 40dp intrinsic width
        // counts. With SHOW_DIVIDER_MIDDLE, three titles get two 40dp gaps.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(JifenQuanListActivity.this, 40);
            }
        });
        // Forwards the pager's scroll and selection events to the indicator, so the line and title
        // colors follow swipes. Title clicks drive the other direction through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator,  viewPager);
    }
    /**
     * Builds one title view per entry of titles and a single shared line indicator.
     */
    class MagicAdapter  extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView2 titleView = new SimplePagerTitleView2(context);
            // index runs from 0 to getCount() - 1, so it always falls within titles.
            titleView.setText(titles[index]);
            // ARGB values: gray for unselected titles, near-black for the selected one.
            titleView.setNormalColor(0xFF999999);
            titleView.setSelectedColor(0xFF232122);
            titleView.setTextSize(18);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // index is captured per title, so each click selects its own page; the binding
                    // above then moves the indicator.
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY draws a fixed 28dp line centred under the title instead of matching the
            // title's width.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(UIUtil.dip2px(context, 4));
            indicator.setLineWidth(UIUtil.dip2px(context, 28));
            indicator.setRoundRadius(UIUtil.dip2px(context, 3));
            // The leading edge accelerates and the trailing edge decelerates, so the line
            // stretches and then shrinks during a swipe.
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            // Opaque ARGB, the same value MyAdapter uses for its price and threshold text.
            indicator.setColors(Color.parseColor("#fffaca00"));
            return indicator;
        }
    }
    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only when the
     * fragment manager has no fragment under that page's tag, which is why page() reuses restored
     * ones.
     */
    class FmPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        public FmPagerAdapter(ArrayList<Fragment> fragmentArrayList, FragmentManager fm) {
            super(fm);
            fragments = fragmentArrayList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }


    /**
     * Runs after the pager is laid out, so the three fragments already exist. The three requests
     * run independently, and each reply fills only its own tab.
     */
    private void initData() {
        Intent intent = getIntent();
        merchant_logo = intent.getStringExtra("merchant_logo");
        // Defaults to 0 when the extra is missing, and that 0 is then copied into all three
        // fragments and sent in every request.
        int id = intent.getIntExtra("user_id", 0);
        String name = intent.getStringExtra("merchant_name");
        kaFragment1.user_id = id;
        kaFragment2.user_id = id;
        kaFragment3.user_id = id;
        // Each value matches the status string of the request that fills the same fragment below,
        // in the order of titles.
        kaFragment1.coupon_type = "unused";
        kaFragment2.coupon_type = "used";
        kaFragment3.coupon_type = "outdated";

        HttpImplement httpImplement = new HttpImplement();
        // The three calls differ only in the status string and in which fragment receives the
        // result. runOnUiThread moves the update onto the main thread, and it runs the update at
        // once if the callback is already there.
        httpImplement.point_rules_merchant_coupons(Constants.JWT, id, 0,100, "unused", "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply that is not JSON, or that has no "status" key, throws a
                    // JSONException that the catch below logs. Any status other than "ok" leaves
                    // the tab as it was.
                    if(jsonObject.getString("status").equals("ok")){
                        final JSONArray coupons = jsonObject.getJSONArray("coupons");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A screen closed (or turned) before the answer came has no
                                // list left to fill.
                                if (!isDestroyed()) {
                                    kaFragment1.refreshData(coupons);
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

        httpImplement.point_rules_merchant_coupons(Constants.JWT, id, 0,100, "used", "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("ok")){
                        final JSONArray coupons = jsonObject.getJSONArray("coupons");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    kaFragment2.refreshData(coupons);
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

        httpImplement.point_rules_merchant_coupons(Constants.JWT, id, 0,100, "outdated", "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("ok")){
                        final JSONArray coupons = jsonObject.getJSONArray("coupons");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    kaFragment3.refreshData(coupons);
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


    }

    @Override
    public void onClick(View view) {
        // Compared by identity. In this activity, only the back button is registered with this
        // listener.
        if(view == backBtn){
            finish();
        }

    }

    /**
     * Binds a JSONArray of coupon objects to rows inflated from item_fuliquan_2, one row per array
     * element.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Caches each row's view lookups in the row's tag, so a recycled row skips findViewById.
         */
        class ViewHolder{
            public LinearLayout shuomingLay;
            private TextView shuomingTv;
            private TextView youxiaoqiTv;
            private TextView menkanTv;
            private TextView priceTv;
            private TextView leibieTv;
            private TextView moneyTV;
            public TextView nameTv;
            public TextView sub_nameTv;
            public TextView number;
            public TextView chongzhiBtn;
            public ImageView statusImg;
        }
        private JSONArray coupons;
        private Context ctx;
        private LayoutInflater mInflater;

        public MyAdapter(Context ctx, JSONArray coupons) {
            this.ctx = ctx;
            this.coupons = coupons;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Requires a non-null array; the row count is simply the array length.
            return coupons.length();
        }
        @Override
        public Object getItem(int position){
            try {
                return coupons.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSONArray get throws for an index out of range, which lands here and yields
            // null.
            return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated only when the list offers no recycled view. Otherwise the
            // holder stored in the tag is reused.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingLay = convertView.findViewById(R.id.shuomingLay);
                holder.shuomingTv = convertView.findViewById(R.id.shuomingTv);
                holder.priceTv = convertView.findViewById(R.id.price);
                holder.nameTv = convertView.findViewById(R.id.name);
                holder.menkanTv = convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv = convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv = convertView.findViewById(R.id.leibieTv);
                holder.statusImg = convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn = convertView.findViewById(R.id.chongzhiBtn);
                holder.moneyTV = convertView.findViewById(R.id.moneyTV);
                holder.sub_nameTv = convertView.findViewById(R.id.sub_nameTv);
                holder.statusImg.setVisibility(View.GONE);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            try {
                // Any missing or mistyped key throws and skips the remaining steps. The recycled
                // row then keeps its previous text for every field not yet set.
                JSONObject couponObj = coupons.getJSONObject(position);
                int id = couponObj.getInt("id");
                String name = couponObj.getString("name");
                String sub_name = couponObj.getString("sub_name");
                String number = couponObj.getString("number");
                String shuoming = couponObj.getString("description");
                int type_id = couponObj.getInt("type_id");
                int available_time = couponObj.getInt("available_time");
                String buy_at = couponObj.getString("buy_at");
                int available_trigger = couponObj.getInt("available_trigger");
                int used_times = couponObj.getInt("used_times");
                int item_times = couponObj.getInt("item_times");
                double item_value = couponObj.getDouble("item_value");
                // For example, item_value 12.5 and item_times 4 give 50.0, shown as "50" by the
                // int cast below. 12.5 × 3 gives 37.5, shown as "37" because the cast truncates.
                double total_value = item_value * item_times;


                // Reset on every bind because a recycled row may still carry the type 9 text.
                holder.chongzhiBtn.setText("立即使用");
                // type_id values 1 to 10 map to labels A to J; any other value leaves the label
                // empty.
                String type_t = "";
                if(type_id == 1){
                    type_t = "【A类】使用说明";
                }
                else if(type_id == 2){
                    type_t = "【B类】使用说明";
                }
                else if(type_id == 3){
                    type_t = "【C类】使用说明";
                }
                else if(type_id == 4){
                    type_t = "【D类】使用说明";
                }
                else if(type_id == 5){
                    type_t = "【E类】使用说明";
                }
                else if(type_id == 6){
                    type_t = "【F类】使用说明";
                }
                else if(type_id == 7){
                    type_t = "【G类】使用说明";
                }
                else if(type_id == 8){
                    type_t = "【H类】使用说明";
                }
                else if(type_id == 9){
                    type_t = "【I类】使用说明";
                    // Type 9 alone changes the button text and makes the button visible.
                    holder.chongzhiBtn.setText("立即充值");
                    holder.chongzhiBtn.setVisibility(View.VISIBLE);
                }
                else if(type_id == 10){
                    type_t = "【J类】使用说明";
                }
                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText((int)total_value+"");
                holder.leibieTv.setText(type_t);
                // Only the leading "yyyy-MM-dd" part of buy_at is parsed. The start of the period
                // is shown as the raw buy_at string.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(buy_at);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar is lenient, so adding days past the month's end rolls forward. Day
                    // 28 of a 30-day month plus 5 days becomes day 3 of the next month.
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + available_time);
                    Date date2 = calendar.getTime();
                    String endTime = sdf.format(date2);
                    holder.youxiaoqiTv.setText("有效期:"+buy_at + "  --  " + endTime);

                } catch (ParseException e) {
                    // If parsing fails, the validity text keeps whatever the row showed before.
                    e.printStackTrace();
                }
                // A trigger of 0 shows "无门槛". Any other value, say 50, shows "满50元可用".
                if(available_trigger == 0){
                    holder.menkanTv.setText("无门槛");
                }
                else{
                    holder.menkanTv.setText("满"+available_trigger+"元可用");
                }
                // Set only when the inflated layout contains that view.
                if(holder.shuomingTv != null){
                    holder.shuomingTv.setText(shuoming);
                }

                // Repeated on every bind so that a recycled row always gets the hidden status
                // image and the same highlight colors.
                holder.statusImg.setVisibility(View.GONE);
                holder.menkanTv.setTextColor(0xFFFACA00);
                holder.priceTv.setTextColor(0xFFFACA00);
                holder.moneyTV.setTextColor(0xFFFACA00);

            } catch (JSONException e) {
                e.printStackTrace();
            }



            return convertView;
        }
    }


}
