/*
 * Lets the user search merchants by text and pick one, which goes back to the caller as a JSON
 * string. onCreate builds the views, then fetches with an empty search term. Every change to the
 * search box fetches again with the current text, together with the "city_id" extra from the
 * launching Intent. A successful response replaces the shared merchants array and, on the UI
 * thread, either installs a new MyAdapter or shows the empty-list layout. Tapping a row puts that
 * row's JSON in the "merchant" extra, sets RESULT_OK and finishes.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class ShiyongShangjiaList_SelectActivity extends AppCompatActivity implements View.OnClickListener{

   private ListView listView;
   private TextView backBtn;
   private LinearLayout listNullLay;

   private HttpImplement httpImplement;
   /**
    * Latest merchant array from the server, replaced on every "ok" response and read by the
    * runnable posted to the UI thread.
    */
   JSONArray merchants;
   MyAdapter adapter;

   protected ImageButton clearSearch;
   protected EditText query;
   protected InputMethodManager inputMethodManager;

    /**
     * Read again from the "city_id" extra before each request; getIntExtra gives 0 when the caller
     * did not set it.
     */
    int city_id = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
       // Window features have to be requested before content is added, so this precedes
       // setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_shiyongshangjia_list_select);

       httpImplement = new HttpImplement();

       // initView runs first because the response handling in initData touches listView and
       // listNullLay.
       initView();
       initData("");

    }

    private void initView() {

        inputMethodManager = (InputMethodManager)this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        listNullLay = findViewById(R.id.listNullLay);

        query = (EditText) findViewById(R.id.query);
        query.setHint("搜索商家");
        clearSearch = (ImageButton) findViewById(R.id.search_clear);

        listView = (ListView)findViewById(R.id.listView);
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke starts a new request and nothing cancels earlier ones, so the
                // list shows whichever response is handled last.
                initData(s.toString());

                // The clear button is shown only while there is text to clear; INVISIBLE keeps its
                // space in the layout.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which reloads the
                // unfiltered list and hides this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the JSONObject that MyAdapter.getItem returns for this position. Its
                // full JSON text becomes the "merchant" extra, which ShiyongShangjiaListctivity
                // forwards in its onActivityResult.
                JSONObject jsonObject = (JSONObject)parent.getAdapter().getItem(position);
                Intent data = new Intent();
                data.putExtra("merchant",jsonObject.toString());
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });


    }

    private void initData(String search) {

        city_id = getIntent().getIntExtra("city_id",0);

        // The city id is sent as a decimal string, so the default 0 goes out as "0".
        httpImplement.getMerchantsSame(Constants.JWT, "0", "200", search,city_id+"", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String s) throws IOException {
                try {

                    JSONObject ob = new JSONObject(s);
                    String status = ob.getString("status");
                    System.out.println("status:" + status);
                    // A status other than "ok" leaves the list as it was. A missing "status" or
                    // "merchants" key throws JSONException, which is only printed.
                    if (status.equals("ok")) {
                        merchants = ob.getJSONArray("merchants");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each response gets a new adapter rather than an update to the
                                // old one. An empty array shows listNullLay and hides the list.
                                if(merchants.length()!=0){
                                    listNullLay.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter = new MyAdapter(ShiyongShangjiaList_SelectActivity.this,merchants);
                                    listView.setAdapter(adapter);

                                }else{
                                    listNullLay.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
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
    public void onClick(View v) {
        if(v==backBtn){
            finish();
        }

    }

    protected void hideSoftKeyboard() {

        // Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. Otherwise it
        // hides the keyboard through the focused view's window token, and it is a no-op when no
        // view has focus.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows one row per element of the merchant JSONArray it was given; the position doubles as
     * the row id.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Context ctx;
        private LayoutInflater mInflater;//布局装载器对象
        private JSONArray merchants;

        public MyAdapter(Context context, JSONArray merchants) {
            this.ctx = context;
            this.merchants = merchants;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return merchants.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null when the element at this position is not a JSON object.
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
            // Recycled row views carry their ViewHolder as a tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder=null;

            //convertView为空则使用inflate函数导入
            if(convertView==null){
                holder=new ViewHolder();

                //导入项目视图
                convertView=mInflater.inflate(R.layout.item_shiyongshangjia,null);


                holder.nameTv=(TextView) convertView.findViewById(R.id.name_et);
                holder.addressTv=(TextView) convertView.findViewById(R.id.address_et);
                holder.logoImg=convertView.findViewById(R.id.logo);

                //设置标志
                convertView.setTag(holder);
            }else{
                //否则通过getTag找回之前设置的convertView
                holder=(ViewHolder)convertView.getTag();
            }

            try {
                JSONObject jsonObject = merchants.getJSONObject(position);

                // If any of the four keys is missing, getString throws and the catch leaves this
                // row's views as they were.
                String name = jsonObject.getString("name");
                String logo = jsonObject.getString("logo");
                String region = jsonObject.getString("region");
                String detail_address = jsonObject.getString("detail_address");

                holder.nameTv.setText(name);
                // Region and detail address are joined with no separator; for example "天河区" and
                // "体育西路1号" show as "天河区体育西路1号".
                holder.addressTv.setText(region+detail_address);

                // Glide is tied to the activity, so the image load follows the activity's
                // lifecycle.
                Glide.with(ShiyongShangjiaList_SelectActivity.this).load(logo).into(holder.logoImg);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {


            public TextView nameTv;
            public TextView addressTv;
            public ImageView logoImg;



        }


    }


}
