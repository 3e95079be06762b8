/*
 * Shows the coupon packages in the "auditing" state and marks the unread ones. Each onResume calls
 * refreshData, which starts two independent requests: one for the unread ids, kept in
 * shenheUnreadArray, and one for the packages, which are filtered and wrapped in a new MyAdapter.
 * Either answer can arrive first, so the adapter reads shenheUnreadArray whenever a row is drawn,
 * and each answer triggers a redraw on the UI thread. Tapping a row's detail text asks the server
 * to mark the package read and opens the detail screen.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuliBaoShenheActivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private TextView xiangqingTv;
    public ListView listView ;
    private HttpImplement httpImplement;
    /**
     * Holds the ids of unread packages, or null until the first unread answer arrives; it is
     * written in the network callback and read by MyAdapter.getView.
     */
    public JSONArray shenheUnreadArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fulibao_shenpi);
        // initView makes no request, so it can run before httpImplement exists; onResume, which
        // uses httpImplement, always comes after onCreate.
        initView();
        httpImplement =new HttpImplement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first show and on every return from the detail screen, so both the list
        // and the badges are reloaded each time.
        refreshData("auditing");
    }

    private void initView() {

        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        JSONArray jsonArray = new JSONArray();
        MyAdapter adapter = new MyAdapter(this, jsonArray);
        listView.setAdapter(adapter);

    }

    public void getUnreadMessage() {
        httpImplement.coupon_packages_message_type(Constants.JWT, "auditing", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String data) throws IOException {
                System.out.println("response1::::" + data);
                // A reply without a "total" or "unread" key throws JSONException and is dropped
                // without output, leaving the previous array and badges as they were.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("ok")) {
                        int total = jsonObject.getInt("total");
                        shenheUnreadArray = jsonObject.getJSONArray("unread");
                        // The list may be drawn already: it is drawn again with the unread badges.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        });

                    }

                } catch (JSONException e) {
                }

            }
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    public void refreshData(String query_status) {
        // Both requests go out at once, and neither waits for the other.
        getUnreadMessage();
        // Asks for page "0" with page size "10" of packages in query_status; only that first page
        // is ever shown.
        httpImplement.getCoupon_packagesList(Constants.JWT,query_status,"0","10",new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String data) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    // getInt and getString throw on a missing key, so a reply lacking "total",
                    // "pageno" or "pagesize" is rejected whole and the list stays as it was.
                    if (status != null && status.equals("ok")) {
                        int total = jsonObject.getInt("total");
                        String pageno = jsonObject.getString("pageno");
                        String pagesize = jsonObject.getString("pagesize");
                        JSONArray coupon_packages = jsonObject.getJSONArray("coupon_packages");
                        JSONArray myArray = new JSONArray();
                        // Keeps only packages whose owner is "boss" or "self", in server order;
                        // for example, owners boss, other and self give two rows. A package
                        // without the owner key aborts the whole reply.
                        for(int i=0;i<coupon_packages.length();i++){
                            JSONObject coupon_package = coupon_packages.getJSONObject(i);
                            String coupon_package_owner = coupon_package.getString("coupon_package_owner");
                            if(coupon_package_owner.equals("boss") || coupon_package_owner.equals("self")){
                                myArray.put(coupon_package);
                            }
                        }
                        MyAdapter adapter = new MyAdapter(FuliBaoShenheActivity.this, myArray);
                        // The adapter is swapped in on the UI thread, since views may only be
                        // touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });

                    }
                }catch (JSONException e) {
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
        if(view ==backBtn){
            // finish only schedules the close, so the "Fragment2RefreshData" broadcast below still
            // goes out.
            finish();
            sendBroadcast(new Intent("Fragment2RefreshData"));
        }
    }

    /**
     * Binds a fixed JSONArray of packages to rows; new data arrives by replacing the whole
     * adapter, never by changing this array.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private JSONArray coupon_packages;

        private LayoutInflater mInflater;

        public MyAdapter(Context context, JSONArray coupon_packages) {
            ctx = context;
            this.coupon_packages = coupon_packages;
            System.out.println("context:" + context);
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            System.out.println("coupon_packages.length():" + coupon_packages.length());
            return coupon_packages.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // An out-of-range position throws JSONException, which is printed and turned into
                // a null return.
                return coupon_packages.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only once, and a reused view gets its holder back from the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_fulibao_shenpi, null);
                holder = new ViewHolder();

                holder.logoImg = convertView.findViewById(R.id.img1);
                holder.nameTv = convertView.findViewById(R.id.name_et);
                holder.shangjiaTv = convertView.findViewById(R.id.shangjiaTv);
                holder.timeTv = convertView.findViewById(R.id.timeTv);
                holder.beizhuTv = convertView.findViewById(R.id.beizhuTv);
                holder.xiangqingTv = convertView.findViewById(R.id.xiangqingTv);
                holder.unreadTV = convertView.findViewById(R.id.unreadTV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Any missing key among these throws before the texts are set, so the row keeps
                // whatever its recycled view showed before.
                final JSONObject coupon_package = coupon_packages.getJSONObject(position);
                String name = coupon_package.getString("name");
                String remark = coupon_package.getString("remark");
                String packageTime = coupon_package.getString("package_time");
                String merchantName = coupon_package.getString("merchant_name");
                String applicant = coupon_package.getString("applicant");
                final int id = coupon_package.getInt("id");
                boolean isUnread = false;
                // 未读列表可能尚未返回
                for(int j =0;shenheUnreadArray != null && j<shenheUnreadArray.length();j++){
                    if(id ==shenheUnreadArray.getInt(j)){
                        isUnread = true;
                        break;
                    }
                }
                // Visibility is set both ways because a recycled row may still carry the badge of
                // another package.
                if (isUnread) {
                    holder.unreadTV.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadTV.setVisibility(View.GONE);
                }
                holder.nameTv.setText(name);
                holder.shangjiaTv.setText(merchantName);
                holder.timeTv.setText(packageTime);
                holder.beizhuTv.setText(applicant);

                // A new listener is set on each bind, so a recycled row opens the package it now
                // shows, through the captured id and coupon_package.
                holder.xiangqingTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Mark-read is fire-and-forget: its result is ignored and the detail
                        // screen opens at once, so the badge clears only if the server has
                        // recorded the change by the next onResume.
                        httpImplement.coupon_packages_mark_read(Constants.JWT, id+""
                                , new OkHttpUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, String data) throws IOException {

                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {

                                    }
                                });

                        Intent intent = new Intent(FuliBaoShenheActivity.this,FulibaoXiangqingActivity.class);
                        // The package is passed as its JSON text under the extra "coupon_package".
                        intent.putExtra("coupon_package",coupon_package.toString());
                        startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {


            public ImageView desImg;
            public TextView nameTv;
            public TextView shangjiaTv;
            public TextView statusTv;
            public TextView timeTv;
            public TextView beizhuTv;
            public ImageView logoImg;

            private TextView xiangqingTv;
            private TextView unreadTV;


        }
    }

}
