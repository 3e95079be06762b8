/*
 * Builds the home screen once: the three page fragments are created or re-found by tag, all are
 * hidden in one synchronous transaction, and the first page is then shown. selectTab keeps the
 * visible page, each button's selected state and its text colour in step. currentTab lets
 * selectTab ignore taps on the page that is already shown. The two customer buttons open the same
 * list screen and differ only in the contractFlag extra.
 */
package com.telmevia.xiaozhitiao.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.kehu.ContractActivity;

/**
 * 主页面：底部三个标签切换 福利包（Fragment2）、圈子（Fragment3）、我（Fragment4）；
 * 顶部 会员客户 / 关系客户 打开客户列表（contractFlag 0 / 1）。
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tags index the pages in order: 0 is Fragment2, 1 is Fragment3 and 2 is Fragment4.
     */
    private static final String[] TAGS = new String[]{"fulibao", "quanzi", "wo"};
    /**
     * Opaque ARGB text colours for the selected and the unselected tab.
     */
    private static final int COLOR_SELECTED = 0xFFFACA00;
    private static final int COLOR_NORMAL = 0xFF999999;

    private Button huiyuanKehuBtn, guanxiKehuBtn;
    private Button[] tabBtns;
    private Fragment[] fragments = new Fragment[3];
    /**
     * -1 means no page is shown yet, so the first selectTab(0) never returns early.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; Android throws if a window feature is requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initView();
        //获取用户信息，"我" 页面收到 updataInfo 广播后显示
        DataUtils.getUserInfo(this);
    }

    private void initView() {
        huiyuanKehuBtn = findViewById(R.id.huiyuan_kehu_btn);
        guanxiKehuBtn = findViewById(R.id.guanxi_kehu_btn);
        huiyuanKehuBtn.setOnClickListener(this);
        guanxiKehuBtn.setOnClickListener(this);

        // The button order must match TAGS, because selectTab and onClick pair tabBtns[i] with
        // fragments[i].
        tabBtns = new Button[]{findViewById(R.id.tab_fulibao), findViewById(R.id.tab_quanzi), findViewById(R.id.tab_wo)};
        for (Button btn : tabBtns) {
            btn.setOnClickListener(this);
        }

        // 页面重建时沿用 FragmentManager 恢复的 Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // After the activity is recreated, the manager re-adds the fragments under these tags;
            // creating new ones would stack duplicates in main_container.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? new Fragment2() : i == 1 ? new Fragment3() : new Fragment4();
                ft.add(R.id.main_container, fragments[i], TAGS[i]);
            }
            // Every page, whether new or restored, starts hidden, so selectTab alone decides which
            // page is visible.
            ft.hide(fragments[i]);
        }
        // commitNow applies the adds and hides immediately, so the pages are attached before
        // selectTab queues its own transaction.
        ft.commitNow();
        selectTab(0);
    }

    /**
     * 显示第 index 个标签的页面
     */
    private void selectTab(int index) {
        // Tapping the current tab does nothing, not even re-applying the colours.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            tabBtns[i].setSelected(i == index);
            tabBtns[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        ft.commit();
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        if (v == huiyuanKehuBtn) {
            //会员客户
            Intent intent = new Intent(this, ContractActivity.class);
            intent.putExtra("contractFlag", 0);
            startActivity(intent);
        } else if (v == guanxiKehuBtn) {
            //关系客户
            Intent intent = new Intent(this, ContractActivity.class);
            intent.putExtra("contractFlag", 1);
            startActivity(intent);
        } else {
            // Any other view is matched against the tab buttons; a view that matches none of them
            // has no effect.
            for (int i = 0; i < tabBtns.length; i++) {
                if (v == tabBtns[i]) {
                    selectTab(i);
                }
            }
        }
    }
}
