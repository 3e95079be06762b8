/*
 * Lists membership cards that have activation codes for the publisher_type passed in the intent.
 * Tapping a card's button opens DuihuanmaList2Activity for that card. initData makes one
 * membership_cards_activation_cards request, and when the status is "ok" it puts the cards array
 * into a MyAdapter on the UI thread. MyAdapter reuses row views through a ViewHolder, so each bind
 * must set every shown field again.
 */
package com.telmevia.xiaozhitiao.me.duihuanma;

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
import android.widget.Toast;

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

public class DuihuanmaListActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private ListView listView;
    private HttpImplement httpImplement;
    /**
     * Taken from the "publisher_type" string extra and sent unchanged in the request. It is null
     * if the extra is absent.
     */
    private String publisher_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_duihuanma_list);
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        listView = findViewById(R.id.listView);

        backBtn.setOnClickListener(this);
    }

    private void initData() {
        httpImplement = new HttpImplement();
        Intent intent = getIntent();
        publisher_type = intent.getStringExtra("publisher_type");
        // Every argument except publisher_type is a fixed string literal.
        httpImplement.membership_cards_activation_cards(Constants.JWT, "1", "100", "code", publisher_type, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String responseStr) throws IOException {
                System.out.println("response:" + responseStr);
                JSONObject root = null;
                try {
                    root = new JSONObject(responseStr);
                    String status = root.getString("status");
                    // cards is read before status is checked. A reply with no cards array throws
                    // into the catch, and no list is shown.
                    JSONArray cards = root.getJSONArray("cards");
                    System.out.println("status:" + status);
                    if(status.equals("ok")) {
                        // The adapter is set on the UI thread, whichever thread runs this
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyAdapter myAdapter = new MyAdapter(DuihuanmaListActivity.this, cards);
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
        if(view == backBtn) {
            finish();
        }
    }

    /**
     * Adapter over the cards JSONArray. Each element gives id, face, comment, merchant_logo and
     * name.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private JSONArray cards;
        private LayoutInflater mInflater;

        public MyAdapter(Context ctx, JSONArray cards) {
            this.ctx = ctx;
            this.cards = cards;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return cards.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return cards.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only when the element at position is not a JSONObject.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A null convertView means no row is free to reuse, so one is inflated and its views
            // are looked up once. Otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_duihuanma_list, null);

                holder = new ViewHolder();

                holder.logoImg = (ImageView)convertView.findViewById(R.id.logoImg);
                holder.shangjiaNameTv = (TextView)convertView.findViewById(R.id.shangjiaNameTv);
                holder.kayuTv = (TextView)convertView.findViewById(R.id.kayuTv);
                holder.kaNameTv = (TextView)convertView.findViewById(R.id.kaNameTv);
                holder.desImg = (ImageView)convertView.findViewById(R.id.desImg);
                holder.duihuanmaBtn = (Button)convertView.findViewById(R.id.duihuanmaBtn);

                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
            }

            // Everything below runs for both new and recycled rows, so text, images and the
            // listener from an earlier card are overwritten.
            JSONObject obj = null;
            try {
                obj = cards.getJSONObject(position);
                int id = obj.getInt("id");
                String face = obj.getString("face");
                String comment = obj.getString("comment");
                String merchantLogo = obj.getString("merchant_logo");
                String name = obj.getString("name");

                // Wraps the comment in quotation marks, so a comment of abc is shown as "abc".
                holder.kayuTv.setText("\"" + comment + "\"");
                holder.kaNameTv.setText(name);
                // Glide loads the card face from the URL into desImg. A new load into the same
                // view replaces the earlier request for a recycled row.
                Glide.with(DuihuanmaListActivity.this).load(face).into(holder.desImg);
                // An empty merchant_logo means no logo, so no load is started and a recycled row's
                // logo is cleared.
                if(!merchantLogo.equals("")) {
                    Glide.with(DuihuanmaListActivity.this).load(merchantLogo).into(holder.logoImg);
                } else {
                    Glide.with(DuihuanmaListActivity.this).clear(holder.logoImg);
                }

                // A new listener on each bind keeps the button tied to the card now shown, not the
                // one the recycled row showed before.
                holder.duihuanmaBtn.setOnClickListener(new BtnOnClickListener(position, id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Carries a row's position for the toast and its card id for the next screen.
         */
        class BtnOnClickListener implements View.OnClickListener{
            private int position;
            private int cardId;
            public BtnOnClickListener(int position, int cardId) {
                this.position = position;
                this.cardId = cardId;
            }

            @Override
            public void onClick(View view) {
                Toast.makeText(DuihuanmaListActivity.this, "position:" + position, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DuihuanmaListActivity.this, DuihuanmaList2Activity.class);
                // Sent as "cardId", the extra that DuihuanmaList2Activity reads to load that
                // card's codes.
                intent.putExtra("cardId", cardId);
                startActivity(intent);
            }
        }

        class ViewHolder {
            private ImageView desImg;
            public ImageView logoImg;
            private Button duihuanmaBtn;
            public TextView shangjiaNameTv;
            public TextView kayuTv;
            public TextView kaNameTv;
        }
    }
}
