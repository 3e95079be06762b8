/*
 * Loads a customer's coupons from the server and lets the user pick one to return to the calling
 * activity as a result. initData reads user_id and the purchase total xiaofeiZonge from the
 * intent, then requests the coupon list through HttpImplement; on an "ok" status the JSON array is
 * wrapped in MyAdapter on the UI thread. Tapping a row checks the coupon against the spending
 * threshold and against the coupons passed in the "coupons" extra. Only when both checks pass does
 * it set RESULT_OK with the coupon JSON under "coupon" and finish. The item listener is installed
 * in initView before any data arrives, and it relies on the adapter returning JSONObject items.
 */
package com.telmevia.xiaozhitiao.hexiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils.MyNetCall;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HexiaoFuliquanListctivity extends AppCompatActivity implements
		OnClickListener{
	/**httpImplement**/
	private  HttpImplement httpImplement;
	/**user_id**/
	private int user_id;
	/**xiaofeiZonge:消费总额**/
	private double xiaofeiZonge;
	//title 
	private Button backBtn;
	/**listview**/
	private ListView listView;
	

 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----------------onCreate1111111---------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏  
		setContentView(R.layout.activity_fuliquan_list);
		System.out.println("----------------onCreate2222222222----------------------");
		initView();
		initData();
	}

 
	
	/**初始化view**/
	private void initView(){
		listView=(ListView) findViewById(R.id.listView);
		backBtn=(Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		
		//监听item 选择的哪个福利券
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 	@Override
		 	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The cast holds because MyAdapter.getItem returns the JSONObject at that
					// index of the coupons array.
					JSONObject selectJsonObject = (JSONObject) parent.getItemAtPosition(position);
					int selectCouponId = selectJsonObject.getInt("id") ;
					int availableTrigger = selectJsonObject.getInt("available_trigger");//满多少钱可用
					// Example: a trigger of 50 with a total of 30.0 shows the toast and keeps the
					// screen open; a total of exactly 50.0 passes, since only a trigger strictly
					// above the total is refused.
					if(availableTrigger>xiaofeiZonge){
						Toast.makeText(HexiaoFuliquanListctivity.this,"消费满"+availableTrigger+"元才可使用",Toast.LENGTH_SHORT).show();
						return;
					}
					/**已经添加过的福利券不可以再添加**/
					JSONArray selectedCoupons = new JSONArray(getIntent().getStringExtra("coupons").toString());
					boolean isBeenSelected=false;
					// Linear scan of the coupons already chosen on the calling screen, matched by
					// id; the first match stops the scan. The "coupons" extra must be present and
					// hold JSON array text for the parse above to succeed.
					for(int i=0;i<selectedCoupons.length();i++){
						int couponId = selectedCoupons.getJSONObject(i).getInt("id");
						if(selectCouponId==couponId){
							isBeenSelected=true;
							break;
						}
					}

					if(isBeenSelected){
						Toast.makeText(HexiaoFuliquanListctivity.this,"已添加过该福利券",Toast.LENGTH_SHORT).show();
					}else{
						//返回成功
						Intent resultIntent = new Intent();
						// The caller receives the whole coupon as JSON text and can rebuild it
						// with new JSONObject.
						resultIntent.putExtra("coupon",selectJsonObject.toString());
						HexiaoFuliquanListctivity.this.setResult(RESULT_OK,resultIntent);
						HexiaoFuliquanListctivity.this.finish();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

		 	}
		 });
	}
	

	/**初始化数据**/
	private void initData(){
		// Must be read before the request below, because user_id is part of that request.
		user_id=getIntent().getIntExtra("user_id",0);
		xiaofeiZonge=getIntent().getDoubleExtra("xiaofeiZonge",0);
		httpImplement = new HttpImplement();
		//渲染 已领福利券
		httpImplement.users_merchant_coupons(Constants.JWT, "merchant", user_id, "1", "100", new MyNetCall() {
			// A JSON parse error here is caught and printed, and the list is left without rows.
			@Override
			public void success(Call call, String response) throws IOException {
					try {							
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						System.out.println("status:" + status);
						// Any other status leaves the list without an adapter.
						if (status.equals("ok")) {
							final JSONArray coupons = jsonObject.getJSONArray("coupons");

									// Adapter creation and setAdapter are posted to the UI thread
									// because the list view may only be changed there.
									HexiaoFuliquanListctivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											MyAdapter adapter = new MyAdapter(HexiaoFuliquanListctivity.this, coupons);
											listView.setAdapter(adapter);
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


 
	@Override
	public void onClick(View view) {
		if(view==backBtn){
			finish();
		}
	}
	
	
	
	/**myAdapter**/
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context ctx;
		private JSONArray coupons;

		public MyAdapter(Context ctx, JSONArray coupons) {
			this.ctx = ctx;
			this.coupons = coupons;
			this.mInflater = LayoutInflater.from(ctx);
		}

		
		
		@Override
		public int getCount() {
			// The row count follows the array from the response, so an empty array shows no rows.
			return coupons.length();
		}
		@Override
		public Object getItem(int position) {
			// Returns null only if the array has no value at that index.
			try {
				return coupons.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder cached in the
			// tag spares recycled rows the repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
				holder.shuomingLay=(LinearLayout) convertView.findViewById(R.id.shuomingLay);
				holder.shuomingTv=(TextView) convertView.findViewById(R.id.shuomingTv);
				holder.priceTv=(TextView) convertView.findViewById(R.id.price);
				holder.nameTv=(TextView) convertView.findViewById(R.id.name);
				holder.menkanTv=(TextView) convertView.findViewById(R.id.menkan);
				holder.youxiaoqiTv=(TextView) convertView.findViewById(R.id.youxiaoqi);
				holder.leibieTv=(TextView) convertView.findViewById(R.id.leibieTv);
				holder.statusImg=(ImageView) convertView.findViewById(R.id.statusImg);
				holder.chongzhiBtn=(TextView) convertView.findViewById(R.id.chongzhiBtn);
				holder.sub_nameTv=(TextView) convertView.findViewById(R.id.sub_nameTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				// Every key read below is required; if one is missing, the JSONException is caught
				// and the row keeps whatever text a recycled view last showed.
				JSONObject jsonObject=coupons.getJSONObject(position);
				int id=jsonObject.getInt("id");
				String name=jsonObject.getString("name");
				String sub_name=jsonObject.getString("sub_name");
				String number=jsonObject.getString("number");
				String description=jsonObject.getString("description");
				int type_id=jsonObject.getInt("type_id");
				int available_time=jsonObject.getInt("available_time");
				int available_trigger=jsonObject.getInt("available_trigger");
				int used_times=jsonObject.getInt("used_times");
				int item_times = jsonObject.getInt("item_times");
				double item_value=jsonObject.getDouble("item_value");
				// Full value across all allowed uses; it is used only for the remaining-value text
				// below.
				double allBalance=item_times*(item_value);
 
				
				// type_id values 1 to 10 map to the letters A to J; any other value leaves the
				// category label empty.
				String leibie="";
				if(type_id==1){
					leibie="【A类】使用说明";
				}else if(type_id==2){
					leibie="【B类】使用说明";
				}else if(type_id==3){
					leibie="【C类】使用说明";
				}else if(type_id==4){
					leibie="【D类】使用说明";
				}else if(type_id==5){
					leibie="【E类】使用说明";
				}else if(type_id==6){
					leibie="【F类】使用说明";
				}else if(type_id==7){
					leibie="【G类】使用说明";
				}else if(type_id==8){
					leibie="【H类】使用说明";
				}else if(type_id==9){
					leibie="【I类】使用说明";
				}else if(type_id==10){
					leibie="【J类】使用说明";
				}
				
				
				holder.nameTv.setText(name);
				holder.sub_nameTv.setText(sub_name);
				// Remaining value is item_times × item_value − used_times × item_value, truncated to
				// int; 3 × 10.0 − 1 × 10.0 shows "20".
				holder.priceTv.setText(""+(int)(allBalance-used_times*item_value));
				holder.leibieTv.setText(leibie);
				holder.youxiaoqiTv.setText("有效期"+available_time+"天");
				// A trigger of 0 means no minimum spend, and the item-click check never refuses
				// such a coupon for a non-negative total.
				if(available_trigger==0){
					holder.menkanTv.setText("无门槛");
				}else{
					holder.menkanTv.setText("满"+available_trigger+"元可用");
				}
				
				// The guard covers the case where item_fuliquan_2 has no shuomingTv view and
				// findViewById returned null.
				if(holder.shuomingTv!=null){
					holder.shuomingTv.setText(description);
				}
	 
				//隐藏状态图片和充值按钮
				holder.statusImg.setVisibility(View.GONE);
				// Both are hidden on every bind, so a recycled row never shows them in this list.
				holder.chongzhiBtn.setVisibility(View.GONE);
							
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		     
			return convertView;
		}
		
		
		 /**ViewHolder**/
		 class ViewHolder {
			/**
			 * Caches the row's views; only the fields assigned in getView are non-null.
			 */
			public ImageView statusImg;
			public LinearLayout shuomingLay;
			private TextView shuomingTv;
			private TextView priceTv , menkanTv,  youxiaoqiTv ,leibieTv
				,chongzhiBtn,sub_nameTv,timesTv,allPricesTv;
			public TextView number, nameTv;
		}
	 
		
	}
	
	
	
	
}
