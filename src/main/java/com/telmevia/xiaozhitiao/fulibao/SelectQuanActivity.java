/*
 * Shows a fixed list of coupon kinds built from two parallel string-array resources and, when a
 * row is tapped, opens FuliquanBianjiActivity for that kind. onCreate sets up the window, then
 * initView binds the list and back button, then initData fills the inner MyAdapter with
 * name/description maps and installs the row-click handler. The click handler passes four string
 * extras from this screen's intent on to the next screen unchanged, and adds a 1-based position.
 * The back button only finishes the activity.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SelectQuanActivity extends AppCompatActivity implements
		OnClickListener{
	//title 
	private Button backBtn;
	
	private ListView listView;
	

 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----------------onCreate1111111---------------------");
		// Must run before setContentView; requesting a window feature after content has been set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏  
		setContentView(R.layout.activity_selectquan_list);
		System.out.println("----------------onCreate2222222222----------------------");
		initView();
		initData();
	}

 
	
	/**初始化view**/
	private void initView(){
		listView=(ListView) findViewById(R.id.listView);
		backBtn=(Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
	}
	

	/**初始化数据**/
	private void initData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The row count comes from quan_name alone; quan_des is read at the same index, so it must
		// hold at least as many entries or the loop throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<getResources().getStringArray(R.array.quan_name).length;i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", getResources().getStringArray(R.array.quan_name)[i]);
			map.put("des", getResources().getStringArray(R.array.quan_des)[i]);
			list.add(map);
		}
		MyAdapter adapter=new MyAdapter(SelectQuanActivity.this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent myIntent=new Intent(SelectQuanActivity.this,FuliquanBianjiActivity.class);
				// Sent 1-based: tapping the first row passes 1, the third passes 3.
				myIntent.putExtra("position", position+1);
				// An extra missing from this screen's intent is passed on as a null value.
				myIntent.putExtra("coupon_packageId", getIntent().getStringExtra("coupon_packageId"));//借点从前一个界面过来 ,到下一个界面去用
				myIntent.putExtra("couponArray", getIntent().getStringExtra("couponArray"));
				myIntent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
				myIntent.putExtra("point_ruleId", getIntent().getStringExtra("point_ruleId")); 
				startActivity(myIntent); 
				
			 
			}
		});
		
		
	}


 
	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener, in initView.
		if(view==backBtn){
			finish();
		}
	}
	
	
	
	/**myAdapter**/
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context ctx;
		private List<Map<String, Object>> list;

		/**
		 * Keeps a reference to the caller's list; each getView reads its row from that list.
		 */
		public MyAdapter(Context ctx, List<Map<String, Object>> list) {
			this.ctx = ctx;
			this.list = list;
			this.mInflater = LayoutInflater.from(ctx);
		}

		
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means no recycled row is offered, so one is inflated and its
			// TextViews cached in a ViewHolder tag; recycled rows read the tag instead of
			// repeating the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_select_quan, null);
				holder.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
				holder.desTv=(TextView) convertView.findViewById(R.id.desTv);
			 
			 
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both values are cast to String, matching what initData stores under "name" and
			// "des".
			Map<String, Object> map=list.get(position);
			String name=(String) map.get("name");
			String des=(String) map.get("des");
			holder.nameTv.setText(name);
			holder.desTv.setText(des);
			
		     
			return convertView;
		}
		
		
		 /**ViewHolder**/
		 class ViewHolder {
			public TextView nameTv,desTv;
			
		}
	 
		
	}
	
	
	
	
}
