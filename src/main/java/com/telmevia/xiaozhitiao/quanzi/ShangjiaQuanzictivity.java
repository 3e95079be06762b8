/*
 * Lets the user pick a merchant and returns it to the caller. onCreate builds the list and
 * requests the merchants. On an "ok" status, a new MyAdapter over the returned array is installed
 * from the UI thread. Tapping a row finishes at once with RESULT_OK and that merchant's JSON text
 * in the "merchant" extra, with no confirmation step, while the back button finishes without a
 * result.
 */
package com.telmevia.xiaozhitiao.quanzi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangjiaQuanzictivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private ListView listView;
    private HttpImplement httpImplement;
    protected InputMethodManager inputMethodManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.activity_shangjiaquanzi);

        System.out.println("----------------onCreate2222222222----------------------");

        httpImplement = new HttpImplement();
        initView();

        initData("");
    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.listView);
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the merchant's JSONObject, which is sent back as JSON text that
                // the caller parses again.
                JSONObject merchant = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("merchant",merchant.toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }


    /**
     * Fetches the merchant list and replaces the adapter on status "ok". A non-ok status,
     * malformed JSON or a network failure leaves the list unchanged.
     */
    private void initData(String search) {

        httpImplement.moments_merchants(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(@NonNull Call call, @NonNull String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    System.out.println("status:"+status);
                    if(status.equals("ok")){
                        final JSONArray merchants = jsonObject.getJSONArray("merchants");
                        // The callback runs off the UI thread, so the ListView is only touched
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyAdapter myAdapter = new MyAdapter(ShangjiaQuanzictivity.this, merchants);
                                listView.setAdapter(myAdapter);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(@NonNull Call call, @NonNull IOException e) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }
    }


    /**
     * Hides the keyboard from the focused view, unless the window's soft-input mode is
     * STATE_HIDDEN or no view has focus.
     */
    protected void hideSoftKeyboard() {
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Turns the merchants array into rows with name, address and logo. Rows are reused through a
     * ViewHolder stored in the view's tag.
     */
    public  class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private JSONArray merchants;
        private Context ctx;
        public MyAdapter(Context context, JSONArray merchants){
            this.ctx=context;
            this.merchants=merchants;
            this.mInflater=LayoutInflater.from(context);
        }



        @Override
        public int getCount() {
            return merchants.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the merchant object, or null if that index holds no JSON object.
            try {
                return merchants.getJSONObject(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //convertView为null的时候初始化convertView。
            if(convertView==null){
                holder =new ViewHolder();

                // Inflated with no parent, so layout attributes on the item's root are not applied
                // against the list.
                convertView=mInflater.inflate(R.layout.item_shiyongshangjia, null);
                holder.nameTv = (TextView)convertView.findViewById(R.id.name_et);
                holder.addressTv = (TextView)convertView.findViewById(R.id.address_et);
                holder.logoImg = (ImageView)convertView.findViewById(R.id.logo);


                //把holder存到convertView的标签里
                convertView.setTag(holder);

            }else{
                //取出holder
                holder=(ViewHolder)convertView.getTag();
            }
            try {
                // All four keys must be present. A missing one stops binding, and a reused row
                // keeps its earlier text and image.
                JSONObject jsonObject = merchants.getJSONObject(position);
                String name =jsonObject .getString("name");
                String logo =jsonObject .getString("logo");
                String region =jsonObject .getString("region");
                String detail_address =jsonObject .getString("detail_address");

                holder.nameTv.setText(name);
                // Region and detail address are joined with no separator, so "Region" and "Street
                // 5" show as "RegionStreet 5".
                holder.addressTv.setText(region+detail_address);
                Glide.with(ShangjiaQuanzictivity.this).load(logo).into(holder.logoImg);

            }catch (JSONException e){
                e.printStackTrace();
            }
            return convertView;
        }


        /**
         * Caches the three row views so that getView looks them up only when a row is first
         * inflated.
         */
        class ViewHolder{
            public TextView nameTv;
            public TextView addressTv;
            public ImageView logoImg;
        }

    }
}
