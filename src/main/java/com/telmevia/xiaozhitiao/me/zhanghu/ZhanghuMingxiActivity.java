/*
 * Displays a titleless list with a back button that finishes the activity. initView binds the
 * ListView and the button, then attaches the inner BaseAdapter, created with a null data list. The
 * adapter always reports six rows and inflates each from item_zhanghu_mingxi, so the list repeats
 * that layout's own content six times.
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

public class ZhanghuMingxiActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView listView;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // This must precede setContentView, because feature requests are refused once the window
        // has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhuanghu_mingxi);
        System.out.println("----------------onCreate2222222222----------------------");

        initView();
    }

    private void initView() {
        listView=(ListView)findViewById(R.id.listView);
        backBtn=(Button)findViewById(R.id.back);

        backBtn.setOnClickListener(this);

        // Passing null as the list is harmless to drawing, because getCount and getView never
        // consult it.
        MyAdapter mAdapter= new MyAdapter(ZhanghuMingxiActivity.this,null);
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
            // The ListView asks getView for positions 0 through 5 because of this constant.
            return 6;
        }

        @Override
        public Object getItem(int i) {
            return lxrs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Without a recycled view a new row is inflated with no parent ViewGroup. A recycled
            // row is handed back as is, since no per-position data is bound into it.
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.item_zhanghu_mingxi, null);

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
