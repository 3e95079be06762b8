/*
 * Shows a list of membership cards fetched from the server and hands the tapped card back to the
 * calling screen as JSON text. onCreate builds the layout and HTTP helper, initView wires the
 * views and starts the request through initData, and the network callback parses the response and
 * installs a MyAdapter over the returned array on the UI thread. Tapping a row reads that row's
 * JSONObject from the adapter and finishes with RESULT_OK and the extra "huiyuankaJson". The back
 * button finishes without setting a result, so the caller gets Activity's default RESULT_CANCELED.
 */
package com.hyphenate.chatuidemo.ui;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * 会员卡列表选择器，选择将要发送的会员卡
 */
public class SelectSendHuiyuankaListActivity extends AppCompatActivity implements View.OnClickListener {


    private Button backBtn;
    protected EditText query;
    protected ImageButton clearSearch;

    protected InputMethodManager inputMethodManager;

    private ListView listView;

    private HttpImplement httpImplement;
    private String merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_huiyuanka_list);

        // Created before initView because initView calls initData, which uses httpImplement;
        // swapping the two lines would cause a NullPointerException.
        httpImplement = new HttpImplement();

        initView();

        Intent intent = getIntent();
        // Read from the "merchant_id" extra, which is null if the caller did not set it.
        merchant_id = intent.getStringExtra("merchant_id");
        System.out.println("merchant_id2:"+merchant_id);

    }

    private void initView() {
        // The search bar is hidden, so query and clearSearch are looked up but their search UI is
        // not shown.
        findViewById(R.id.search_barLay).setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        query = findViewById(R.id.query);
        query.setHint("搜索会员卡");
        clearSearch = findViewById(R.id.search_clear);
        listView = findViewById(R.id.listView);
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The object comes from MyAdapter.getItem, which is the same array entry drawn at
                // this row. Its full JSON text is returned so the caller can rebuild the object
                // with new JSONObject.
                JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("huiyuankaJson", jsonObject.toString());
                // setResult must come before finish so the caller's onActivityResult receives
                // RESULT_OK together with the extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void initData() {
        // The callback may arrive off the main thread, so the success path only touches the
        // ListView inside runOnUiThread.
        httpImplement.getMembership_cards(Constants.JWT,
                "merchant", "all", "published", "0", "100", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            System.out.println("status:"+status);
                            // The list is filled only when status equals "ok". Any other status,
                            // or a missing "status" or "cards" key (which throws JSONException and
                            // is caught below), leaves the list without an adapter.
                            if(status.equals("ok")){
                                // Declared final so the anonymous Runnable can capture it.
                                final JSONArray cards = jsonObject.getJSONArray("cards");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyAdapter myAdapter = new MyAdapter(SelectSendHuiyuankaListActivity.this, cards);
                                        listView.setAdapter(myAdapter);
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
        // Compared by identity because backBtn is the only view registered with this listener.
        if(view == backBtn){
            finish();
        }
    }


    /**
     * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
     * some view has focus. The window token is taken from that focused view. HIDE_NOT_ALWAYS keeps
     * the keyboard open if it was shown with SHOW_FORCED.
     */
    protected void hideSoftKeyboard() {
        if (SelectSendHuiyuankaListActivity.this.getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (SelectSendHuiyuankaListActivity.this.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(SelectSendHuiyuankaListActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }




    /**
     * Adapter over the server's JSONArray, where list positions map directly to array indices and
     * each row id is its position.
     */
    public class MyAdapter extends BaseAdapter {

        private JSONArray cards;
        private Context ctx;
        private LayoutInflater mInflater;//视图容器

        public MyAdapter(Context ctx, JSONArray cards){
            this.ctx = ctx;
            this.cards = cards;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            System.out.println("cards.length():"+cards.length());
            return cards.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null when the entry at this position is not a JSON object.
                return cards.getJSONObject(position);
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
            ViewHolder viewHolder=null;
            // View holder pattern: a new row inflates the layout once and caches its child views
            // in a ViewHolder stored as the row's tag. A recycled row reuses those cached views
            // instead of calling findViewById on each bind.
            if(convertView==null){
                // Inflated with a null parent, so the layout_ attributes on the item layout's root
                // are not applied.
                convertView = mInflater.inflate(R.layout.item_kapianyunyin_list,null);
                viewHolder = new ViewHolder();
                viewHolder.kayuTv = convertView.findViewById(R.id.kayuTv);
                viewHolder.logoImg = convertView.findViewById(R.id.logoImg);
                viewHolder.shangjiaNameTv = convertView.findViewById(R.id.shangjiaNameTv);
                viewHolder.kaNameTv = convertView.findViewById(R.id.kaNameTv);
                viewHolder.desImg = convertView.findViewById(R.id.desImg);
                viewHolder.statusTv = convertView.findViewById(R.id.statusTv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }


            try {
                JSONObject jsonObject = cards.getJSONObject(position);
                // If any of the four keys is missing, JSONException is thrown before any view is
                // set, and the row keeps whatever it showed before.
                String face = jsonObject.getString("face");
                String content = jsonObject.getString("comment");
                String merchant_logo = jsonObject.getString("merchant_logo");
                String kaName = jsonObject.getString("name");

                viewHolder.kayuTv.setText(content);
                viewHolder.kaNameTv.setText(kaName);

                // Glide.with(activity) ties both image loads to this activity's lifecycle; "face"
                // goes to desImg and "merchant_logo" goes to logoImg.
                Glide.with(SelectSendHuiyuankaListActivity.this).load(face).into(viewHolder.desImg);
                Glide.with(SelectSendHuiyuankaListActivity.this).load(merchant_logo).into(viewHolder.logoImg);
                // Every row gets the same color, background and "已发布" label, matching the
                // "published" argument passed in initData.
                viewHolder.statusTv.setTextColor(0xff232122);
                viewHolder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                viewHolder.statusTv.setText("已发布");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }



        /**
         * Its fields are filled once per inflated row and then read back through getTag when the
         * row is recycled.
         */
        class ViewHolder{
            public TextView kayuTv, shangjiaNameTv, kaNameTv, statusTv;
            public ImageView logoImg;
            private ImageView desImg;
        }

    }


}
