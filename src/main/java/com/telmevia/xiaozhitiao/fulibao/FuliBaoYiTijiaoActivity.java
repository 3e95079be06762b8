/*
 * Shows submitted coupon packages in two tabs, each a FulibaoFragment inside a ViewPager.
 * Selecting a page maps its position to a status and calls refreshData, which requests that status
 * and hands the raw reply to the fragment that was selected when the request left. The first page
 * is loaded by a call to onPageSelected posted at the end of initView. Back sends the
 * "Fragment2RefreshData" broadcast and then closes the screen.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.IndicatorLineUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;

public class FuliBaoYiTijiaoActivity  extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private TextView xiangqingTv;
    public ListView listView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HttpImplement httpImplement;
    public JSONArray tijiaoUnreadArray;
    // 定义数据数组
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public  MyPageListener myPageListener ;
    /**
     * Null until the first onPageSelected; every refreshData call follows one, so it is set by the
     * time it is read.
     */
    private FulibaoFragment selectFragment;
    private String[] titles = new String[]{"运营驳回","通过运营"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fulibao_yitijiao);
        httpImplement = new HttpImplement();
        initView();

    }

    /**
     * Nothing reloads on return to this screen; lists are fetched only when a page is selected.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        for (int i = 0; i < titles.length; i++) {
            FulibaoFragment fragment = new FulibaoFragment();
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab());
        }
        // 关联TabLayout和ViewPager，自动匹配TabLayout的标签
        tabLayout.setupWithViewPager(viewPager, false);
        FmPagerAdapter adapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // FmPagerAdapter gives no page titles, so each tab's text is set here from titles by
        // index; both hold two entries.
        for(int i=0;i<titles.length;i++){
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        // Posted so the indicator is adjusted after the current setup work has run.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                IndicatorLineUtil.setIndicator(tabLayout, 0, 0);
            }
        });
        myPageListener = new MyPageListener();
        viewPager.setOnPageChangeListener(myPageListener);
        // Page 0 is already current, so this does not fire onPageSelected; the posted call below
        // makes the first request.
        viewPager.setCurrentItem(0);
        // the pages exist once the pager is attached: the first list is asked for then
        viewPager.post(() -> myPageListener.onPageSelected(0));
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            // Unlike the auditing screen, this sends the broadcast before finish is called.
            sendBroadcast(new Intent("Fragment2RefreshData"));
            finish();
        }
    }

    public void refreshData(final String query_status) {
        // The answer goes to the tab that asked for it, even when another tab has been chosen since.
        final FulibaoFragment fragment = selectFragment;
        // As on the auditing screen, only the first page is requested: "0" with size "10".
        httpImplement.getCoupon_packagesList(Constants.JWT, query_status, "0", "10", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(okhttp3.Call call, final String data) throws IOException {
                // The reply is passed on unparsed, on the UI thread, together with this activity
                // and the requested status.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("11111111111111111111111111");
                        fragment.refreshData(FuliBaoYiTijiaoActivity.this, query_status, data) ;
                    }
                });


            }
            // A failed request leaves the tab showing its previous list.
            @Override
            public void failed(okhttp3.Call call, IOException e) {
            }
        });
    }


    /**
     * 页卡切换监听
     *
     * */
    class MyPageListener  implements ViewPager.OnPageChangeListener {

        // 当page滑动到某个页卡的时候会执行这方法，position表示那个位置的页卡，可以根据页卡来自己设置自己的东西。
        @Override
        public void onPageSelected(int position) {
            System.out.println("----------------------onPageSelected------------------------:" + position);
            // The cast holds because every entry in fragments is a FulibaoFragment.
            selectFragment = (FulibaoFragment) fragments.get(position);

            String status;
            // Position 0 asks for "operation_overrule" and position 1 for "published"; with two
            // pages, the "all" branch is not reached.
            if (position == 0) {
                status = "operation_overrule";
            } else if (position == 1) {
                status = "published";
            }else{
                status = "all";
            }
            refreshData(status);
        }

        // 这个方法在改变页面的状态的时候会调用。 state：0什么都没做。1正在滑动，2滑动完毕
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // 当页卡在滑动的时候会不断调用此方法。position:当前第几个页卡。positionOffset:滑动的百分比。positionOffsetPixels:滑动的像素。
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Returns the prebuilt fragments rather than making new ones, so each tab keeps the instance
     * that refreshData writes to.
     */
    class FmPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        /**
         * 带参数的构造方法
         */
        public FmPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        // 重写的方法，返回Item的个数
        @Override
        public int getCount() {
            return fragments.size();
        }

        // 返回一个Fragment，是fragments集合里的一个Fragment
        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

    }
}
