/*
 * Collects payee bank details on one screen of a chained form and hands them to ShoukuanRenzheng5.
 * Two ShouKuanFragment pages sit in a ViewPager linked to a TabLayout: page 0 is the "public"
 * account and page 1 the "private" one. After layout, initData locks the "zhuti" extra into page
 * 0's name field. When a "response" JSON extra exists, initData also fills the page that matches
 * its account_type and switches to that page. The next button checks the fields of the selected
 * tab. It then starts the next screen with the incoming extras and the entered values.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.view.IndicatorLineUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanRenzheng4 extends AppCompatActivity implements View.OnClickListener {

    private Button backBtn, nextBtn;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab labels by index. The loop in initView gives tab i the label titles[i], so this array
     * must not be longer than the list of pages.
     */
    private String[] titles = {"公户信息", "私户信息"};
    /**
     * Pages in pager order. Index 0 must stay the public-account page and index 1 the private one,
     * because initData and onClick hard-code that mapping.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Held in fields as well as in the list, so initData and onClick can read and write each
     * page's edit texts directly.
     */
    private ShouKuanFragment shouKuanFragment1, shouKuanFragment2;
    /**
     * The raw "response" extra. It is read in initData and forwarded unchanged in onClick so the
     * next screen can prefill from it.
     */
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shoukuanrenzheng_4);

        initView();

    }

    protected void initData() {
        // Null when the extra is absent, which skips the whole prefill below. It is still
        // forwarded as null.
        response = getIntent().getStringExtra("response");
        System.out.println("response:" + response);

        // The name field of page 0 always shows the "zhuti" extra and is disabled. For a public
        // account, the payee name sent by onClick is therefore this value.
        shouKuanFragment1.people_name_et.setText(getIntent().getStringExtra("zhuti"));
        shouKuanFragment1.people_name_et.setEnabled(false);

        if (response != null) {
            try {
                // Each getString throws JSONException if its key is missing. One absent key leaves
                // both pages unfilled, apart from the locked name set above.
                JSONObject jsonObject = new JSONObject(response);
                String account_type = jsonObject.getString("account_type");
                String corporate_account = jsonObject.getString("corporate_account");
                System.out.println("corporate_account:" + corporate_account);
                String bank_name = jsonObject.getString("bank_name");
                String bank_address = jsonObject.getString("bank_address");
                String payee_name = jsonObject.getString("payee_name");

                // Any value other than "public" takes the private branch, including an unexpected
                // one. Example: account_type "private" fills page 1 and moves the pager to index
                // 1.
                if (account_type != null && account_type.equals("public")) {
                    //公户
                    shouKuanFragment1.yinhangZhanghaoEt.setText(corporate_account);
                    shouKuanFragment1.yinhangMingchengEt.setText(bank_name);
                    shouKuanFragment1.yinhangKaihuEt.setText(bank_address);

                    // Because setupWithViewPager linked tabs and pager, moving the pager also
                    // selects the matching tab, and onClick reads the selected tab.
                    viewPager.setCurrentItem(0);
                } else {
                    //私户
                    shouKuanFragment2.yinhangZhanghaoEt.setText(corporate_account);
                    shouKuanFragment2.yinhangMingchengEt.setText(bank_name);
                    shouKuanFragment2.yinhangKaihuEt.setText(bank_address);
                    // Only the private page takes payee_name from the response. The public page
                    // keeps the locked "zhuti" value.
                    shouKuanFragment2.people_name_et.setText(payee_name);

                    viewPager.setCurrentItem(1);
                }
            } catch (JSONException e) {
                // A parse failure is only logged, so the form stays empty for manual entry.
                e.printStackTrace();
            }
        }

    }

    private void initView() {

        backBtn = (Button) findViewById(R.id.back);
        nextBtn = (Button) findViewById(R.id.btn_next);

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        shouKuanFragment1 = page(0);
        shouKuanFragment1.position = 0;

        shouKuanFragment2 = page(1);
        shouKuanFragment2.position = 1;

        fragments.add(shouKuanFragment1);
        tabLayout.addTab(tabLayout.newTab());

        fragments.add(shouKuanFragment2);
        tabLayout.addTab(tabLayout.newTab());

        // With autoRefresh false, the tabs are not rebuilt when the adapter reports a data change.
        // The page list is fixed at two here.
        tabLayout.setupWithViewPager(viewPager, false);
        FmPagerAdapter adapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The adapter supplies no page titles, so the labels are set here after the adapter is
        // attached. getTabAt returns null past the last tab.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        // Posted so the indicator call runs after the current onCreate pass, once the tab views
        // exist. The two 60s are passed through as given.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                IndicatorLineUtil.setIndicator(tabLayout, 60, 60);
            }
        });
        // Fill the form once the fragments have been created
        viewPager.post(new Runnable() {
            // initData runs on the main thread once the pager is attached and laid out, which
            // creates the fragments' views. The intent extras are read at that point, not in
            // onCreate.
            public void run() {
                initData();
            }
        });
    }

    /**
     * The page's fragment: after a recreation the one the fragment manager restored, which the
     * pager shows instead of asking for a new one; otherwise a new one.
     */
    private ShouKuanFragment page(int position) {
        // This is the tag FragmentPagerAdapter gives the fragments it adds: the pager's view id
        // plus the item id, which defaults to the position. Page 1's tag therefore ends in ":1".
        Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        // Reusing the restored instance matters. The adapter does not call getItem for a tag
        // already in the fragment manager, so a new instance would never get a view while the
        // fields pointed at it.
        return kept != null ? (ShouKuanFragment) kept : new ShouKuanFragment();
    }

    @Override
    public void onClick(View v) {

        if (v == backBtn) {
            finish();
        } else if (v == nextBtn) {
            String zhanghao, mingcheng, kaihu, payee_name, account_type;
            // The page is chosen by the selected tab. setupWithViewPager keeps the selected tab in
            // step with the pager item.
            if (tabLayout.getSelectedTabPosition() == 0) {
                zhanghao = shouKuanFragment1.yinhangZhanghaoEt.getText().toString();
                mingcheng = shouKuanFragment1.yinhangMingchengEt.getText().toString();
                kaihu = shouKuanFragment1.yinhangKaihuEt.getText().toString();
                payee_name = shouKuanFragment1.people_name_et.getText().toString();
                // These type strings are the same ones initData compares against when reading a
                // response.
                account_type = "public";
            } else {
                zhanghao = shouKuanFragment2.yinhangZhanghaoEt.getText().toString();
                mingcheng = shouKuanFragment2.yinhangMingchengEt.getText().toString();
                kaihu = shouKuanFragment2.yinhangKaihuEt.getText().toString();
                payee_name = shouKuanFragment2.people_name_et.getText().toString();
                account_type = "private";
            }
            // Fields are checked in order, and only the first empty one is reported.
            // Whitespace-only input counts as filled.
            if (zhanghao == null || zhanghao.equals("")) {
                Toast.makeText(this, "请输入银行账户", Toast.LENGTH_SHORT).show();
            } else if (mingcheng == null || mingcheng.equals("")) {
                Toast.makeText(this, "请输入银行名称", Toast.LENGTH_SHORT).show();
            } else if (kaihu == null || kaihu.equals("")) {
                Toast.makeText(this, "请输入开户行", Toast.LENGTH_SHORT).show();
            } else if (payee_name == null || payee_name.equals("")) {
                Toast.makeText(this, "请输入收款人姓名", Toast.LENGTH_SHORT).show();
            } else {
                // Re-sends this screen's own extras (name, zhuti and the four file extras) with
                // the new bank fields. ShoukuanRenzheng5 reads all of them under these exact keys.
                Intent intent = new Intent(this, ShoukuanRenzheng5.class);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("zhuti", getIntent().getStringExtra("zhuti"));
                intent.putExtra("touxiangFile", getIntent().getSerializableExtra("touxiangFile"));
                intent.putExtra("guohuiFile", getIntent().getSerializableExtra("guohuiFile"));
                intent.putExtra("zhizhaoFile", getIntent().getSerializableExtra("zhizhaoFile"));
                intent.putExtra("xukezhengFile", getIntent().getSerializableExtra("xukezhengFile"));

                intent.putExtra("yinhangZhanghao", zhanghao);
                intent.putExtra("yinhangMingcheng", mingcheng);
                intent.putExtra("yinhangKaihu", kaihu);

                intent.putExtra("payee_name", payee_name);
                intent.putExtra("account_type", account_type);


                intent.putExtra("response", response);

                startActivity(intent);
            }
        }
    }

    /**
     * 适配器
     */
    class FmPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list instance the activity built, not a copy, so its order defines the page
         * positions.
         */
        private ArrayList<Fragment> fragments;

        public FmPagerAdapter(ArrayList<Fragment> fragments, FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position whose fragment is not already in
            // the manager. It hands back the pre-built instance for that index.
            return fragments.get(position);
        }
    }
}
