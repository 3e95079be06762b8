/*
 * Shows a merchant's coupons in two swipeable tabs: membership-card coupons and points coupons.
 * initView builds two ShangjiaQuanFragment pages in a ViewPager and binds a MagicIndicator tab
 * strip to it. initData copies merchant_logo and user_id from the intent into both fragments,
 * requests the user's merchant coupons, and splits the reply into the two lists. Entries with
 * type_id 9 are dropped, and each list is delivered to its fragment on the UI thread. Tab labels
 * come from the shared titles array, which MagicAdapter reads whenever it builds the strip.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.titles.SimplePagerTitleView2;

import java.io.IOException;
import java.util.ArrayList;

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

public class ShangjiaFuliquanListActivity extends AppCompatActivity implements View.OnClickListener  {
    private Button backBtn;
    private HttpImplement httpImplement;
    private ViewPager viewPager;
    /**
     * The same list instance is given to FmPagerAdapter, so its order defines the page order:
     * index 0 holds the card coupons and index 1 the points coupons.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public String merchant_logo;

    ShangjiaQuanFragment kaFragment1;
    ShangjiaQuanFragment kaFragment2;
    CommonNavigator commonNavigator;
    MagicAdapter commonNavigatorAdapter;
    /**
     * MagicAdapter takes both the tab count and the label text from this array, so its two entries
     * yield two tabs.
     */
    private String[] titles = new String[]{"会员卡福利券","积分福利券"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shangjia_fuliquan_list);
        httpImplement = new HttpImplement();
        // initView creates (or, after a recreation, picks up) the two fragments that initData then
        // writes to, so this order is required.
        initView();
        initData();
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        kaFragment1 = page(0);
        // Both pages get the same coupon_type; they differ only in which list initData hands to
        // refreshData.
        kaFragment1.coupon_type = "unused";
        fragments.add(kaFragment1);

        kaFragment2 = page(1);
        kaFragment2.coupon_type = "unused";
        fragments.add(kaFragment2);
        FmPagerAdapter mPagerAdapter = new FmPagerAdapter(fragments,getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // A limit of 2 covers both pages, so neither fragment's view is torn down when the user
        // swipes away from it.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(mPagerAdapter);
        initMagicIndicator();
    }

    /**
     * The page's fragment: after a recreation the one the fragment manager restored, which the
     * pager shows instead of asking for a new one; otherwise a new one.
     */
    private ShangjiaQuanFragment page(int position) {
        // FragmentPagerAdapter registers each page under the tag "android:switcher:<pager
        // id>:<item id>". With the default item id equal to the position, page 0 is found under
        // ":0" and page 1 under ":1".
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return kept != null ? (ShangjiaQuanFragment) kept : new ShangjiaQuanFragment();
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        commonNavigator = new CommonNavigator(this);
        magicIndicator.setBackgroundColor(Color.WHITE);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigatorAdapter = new MagicAdapter();
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The drawable has no color set, so it is a transparent 40dp spacer. SHOW_DIVIDER_MIDDLE
        // places it only between titles, never before the first or after the last.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(ShangjiaFuliquanListActivity.this, 40);
            }
        });
        // Forwards the pager's scroll and selection events to the strip, so the indicator follows
        // swipes. Title taps drive the pager the other way through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initData() {
        merchant_logo = getIntent().getStringExtra("merchant_logo");
        // Plain field writes on both fragments, done before any coupon data arrives.
        kaFragment1.merchant_logo = merchant_logo;
        kaFragment2.merchant_logo = merchant_logo;
        // Defaults to 0 when the extra is missing, and the request is still sent with that id.
        int user_id = getIntent().getIntExtra("user_id",0);
        System.out.println("used_id:" + user_id);
        kaFragment1.user_id = user_id;
        kaFragment2.user_id = user_id;
        // Replaces the instance created in onCreate; only this one is used for the request.
        httpImplement = new HttpImplement();
        httpImplement.users_merchant_coupons(Constants.JWT,"merchant",user_id,"1","100",new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call,String response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    final JSONArray coupons = new JSONArray();
                    final JSONArray point_coupons = new JSONArray();
                    // Any status other than "ok" leaves both fragments without data. A missing
                    // "status" key throws and is caught below, with the same result.
                    if(status.equals("ok")){
                        JSONArray couponsPassed = obj.getJSONArray("coupons");
                        for(int i=0;i<couponsPassed.length();i++){
                            JSONObject couponPassed = couponsPassed.getJSONObject(i);
                            // getInt throws on a missing or non-numeric type_id, which abandons
                            // the whole parse before anything is posted. Example: type_ids 3, 9, 5
                            // keep two coupons.
                            int type_id = couponPassed.getInt("type_id");
                            if(type_id != 9){
                                coupons.put(couponPassed);
                            }
                        }

                        // A reply without "point_rule_coupons" throws here, so even the
                        // already-built card list is never delivered.
                        JSONArray point_couponsPassed = obj.getJSONArray("point_rule_coupons");
                        for(int i=0;i<point_couponsPassed.length();i++){
                            JSONObject couponPassed = point_couponsPassed.getJSONObject(i);
                            int type_id = couponPassed.getInt("type_id");
                            if(type_id != 9){
                                point_coupons.put(couponPassed);
                            }
                        }

                        // Both lists are built completely before switching to the UI thread. They
                        // are final so the Runnable can capture them. Posted to the pager, so they
                        // reach the fragments after its first layout has created them.
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                kaFragment1.refreshData(coupons);
                                kaFragment2.refreshData(point_coupons);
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

    private void setTabTitle(int index,JSONArray couponsPassed){
        System.out.println("11111111111111111111111111111111111111111111");
        // Adds up the lengths of each element's "coupons" array. For elements holding 2 and 3
        // coupons the count is 5. An element whose lookup throws is logged and contributes 0.
        int couponNum = 0;
        for(int i=0;i<couponsPassed.length();i++){
            try {
                couponNum += couponsPassed.getJSONObject(i).getJSONArray("coupons").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (index){
            case 0:
                titles[index] = "未使用(" + couponNum + ")";
                break;
            case 1:
                titles[index] = "已核销(" + couponNum + ")";
                break;
            case 2:
                titles[index] = "已过期(" + couponNum + ")";
                break;
        }
        // Makes the navigator rebuild its title views, because getTitleView reads titles only when
        // a view is built.
        commonNavigatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }
    }

    /**
     * Serves the prebuilt fragments by position. The fragment manager asks getItem only when no
     * fragment already exists under the page's tag.
     */
    class FmPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public FmPagerAdapter(ArrayList<Fragment> fragments , FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    class MagicAdapter extends CommonNavigatorAdapter {

        @Override
        public int getCount() {
            // Guards against a null array; with the array set in its initializer, the count is 2.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView2 simplePagerTitleView = new SimplePagerTitleView2(context);
            simplePagerTitleView.setText(titles[index]);
            simplePagerTitleView.setNormalColor(0xFF999999);
            simplePagerTitleView.setSelectedColor(0xFF232122);
            simplePagerTitleView.setTextSize(18);
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is final so each title's listener keeps the tab it was built for.
                    viewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY draws the line at the fixed 28dp width set below, regardless of title
            // width.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(UIUtil.dip2px(context, 4));
            indicator.setLineWidth(UIUtil.dip2px(context, 28));
            indicator.setRoundRadius(UIUtil.dip2px(context, 3));
            // The line's start edge accelerates and its end edge decelerates, so the bar stretches
            // and then contracts while moving between tabs.
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            // Parsed as an ARGB string, so the leading ff makes the bar fully opaque.
            indicator.setColors(Color.parseColor("#fffaca00"));
            return indicator;
        }
    }
}
