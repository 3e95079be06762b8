/*
 * Lists membership cards under nine status tabs, one fragment per tab in a ViewPager with a
 * MagicIndicator title strip. Selecting a page maps its index to a query_status, and refreshData
 * then requests cards for the current role and status and hands the raw response to the selected
 * fragment on the UI thread. The operator/involve toggles change the role and reload the current
 * status. A broadcast forces the operator role and the draft tab. onResume reloads the visible tab
 * after a 200 ms delay. The screen entered with fromActivity "HuiyuankaDan" shows a different top
 * bar and derives publisher_type differently from other entries.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

//会员卡-运营
public class HuiyuankaYunyinActivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private Button addBtn;

    private LinearLayout danhuiyuanTopLay;
    private TextView yunyinTv;
    private LinearLayout duohuiyuanTopLay;
    private TextView canyuTv;

    public String involve_type = "operator";//操作者 operator  参与者involve
    public String publisher_type;//official  merchant
    /**
     * Holds the status of the last request. The toggle clicks reuse it, so switching role reloads
     * the same tab's status.
     */
    public String query_status = "all";
    public String fromActivity;//从哪个Activity过来的
    private ViewPager viewPager;
    private MyPageListener myPageListener;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Fragment that the next response is delivered to. Both getItem and onPageSelected write it.
     */
    private HuiyuankaYunyinFragment selectFragment;
    /**
     * Index order must match the position-to-status mapping in onPageSelected: 0 is "all", 1
     * "draft", and so on to 8 "stoped".
     */
    private String[] titles = {"全部", "草稿", "建设中", "审核中","被驳回", "待发布", "已发布", "已下架",  "已停止"};
    private HttpImplement httpImplement;
    private String response;
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        setContentView(R.layout.activity_huiyuanka_yunyin);
        httpImplement = new HttpImplement();

        fromActivity = getIntent().getStringExtra("fromActivity");
        initView();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("HuiyuankaYunyinActivity2RefreshData");
        registerReceiver(myReceiver, intentFilter);

    }


    /**
     * publisher_type is always recomputed here, so values set by the toggle clicks are replaced.
     * For the "HuiyuankaDan" entry, "involve" gives "official" and "operator" gives "merchant".
     * Every other entry gets "official" whatever the role.
     */
    protected void refreshData(String involve_type, String query_status) {
        this.involve_type = involve_type;
        this.query_status = query_status;

        if(fromActivity.equals("HuiyuankaDan")){
            if(involve_type.equals("involve")){
                publisher_type = "official";
            }else {
                publisher_type = "merchant";
            }
        }else {
            publisher_type = "official";
        }

        final HuiyuankaYunyinFragment fragment = selectFragment;
        httpImplement.getMembership_cards(Constants.JWT, publisher_type, involve_type, query_status, "0", "50", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                // The fragment updates its views, so the response is handed over on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("11111111111111111111111111");
                        // The response goes to the fragment that was selected when it was asked
                        // for, even when another tab has been chosen since.
                        fragment.refreshData(query_status, response);
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    private void initView() {
        danhuiyuanTopLay = findViewById(R.id.danhuiyuanTopLay);
        duohuiyuanTopLay = findViewById(R.id.duohuiyuanTopLay);
        backBtn = findViewById(R.id.back);
        addBtn = findViewById(R.id.add);
        yunyinTv = findViewById(R.id.yunyinTv);
        canyuTv = findViewById(R.id.canyuTv);

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        yunyinTv.setOnClickListener(this);
        canyuTv.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);

        // Outside the "HuiyuankaDan" entry, the role is fixed to "operator" before the first load.
        if(fromActivity.equals("HuiyuankaDan")){
            danhuiyuanTopLay.setVisibility(View.VISIBLE);
            duohuiyuanTopLay.setVisibility(View.GONE);
        }else {
            danhuiyuanTopLay.setVisibility(View.GONE);
            duohuiyuanTopLay.setVisibility(View.VISIBLE);
            involve_type = "operator";
        }

        // There is one fragment per title, and its position is the tab index used by
        // onPageSelected. After a recreation the pager shows the fragments the fragment manager
        // restored instead of asking for new ones, so the list takes those.
        for(int i = 0 ; i < titles.length ; i++){
            // This tag is the name FragmentPagerAdapter gives its fragments when getItemId is left
            // at its default of the position.
            Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            HuiyuankaYunyinFragment fragment = kept != null ? (HuiyuankaYunyinFragment) kept : new HuiyuankaYunyinFragment();
            fragments.add(fragment);
        }
        FmPagerAdapter pagerAdapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        myPageListener = new MyPageListener();
        viewPager.setOnPageChangeListener(myPageListener);
        // ViewPager does not report its initial page through onPageSelected, so tab 0 is loaded by
        // calling the listener directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myPageListener.onPageSelected(0);
            }
        }, 200);

        initMagicIndicator();
    }

    /**
     * Builds the scrollable title strip. Tapping a title moves the pager, and the binding below
     * moves the strip when the pager is swiped.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        magicIndicator.setBackgroundColor(Color.WHITE);
        commonNavigator.setRightPadding(20);
        commonNavigator.setLeftPadding(20);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // There are nine titles, so the strip has nine entries, one per fragment.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView2 simplePagerTitleView2 = new SimplePagerTitleView2(context);
                simplePagerTitleView2.setText(titles[index]);
                simplePagerTitleView2.setNormalColor(0xff999999);
                simplePagerTitleView2.setSelectedColor(0xff232122);
                simplePagerTitleView2.setTextSize(14);
                simplePagerTitleView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY makes the underline use the fixed 28 dp width below rather than the
                // title's width.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 28));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#fffaca00"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE); //设置分割线
        // The binding listens on the pager separately, so the setOnPageChangeListener calls
        // elsewhere do not detach it.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setOnPageChangeListener keeps a single listener, so this new instance replaces the one
        // set in initView rather than adding a second.
        myPageListener = new MyPageListener();
        viewPager.setOnPageChangeListener(myPageListener);
        // This runs on every resume, including the first, so page 0 loads twice at startup. It
        // reloads the tab that is showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myPageListener.onPageSelected(viewPager.getCurrentItem());
            }
        }, 200);
    }


    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }else if(v == addBtn){
            // The editor receives the same entry marker, so it knows which flow it serves.
            Intent intent = new Intent(this, HuiyuankaBianjiActivity.class);
            intent.putExtra("fromActivity",fromActivity);
            startActivity(intent);
        }else if(v == yunyinTv){
            // Chooses the operator role and styles it as selected, with the involve label shown
            // plain.
            involve_type = "operator";
            publisher_type = "merchant";
            yunyinTv.setTextColor(0xff232122);
            yunyinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            yunyinTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            canyuTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            canyuTv.setTextColor(0xff999999);
            canyuTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        }else if(v == canyuTv){
            // Chooses the involve role, mirroring the operator branch with the two labels' styles
            // swapped.
            involve_type = "involve";
            publisher_type = "official";
            canyuTv.setTextColor(0xff232122);
            canyuTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            canyuTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            yunyinTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            yunyinTv.setTextColor(0xff999999);
            yunyinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // Reached after every branch, so each click routed here also reissues the request for the
        // last query_status with the current role.
        refreshData(involve_type, query_status);
    }


    /**
     * Hands out the fixed fragment list built in initView.
     */
    class FmPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public FmPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the fragment manager has no fragment at that position yet.
            // The pager also creates neighbouring pages, so this can point selectFragment at a
            // page beside the visible one until onPageSelected resets it.
            selectFragment = (HuiyuankaYunyinFragment)fragments.get(position);
            return fragments.get(position);
        }
    }

    /**
     * Turns a page index into the status filter and starts a load. It is called by the pager on
     * swipes and taps, and directly from initView, onResume and the receiver.
     */
    class MyPageListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println("----------------------onPageSelected------------------------:"+position);

            // Setting the target before refreshData runs ensures the callback captures this page's
            // fragment.
            selectFragment = (HuiyuankaYunyinFragment)fragments.get(position);
            // Defaults to "all". With nine pages every index from 0 to 8 has its own branch below.
            // For example, position 4 gives "overrule".
            String query_status = "all";
            if(position == 0){
                query_status = "all";
            }else if(position == 1){
                query_status = "draft";
            }else if(position == 2){
                query_status = "constructing";
            }else if(position == 3){
                query_status = "auditing";
            }else if(position == 4){
                query_status = "overrule";
            }else if(position == 5){
                query_status = "publishing";
            }else if(position == 6){
                query_status = "published";
            }else if(position == 7){
                query_status = "off";
            }else if(position == 8){
                query_status = "stoped";
            }


            refreshData(involve_type, query_status);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Registered in onCreate and removed in onDestroy, so it reacts to the broadcast for the whole
     * life of the activity, in the background too.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("---HuiyuankaYunyinActivity2RefreshData---------------MyReceiver-------------------------");
            if(intent.getAction().equals("HuiyuankaYunyinActivity2RefreshData")){
                // Switches to the operator role first; this click already issues one request for
                // the old status.
                onClick(yunyinTv);
                // setCurrentItem fires onPageSelected only when the page actually changes. The
                // direct call below therefore reloads the draft tab even when it is already
                // showing, and when the page does change, tab 1 is requested twice.
                viewPager.setCurrentItem(1);
                myPageListener.onPageSelected(1);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(myReceiver);
    }
}
