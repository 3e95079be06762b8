/*
 * Shows a list of merchants that the caller passes as a JSON array string in the "merchants"
 * intent extra, with an optional "title" extra for the header. onCreate inflates the layout,
 * initView looks up the views and wires the listeners, and initData reads the extras, hides the
 * top bar and hands the parsed array to MyAdapter. MyAdapter renders each merchant's name,
 * combined address and logo. Tapping the back button or any row closes the screen.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitShiyongShangjiaListctivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private HttpImplement httpImplement;
    /**
     * Parsed in initData, and the same instance is handed to MyAdapter, so the adapter reads
     * exactly what was parsed here.
     */
    JSONArray merchants;
    MyAdapter adapter;
    private TextView titleTv;
    private String fromActivity;
    private LinearLayout topLay;
    private LinearLayout listNullLay;

    private TextView query;
    private ListView listView;
    protected InputMethodManager inputMethodManager;
    protected RelativeLayout search_barLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shiyongshangjia_list);
        httpImplement = new HttpImplement();
        initView();
        // Must run after initView, because it writes to titleTv, topLay and listView, which are
        // only assigned there.
        initData("");
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        topLay = (LinearLayout) findViewById(R.id.topLay);
        listNullLay = (LinearLayout) findViewById(R.id.listNullLay);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        query = (TextView) findViewById(R.id.query);
        search_barLay = (RelativeLayout) findViewById(R.id.search_barLay);
        query.setHint("搜索商家");
        listView = (ListView) findViewById(R.id.listView);
        backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        query.setOnClickListener(this);
        // Any row finishes the activity; the handler reads nothing from the tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finish();
            }
        });

    }

    private void initData(String query) {
        String title1 = getIntent().getStringExtra("title");
        // When the extra is absent, the title text from the layout is kept.
        if(title1 != null){
            titleTv.setText(title1);
        }
        fromActivity = getIntent().getStringExtra("fromActivity");
        System.out.println("fromActivity:" + fromActivity);
        topLay.setVisibility(View.GONE);
        try {
            // If the extra is not a valid JSON array, the JSONException is caught below and no
            // adapter is set, so the list stays empty.
            merchants = new JSONArray(getIntent().getStringExtra("merchants"));
            adapter = new MyAdapter(this, merchants);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }

    protected void hideSoftKeyboard() {
        // Hides the keyboard only when the window's soft input mode isn't already the hidden state
        // and some view has focus. HIDE_NOT_ALWAYS leaves it open if the user explicitly opened
        // it.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }

    //--------------------MyAdapter----------------------------------
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context ctx;
        private JSONArray merchants;

        public MyAdapter(Context context, JSONArray merchants) {
            this.ctx = context;
            this.merchants = merchants;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * One row per array element, in array order.
         */
        public int getCount() {
            return merchants.length();
        }

        /**
         * Returns null when the element at the position is not a JSON object.
         */
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = merchants.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView when it is given and takes its ViewHolder from the tag, so
         * findViewById runs only when a new row is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            final ExitShiyongShangjiaListctivity.MyAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ExitShiyongShangjiaListctivity.MyAdapter.ViewHolder();
                // Inflating with a null parent means the item root's layout parameters are not
                // resolved against the list.
                v = mInflater.inflate(R.layout.item_shiyongshangjia, null);
                holder.nameTv = (TextView) v.findViewById(R.id.name_et);
                holder.addressTv = (TextView) v.findViewById(R.id.address_et);
                holder.logoImg = (ImageView) v.findViewById(R.id.logo);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ExitShiyongShangjiaListctivity.MyAdapter.ViewHolder) v.getTag();
            }
            try {
                // getString throws if any of the four keys is missing, and the rest of the binding
                // is skipped. A recycled row then keeps the previous merchant's text and logo.
                JSONObject merchant = merchants.getJSONObject(position);
                String name = merchant.getString("name");
                String headPic = merchant.getString("logo");
                String region = merchant.getString("region");
                String detail_address = merchant.getString("detail_address");
                holder.nameTv.setText(name);
                // Region and detail address are joined with no separator, so "A" and "B" show as
                // "AB".
                holder.addressTv.setText(region + detail_address);

                // Glide loads the logo URL into the row's image and ties the request to this
                // activity's lifecycle.
                Glide.with(ExitShiyongShangjiaListctivity.this).load(headPic).into(holder.logoImg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;

        }

        class ViewHolder {
            public TextView nameTv;
            public TextView addressTv;
            public ImageView logoImg;
        }
    }


}
