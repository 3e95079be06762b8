/*
 * Shows the user's welfare packages grouped by status in a single child FulibaoFragment. A
 * five-tab TabLayout picks the status, and its positions index the parallel titles and statuses
 * arrays. Tab selection or reselection, onResume and the "Fragment2RefreshData" broadcast all call
 * refreshData. refreshData records the status in query_status and requests the list with the fixed
 * arguments "0" and "100". The reply reaches the child on the UI thread only if it still matches
 * the latest status. The receiver is registered on the host activity in onCreateView and removed
 * in onDestroyView.
 */
package com.telmevia.xiaozhitiao.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.fulibao.FuliBaoShenheActivity;
import com.telmevia.xiaozhitiao.fulibao.FuliBaoYiTijiaoActivity;
import com.telmevia.xiaozhitiao.fulibao.FulibaoBianjiActivity;
import com.telmevia.xiaozhitiao.fulibao.FulibaoFragment;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

/**
 * 福利包标签页：按状态分标签显示自己的福利包列表（FulibaoFragment），
 * 可新建福利包、查看已提交和待审核的福利包。收到 "Fragment2RefreshData" 广播时刷新当前列表。
 */
public class Fragment2 extends Fragment implements View.OnClickListener {

    /**
     * The two arrays are parallel: tab i shows titles[i] and queries statuses[i], so any new tab
     * needs an entry in both.
     */
    private String[] titles = new String[]{"草稿", "审核中", "驳回", "已发布", "已停止"};
    private String[] statuses = new String[]{"draft", "auditing", "overrule", "published", "stoped"};

    private Button addBtn, yitijiaoBtn, shenheBtn;
    private TabLayout tabLayout;
    private FulibaoFragment fulibaoFragment;
    private HttpImplement httpImplement;
    /**
     * Starts as "draft" to match the first tab, which is the only one added as selected.
     */
    private String query_status = "draft";
    private MyBroadCastReceiver myBroadCastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        httpImplement = new HttpImplement();
        View view = inflater.inflate(R.layout.fragment_2, container, false);
        initView(view);

        //注册广播：福利包有变化时刷新列表
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Fragment2RefreshData");
        getActivity().registerReceiver(myBroadCastReceiver, filter);
        return view;
    }

    private void initView(View view) {
        addBtn = view.findViewById(R.id.add_btn);
        yitijiaoBtn = view.findViewById(R.id.yitijiao_btn);
        shenheBtn = view.findViewById(R.id.shenhe_btn);
        tabLayout = view.findViewById(R.id.tablayout);
        addBtn.setOnClickListener(this);
        yitijiaoBtn.setOnClickListener(this);
        shenheBtn.setOnClickListener(this);

        for (int i = 0; i < titles.length; i++) {
            // The listener is added after these tabs, so the initial selection of tab 0 does not
            // fetch anything. The first load comes from onResume.
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]), i == 0);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                refreshData(statuses[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                refreshData(statuses[tab.getPosition()]);
            }
        });

        // If the child manager already holds a fragment in the container, for example from
        // restored state, it is reused instead of adding a second one.
        fulibaoFragment = (FulibaoFragment) getChildFragmentManager().findFragmentById(R.id.fulibao_container);
        if (fulibaoFragment == null) {
            fulibaoFragment = new FulibaoFragment();
            // commit runs asynchronously, so the child's listView can still be null when an early
            // reply arrives, which the callback checks.
            getChildFragmentManager().beginTransaction().add(R.id.fulibao_container, fulibaoFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the last chosen status rather than the first tab, so returning from an editor
        // screen keeps the user's tab.
        refreshData(query_status);
    }

    /**
     * 按状态重新获取福利包列表，交给 FulibaoFragment 显示（可在任意线程调用）
     */
    public void refreshData(final String query_status) {
        // Recorded before the request, so the most recent call wins the comparison in the
        // callback. For example, tapping 审核中 and then 驳回 quickly drops the late "auditing" reply,
        // because query_status is already "overrule".
        this.query_status = query_status;
        httpImplement.getCoupon_packagesList(Constants.JWT, query_status, "0", "100", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String data) throws IOException {
                // The fragment may be detached by the time the reply comes. In that case the reply
                // is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 只显示当前状态的结果，切换标签前的慢响应丢弃
                        if (query_status.equals(Fragment2.this.query_status) && fulibaoFragment.listView != null) {
                            // The activity captured above is passed along, because the child needs
                            // a context to show the list.
                            fulibaoFragment.refreshData(activity, query_status, data);
                        }
                    }
                });
            }

            // Failures are ignored, and the list already on screen stays as it was.
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            //新建福利包
            startActivity(new Intent(getActivity(), FulibaoBianjiActivity.class));
        } else if (v == yitijiaoBtn) {
            //已提交
            startActivity(new Intent(getActivity(), FuliBaoYiTijiaoActivity.class));
        } else if (v == shenheBtn) {
            //待审核
            startActivity(new Intent(getActivity(), FuliBaoShenheActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset below ensure the receiver is unregistered only once, even
        // if the view is destroyed again.
        if (myBroadCastReceiver != null) {
            getActivity().unregisterReceiver(myBroadCastReceiver);
            myBroadCastReceiver = null;
        }
    }

    /**
     * 刷新广播接收器
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads whatever status is current at delivery time, not the one shown when the
            // receiver was registered.
            if ("Fragment2RefreshData".equals(intent.getAction())) {
                refreshData(query_status);
            }
        }
    }
}
