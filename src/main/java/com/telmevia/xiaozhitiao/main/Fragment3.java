/*
 * Hosts three child list fragments under a tab bar and routes the pull gestures of one shared
 * refresh layout to whichever child is visible. Selecting a tab calls showTab, which creates or
 * re-finds that child by tag, hides the others and records its index in current. The refresh,
 * load-more and post-return handlers all read fragments[current] and drive it by setting pageno
 * and then calling refreshData. current stays -1 until the first tab is selected at the end of
 * onCreateView.
 */
package com.telmevia.xiaozhitiao.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.quanzi.QuanziFabuActivity;
import com.telmevia.xiaozhitiao.quanzi.QuanziFragment;

/**
 * 圈子标签页：标签 全部 / 个人 / 商家 各对应一个 QuanziFragment（position 0 / 1 / 2），
 * 下拉刷新回到第一页，上拉加载下一页；加载完成时 QuanziFragment 调用 refreshLayout 的 finishRefresh/finishLoadMore。
 */
public class Fragment3 extends Fragment implements View.OnClickListener {

    /**
     * Request code for the posting screen; onActivityResult reloads only when a result comes back
     * with this code.
     */
    private static final int REQUEST_FABU = 1;
    /**
     * The order of these captions fixes each tab's index, which is also the child's position and
     * its slot in fragments.
     */
    private String[] titles = new String[]{"全部", "个人", "商家"};

    /**
     * All three children share this one layout; only the visible child, fragments[current],
     * receives its refresh and load-more callbacks.
     */
    public RefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private Button fabuBtn;
    /**
     * One slot per tab, filled lazily by showTab; a null slot means that tab has not been shown
     * since this view was created.
     */
    private QuanziFragment[] fragments = new QuanziFragment[3];
    /**
     * Index of the visible tab, or -1 before any tab has been shown.
     */
    private int current = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_3, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tabLayout = view.findViewById(R.id.tablayout);
        fabuBtn = view.findViewById(R.id.fabu_btn);
        fabuBtn.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //回到第一页
                QuanziFragment fragment = fragments[current];
                // The child's page number is set before refreshData is called with the child's own
                // position.
                fragment.pageno = 1;
                fragment.refreshData(fragment.position);
                // finishRefresh(2000) closes the header after a 2000 ms delay, whether or not the
                // reload has finished by then.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //下一页
                QuanziFragment fragment = fragments[current];
                // Advances from the child's current page, e.g. page 3 becomes 4, before the next
                // page is requested.
                fragment.pageno = fragment.pageno + 1;
                fragment.refreshData(fragment.position);
                refreshlayout.finishLoadMore(2000);
            }
        });

        // Tabs are added unselected (second argument false), so no tab is selected until the
        // explicit select below.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]), false);
        }
        // Only selection matters here; hiding the previous child is done inside showTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This must run after the listener is attached, otherwise showTab(0) would not run and
        // current would stay -1.
        tabLayout.getTabAt(0).select();
        return view;
    }

    /**
     * 显示第 index 个标签的圈子列表，第一次显示时创建（创建时加载第一页）
     */
    private void showTab(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            // When the view is recreated, the child manager may still hold a child with this tag;
            // that child is reused instead of adding a second copy to the same container.
            QuanziFragment fragment = (QuanziFragment) getChildFragmentManager().findFragmentByTag("quanzi" + index);
            if (fragment == null) {
                fragment = new QuanziFragment();
                // position 要在 Fragment 创建 View 之前设置
                fragment.position = index;
                // The tag, e.g. "quanzi2" for the merchant tab, is the key the lookup above
                // searches for.
                ft.add(R.id.quanzi_container, fragment, "quanzi" + index);
            }
            fragments[index] = fragment;
        }
        // Only slots that are already filled are shown or hidden; tabs that have never been
        // visited have nothing in the container.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                if (i == index) {
                    ft.show(fragments[i]);
                } else {
                    ft.hide(fragments[i]);
                }
            }
        }
        // commit is asynchronous, so the add and show happen later on the main thread, while
        // current changes at once.
        ft.commit();
        current = index;
    }

    @Override
    public void onClick(View v) {
        if (v == fabuBtn) {
            //发布圈子
            startActivityForResult(new Intent(getActivity(), QuanziFabuActivity.class), REQUEST_FABU);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, triggers the reload, but only after some tab has
        // been shown.
        if (requestCode == REQUEST_FABU && current >= 0) {
            //发布页返回后刷新当前列表
            QuanziFragment fragment = fragments[current];
            // Reloads page 1 of the visible list without starting or closing any refreshLayout
            // animation.
            fragment.pageno = 1;
            fragment.refreshData(fragment.position);
        }
    }
}
