/*
 * Shows a paged list of pay records between two dates picked on screen, with three totals above
 * it. onResume, pull-to-refresh, load-more and each date pick set or advance pageno and then call
 * initData, which asks for one page of PAGESIZE records from the start date at 00:00:00 to the end
 * date at 23:59:59. The response is applied on the UI thread: page 1 replaces the contents of the
 * shared pay_records array, later pages append to it, and the adapter reads that same array
 * instance. Tapping a row opens HexiaoActivity with the record's id, and coming back triggers
 * onResume, which reloads page 1.
 */
package com.telmevia.xiaozhitiao.hexiao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HexiaoMingxiListActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView hxZongTv;
    private TextView xfjZongTv;
    private TextView quanZongTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private Button backBtn;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    MyAdapter adapter;
    /**
     * The single array that both the activity and MyAdapter hold; initData changes it in place and
     * never reassigns it, so the adapter sees new rows once notified.
     */
    JSONArray pay_records;
    /**
     * Page number sent with each request, starting at 1; set to 1 by resume, refresh and date
     * picks, raised by load-more, and lowered again when a request fails.
     */
    private int pageno=1;
    private static final int PAGESIZE=20;
    private int merchant_id;
    private HttpImplement httpImplement;
    private double xiaofeiZonge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // Window features have to be requested before setContentView adds content, so this order
        // is needed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hexiao_list);
        // Only views are set up here; the first data request comes from onResume.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is fetched from the first page on every resume, which includes the first start
        // after onCreate and returning from the screen a row click opens.
        pageno=1;
        initData();
    }

    private void initView(){
        hxZongTv=findViewById(R.id.hxZongTv);
        xfjZongTv=findViewById(R.id.xfjZongTv);
        quanZongTv=findViewById(R.id.quanZongTv);
        startTimeTv=findViewById(R.id.startTimeTv);
        endTimeTv=findViewById(R.id.endTimeTv);

        backBtn=findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        recyclerView=findViewById(R.id.recycler);
        refreshLayout=findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the response handler clear the list before refilling
                // it.
                pageno=1;
                initData();
                // Ends the refresh animation after 2000 ms even if no answer comes; a successful
                // response also calls finishRefresh on the UI thread.
                refreshLayout.finishRefresh(2000);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; failed() steps it back so the same page
                // is asked for again.
                pageno=pageno+1;
                initData();
                refreshLayout.finishLoadMore(2000);
            }
        });


        // Both date fields start at today as yyyy-MM-dd; Calendar.MONTH is 0-based, hence the +1,
        // and single digits are padded, so month 3 and day 5 become "03" and "05".
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day= calendar.get(Calendar.DAY_OF_MONTH);
        String paramYear=year+"";
        String paramMonth="";
        String paramDay="";
        if(month<10){
            paramMonth="0"+month;
        }else{
            paramMonth=month+"";
        }
        if(day<10){
            paramDay="0"+day;
        }else{
            paramDay=day+"";
        }
        endTimeTv.setText(paramYear+"-"+paramMonth+"-"+paramDay);
        startTimeTv.setText(paramYear+"-"+paramMonth+"-"+paramDay);

        // The adapter gets this exact array instance, which later responses fill in place.
        pay_records=new JSONArray();
        adapter=new MyAdapter(this,pay_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    private void initData(){
        xiaofeiZonge=getIntent().getDoubleExtra("xiaofeiZonge",0);
        httpImplement=new HttpImplement();
        // Each picked day is widened to a full day, so choosing the same date in both fields
        // covers that whole day.
        String endTime=endTimeTv.getText().toString();
        endTime=endTime+" 23:59:59";
        String startTime=startTimeTv.getText().toString();
        startTime=startTime+" 00:00:00";
        // Page number and page size go as strings; the callbacks hand their view work to
        // runOnUiThread, so views and pay_records are only changed on the UI thread.
        httpImplement.orders_pay_records(Constants.JWT, pageno + "", PAGESIZE + "", "merchant", startTime, endTime, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(okhttp3.Call call, String response) throws IOException {
                JSONObject jsonObj= null;
                try {
                    jsonObj = new JSONObject(response);
                    String status=jsonObj.getString("status");
                    System.out.println("status:"+status);
                    // Only an "ok" status changes the list or totals; any other status leaves the
                    // screen as it was, and the delayed finish calls end the indicators.
                    if(status.equals("ok")){
                        // Totals are parsed before switching threads and narrowed to float, which
                        // is how they are later printed.
                        float total_discount_fee=(float)jsonObj.getDouble("total_discount_fee");
                        float total_consumer_price=(float)jsonObj.getDouble("total_consumer_price");
                        float total_coupon_price=(float)jsonObj.getDouble("total_coupon_price");
                        JSONArray pay_record=jsonObj.getJSONArray("pay_records");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // pageno is read when the response arrives; on page 1 the
                                    // array is emptied one element at a time, because it cannot be
                                    // reassigned, and then refilled, while other pages only
                                    // append.
                                    if(pageno==1){
                                        while(pay_records.length()>0){
                                            pay_records.remove(0);
                                        }
                                        for(int j=0;j<pay_record.length();j++){
                                            pay_records.put(pay_record.getJSONObject(j));
                                        }
                                    }else{
                                        for(int j=0;j<pay_record.length();j++){
                                            pay_records.put(pay_record.getJSONObject(j));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Printed with float formatting, so 12.5 shows as "12.5" and 8
                                // shows as "8.0".
                                hxZongTv.setText(total_discount_fee+"");
                                xfjZongTv.setText(total_consumer_price+"");
                                quanZongTv.setText(total_coupon_price+"");

                                // A full data-set change is signalled because rows may have been
                                // both removed and added.
                                adapter.notifyDataSetChanged();
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page that failed is asked for again by the next load-more.
                        if(pageno>1){
                            pageno=pageno-1;
                        }
                        Toast.makeText(HexiaoMingxiListActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields that initView registered.
        if(v==backBtn){
            this.finish();
        }else if(v==startTimeTv){
            // The picker always opens at today, not at the date already in the field.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            showDatePickerDialog(this, startTimeTv, calendar);
        }else if(v==endTimeTv){
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            showDatePickerDialog(this, endTimeTv, calendar);
        }

    }

    /**
     * Binds each pay record from the shared array to a row; the adapter itself is the click
     * listener for every row.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> implements View.OnClickListener {

        private Context mContext;
        private JSONArray pay_records;

        public MyAdapter(Context context, JSONArray array) {
            this.pay_records = array;
            mContext = context;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            System.out.println("------------------onCreateViewHolder----------------------");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hexiao, parent, false);
            view.setOnClickListener(this);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            try {
                // Every key is read before any view is set, so a record missing any key throws
                // before binding and leaves a recycled holder showing its previous values.
                JSONObject jsonObj = pay_records.getJSONObject(position);
                int id = jsonObj.getInt("id");
                double total_price = jsonObj.getDouble("total_price");
                double pay_price = jsonObj.getDouble("pay_price");
                double consumer_price = jsonObj.getDouble("consumer_price");
                String user_name = jsonObj.getString("user_name");
                String merchant_name = jsonObj.getString("merchant_name");
                String order_time = jsonObj.getString("order_time");
                String statusString = jsonObj.getString("status");
                String status_type = jsonObj.getString("status_type");
                String user_avatar_url = jsonObj.getString("user_avatar_url");
                String merchant_avatar_url = jsonObj.getString("merchant_avatar_url");
                holder.nameTv.setText(user_name);
                Glide.with(HexiaoMingxiListActivity.this).load(user_avatar_url).into(holder.headImg);
                // Amounts get a ￥ prefix and Java double formatting, so 8.0 shows as "￥8.0".
                holder.zongeTv.setText("￥" + total_price);
                holder.hexiaoZongTv.setText("￥" + consumer_price);
                holder.shijiPayTv.setText("￥" + pay_price);
                holder.timeTv.setText(order_time);
                holder.kehuNameTv.setText(user_name);
                holder.shangjiaNameTv.setText(merchant_name);

                // Each known status sets the label, text color and background together; any other
                // status string leaves the button as it was last bound.
                if (statusString.equals("wait_confirm")) {
                    holder.confirmBtn.setText("待确认");
                    holder.confirmBtn.setTextColor(0xffffffff);
                    holder.confirmBtn.setBackgroundResource(R.drawable.bg_daiqueren);
                } else if (statusString.equals("confirmed")) {
                    holder.confirmBtn.setText("已成功");
                    holder.confirmBtn.setTextColor(0xffffffff);
                    holder.confirmBtn.setBackgroundResource(R.drawable.bg_yichenggong);
                } else if (statusString.equals("wait_cancel")) {
                    holder.confirmBtn.setText("取消中");
                    holder.confirmBtn.setTextColor(0xffd13230);
                    holder.confirmBtn.setBackgroundResource(R.drawable.bg_quxiaozhong);
                } else if (statusString.equals("canceld")) {
                    holder.confirmBtn.setText("已取消");
                    holder.confirmBtn.setTextColor(0xff999999);
                    holder.confirmBtn.setBackgroundResource(R.drawable.bg_yiquxiao);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared array directly, so it reflects changes as soon as
            // notifyDataSetChanged is called.
            return pay_records.length();
        }

        @Override
        public void onClick(View v) {
            // The clicked row's position indexes the shared array; the record id and this screen's
            // name go to HexiaoActivity as extras.
            int position = recyclerView.getChildAdapterPosition(v);
            try {
                JSONObject jsonObj = pay_records.getJSONObject(position);
                Intent intent = new Intent(HexiaoMingxiListActivity.this,HexiaoActivity.class);
                intent.putExtra("orderid",jsonObj.getInt("id"));
                intent.putExtra("fromActivity","HexiaoMingxiListActivity");
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Looks up each row's views once so that binding only sets their contents.
         */
        class Holder extends RecyclerView.ViewHolder {
            private TextView zongeTv;
            public TextView hexiaoZongTv;
            public TextView shijiPayTv;
            private TextView timeTv;
            private TextView kehuNameTv;
            private TextView shangjiaNameTv;
            private Button confirmBtn;
            private ImageView headImg;
            private TextView nameTv;
            public Holder(View view) {
                super(view);
                zongeTv = (TextView) view.findViewById(R.id.zongeTv);
                hexiaoZongTv = (TextView) view.findViewById(R.id.hexiaoZongTv);
                shijiPayTv = (TextView) view.findViewById(R.id.shijiPayTv);
                timeTv = (TextView) view.findViewById(R.id.timeTv);
                kehuNameTv = (TextView) view.findViewById(R.id.kehuNameTv);
                shangjiaNameTv = (TextView) view.findViewById(R.id.shangjiaNameTv);
                confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
                nameTv= (TextView) view.findViewById(R.id.nameTv);
                headImg = (ImageView) view.findViewById(R.id.headImg);
            }
        }

    }

    //    时间选择器
    public void showDatePickerDialog(Activity activity, final TextView et, Calendar calendar) {

        // The dialog starts at the given calendar's date; the listener writes the chosen date into
        // the field it was opened for.
        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                // DatePicker months are 0-based, so 0 becomes 1 and is then padded to "01".
                monthOfYear+=1;
                String paramYear=year+"";
                String paramMonth="";
                String paramDay="";
                if(monthOfYear<10){
                    paramMonth="0"+monthOfYear;
                }else{
                    paramMonth=monthOfYear+"";
                }
                if(dayOfMonth<10){
                    paramDay="0"+dayOfMonth;
                }else{
                    paramDay=dayOfMonth+"";
                }
                et.setText(paramYear+"-"+paramMonth+"-"+paramDay);
                // A new date range starts again from page 1, so the list is replaced rather than
                // appended to.
                pageno=1;
                initData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


}
