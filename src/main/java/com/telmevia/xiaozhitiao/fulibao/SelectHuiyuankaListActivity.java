/*
 * Lists membership cards fetched from the server for one merchant and a search keyword, and
 * returns the card the user confirms. onCreate reads merchant_id from the intent and loads with an
 * empty keyword; each edit of the search box sends a new request with the box's text. Each
 * successful reply replaces the list adapter on the UI thread. Tapping a row opens
 * HuiyuankaSelectActivity for that card with request code 101. When it comes back with RESULT_OK,
 * its "card" extra is passed on unchanged as this screen's result and the screen closes.
 */
package com.telmevia.xiaozhitiao.fulibao;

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

public class SelectHuiyuankaListActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private String merchant_id;
    protected EditText query;
    protected ImageButton clearSearch;
    /**
     * Cards of the last reply whose status was "ok"; allCards and cards are only ever set
     * together, to the same array.
     */
    private JSONArray allCards;
    private ListView listView;
    private JSONArray cards;
    protected InputMethodManager inputMethodManager;
    MyAdapter adapter;
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        setContentView(R.layout.activity_select_huiyuanka_list);
        // The client must exist before initData runs below and before any text change sends
        // another request.
        httpImplement = new HttpImplement();
        initView();
        merchant_id = getIntent().getStringExtra("merchant_id");
        System.out.println("merchant_id2:" + merchant_id);
        // The first load sends an empty keyword; later loads send the search box text.
        initData("",merchant_id);
    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        query = (EditText) findViewById(R.id.query);
        query.setHint("搜索会员卡或商家");
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        listView = (ListView) findViewById(R.id.listView);
        backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request is sent on every text change, including when the clear button empties
                // the box, so clearing reloads the list with an empty keyword.
                initData(s.toString(), merchant_id);

                // The clear button is made INVISIBLE rather than GONE when the box is empty, so it
                // keeps its space in the layout.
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
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which both reloads the list and hides
                // this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem gives the JSON object of the row, and only its id is sent
                // on to the detail screen.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                try {
                    String name = item.getString("name");
                    String cardId = item.getString("id");
                    Intent intent = new Intent(SelectHuiyuankaListActivity.this, HuiyuankaSelectActivity.class);
                    intent.putExtra("fromActivity", "SelectHuiyuankaListActivity");
                    intent.putExtra("cardId", cardId);
                    // Request code 101 is the one onActivityResult checks before forwarding the
                    // chosen card.
                    startActivityForResult(intent, 101);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initData(String keyword_name_merchant ,String merchant_id) {
        // The reply must be an object with a "status" field, and only "ok" updates the list; any
        // other status, bad JSON or a network failure leaves the current list in place. Replies to
        // quick successive edits each replace the adapter, so the list shows whichever reply
        // arrived last.
        httpImplement.coupon_packages_select_membership_cards(Constants.JWT, keyword_name_merchant,merchant_id, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String json) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    System.out.println("status:"+status);
                    if(status.equals("ok")){
                        JSONArray cards = jsonObject.getJSONArray("cards");
                        allCards = cards;
                        SelectHuiyuankaListActivity.this.cards = allCards;
                        SelectHuiyuankaListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The new adapter is built from this reply's own array rather than
                                // from the field, so it shows exactly this reply's cards.
                                adapter = new MyAdapter(SelectHuiyuankaListActivity.this, cards);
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
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }

    protected void hideSoftKeyboard() {
        // The keyboard is hidden only when the window's soft-input mode is not already set to
        // hidden and a view has focus, because the input manager needs that view's window token.
        if (SelectHuiyuankaListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (SelectHuiyuankaListActivity.this.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(SelectHuiyuankaListActivity.this
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101 && resultCode == RESULT_OK){
            // The card string is forwarded as it is; any other result code, including leaving the
            // detail screen with back, keeps this list open.
            String card = data.getStringExtra("card");
            System.out.println("card:"+card);
            Intent intent = new Intent();
            intent.putExtra("card",card);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Adapter over one card array fixed at construction; initData builds a new adapter for each
     * reply instead of changing the array.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mInflater;
        private JSONArray cards;


        public MyAdapter(Context ctx, JSONArray cards) {
            this.ctx = ctx;
            this.cards = cards;
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            System.out.println("cards.length():"+cards.length());
            return cards.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position does not hold a JSON object.
            try {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; the ViewHolder stored in
            // the tag then saves the view lookups for reused rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_kapianyunyin_list, null);
                holder = new ViewHolder();
                holder.kayuTv = (TextView) convertView.findViewById(R.id.kayuTv);
                holder.logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
                holder.shangjiaNameTv = (TextView) convertView.findViewById(R.id.shangjiaNameTv);
                holder.kaNameTv = (TextView) convertView.findViewById(R.id.kaNameTv);
                holder.desImg = (ImageView) convertView.findViewById(R.id.desImg);
                holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置控件的数据
            try {
                JSONObject jsonObject = cards.getJSONObject(position);
                String status = jsonObject.getString("status");
                String faceUrl = jsonObject.getString("face");
                String comment = jsonObject.getString("comment");
                String logoUrl = jsonObject.getString("merchant_logo");
                String name = jsonObject.getString("name");
                // The tagline is shown wrapped in double quotes.
                holder.kayuTv.setText("\""+comment+"\"");
                holder.kaNameTv.setText( name);
                Glide.with(SelectHuiyuankaListActivity.this).load(faceUrl).into(holder.desImg);
                Glide.with(SelectHuiyuankaListActivity.this).load(logoUrl).into(holder.logoImg);

                // Eight server statuses map to display labels, each with a text colour and
                // background. An unknown status is shown as received and keeps the colour and
                // background left from the row's earlier use.
                if (status.equals("draft")) {
                    status = "草稿";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                } else if (status.equals("constructing")) {
                    status = "建设中";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                } else if (status.equals("auditing")) {
                    status = "审核中";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_shenhe);
                } else if (status.equals("overrule")) {
                    status = "驳回";
                    holder.statusTv.setTextColor(0xfffaca00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                } else if (status.equals("publishing")) {
                    status = "待发布";
                    holder.statusTv.setTextColor(0xfffaca00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                } else if (status.equals("published")) {
                    status = "已发布";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                }  else if (status.equals("off")) {
                    status = "已下架";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }else if (status.equals("stoped")) {
                    status = "已停止";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }
                holder.statusTv.setText(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Child views of one row, found once when the row is inflated.
         */
        class ViewHolder {
            public TextView kayuTv;
            public ImageView logoImg;
            public TextView shangjiaNameTv;
            public TextView kaNameTv;
            private ImageView desImg;
            public TextView statusTv;
        }
    }
}
