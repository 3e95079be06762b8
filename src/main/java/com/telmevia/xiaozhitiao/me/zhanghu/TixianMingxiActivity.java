/*
 * Displays a titleless list with a back button that finishes the activity. initView binds the
 * ListView and the button, then attaches the inner BaseAdapter, built with no data list. The
 * adapter reports a fixed six rows and draws each one from the item_tixian_mingxi layout, so every
 * row shows only that layout's own content.
 */
package com.telmevia.xiaozhitiao.me.zhanghu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

import java.util.List;
import java.util.Map;

public class TixianMingxiActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView listView;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // This must come before setContentView, because the window refuses feature requests once
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tixian_mingxi);
        System.out.println("----------------onCreate2222222222----------------------");

        initView();
    }

    private void initView() {
        listView=(ListView)findViewById(R.id.listView);
        backBtn=(Button)findViewById(R.id.back);

        backBtn.setOnClickListener(this);

        // The adapter receives null for its list, and the list is never read by getCount or
        // getView, so the screen still builds its six rows.
        MyAdapter mAdapter= new MyAdapter(TixianMingxiActivity.this,null);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        if(view==backBtn){
            finish();
        }
    }
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context ctx;
        private List<Map<String, Object>> lxrs;

        public MyAdapter(Context context, List<Map<String,Object>> lxrs){
            this.ctx=context;
            this.lxrs=lxrs;
            //根据context上下文加载布局
            this.mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The fixed count makes the ListView request getView for positions 0 through 5.
            return 6;
        }

        @Override
        public Object getItem(int i) {
            return lxrs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means the ListView has no recycled row to offer, so a fresh one
            // is inflated without a parent. Otherwise the recycled view is returned unchanged,
            // because every row looks the same.
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.item_tixian_mingxi, null);

                //为view设置标签
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            return convertView;
        }

        //放置组件ID的类
        class ViewHolder{
            public TextView name;
            public TextView number;
            public TextView introduce;
            public Button duihuanmaBtn;
        }

    }
}
