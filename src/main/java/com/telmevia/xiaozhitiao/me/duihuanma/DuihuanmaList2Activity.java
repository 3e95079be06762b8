/*
 * Shows the activation codes of one card, opens a code's detail screen, and voids either one code
 * or all of the card's codes. initData reads the cardId extra, asks HttpImplement.activations for
 * that card's codes and, when status is "ok", puts the activations array into a new MyAdapter on
 * the UI thread. Both void paths first show a TipsDialog, and only its OK button sends the void
 * request. An "ok" reply calls initData again, so the list reloads with the new statuses. A row
 * tap passes the row's id to DuihuanmaXiangqingActivity as activationId.
 */
package com.telmevia.xiaozhitiao.me.duihuanma;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuihuanmaList2Activity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private Button allZuofeiBtn;
    private ListView listView;
    /**
     * Created again on every initData call. The void callbacks read this field when OK is pressed,
     * so they use whichever instance was set last.
     */
    private HttpImplement httpImplement;
    /**
     * Card whose codes are listed. It is read from the intent in initData, and the whole-card void
     * request reuses it.
     */
    private int cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_duihuanma_list2);
        initView();
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        allZuofeiBtn = findViewById(R.id.allZuofeiBtn);
        listView = findViewById(R.id.listView);

        backBtn.setOnClickListener(this);
        allZuofeiBtn.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns MyAdapter.getItem, which is the row's JSONObject from
                // the activations array.
                JSONObject obj = (JSONObject)parent.getItemAtPosition(position);

                try {
                    // The code's "id" becomes the activationId extra that the detail screen reads.
                    // If the key is missing, the JSONException is logged and nothing opens.
                    int activationId = obj.getInt("id");

                    Intent intent = new Intent(DuihuanmaList2Activity.this, DuihuanmaXiangqingActivity.class);
                    intent.putExtra("activationId", activationId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to 0 when the caller passed no cardId extra.
        cardId = intent.getIntExtra("cardId", 0);
        httpImplement = new HttpImplement();
        // The card id is sent as a string, so cardId 15 goes out as "15".
        httpImplement.activations(Constants.JWT, cardId + "", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String responseStr) throws IOException {
                System.out.println("response:" + responseStr);
                JSONObject root = null;
                try {
                    root = new JSONObject(responseStr);
                    String status = root.getString("status");
                    System.out.println("status:" + status);
                    // Any status other than "ok" leaves the current adapter, and so the current
                    // list, in place.
                    if(status.equals("ok")) {
                        JSONArray activations = root.getJSONArray("activations");
                        // Views are only touched inside runOnUiThread, so the adapter is set on
                        // the UI thread whichever thread runs this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each load builds a new adapter rather than updating the old one.
                                // A reload after a void therefore replaces every row.
                                MyAdapter myAdapter = new MyAdapter(DuihuanmaList2Activity.this, activations);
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
        }else if(view == allZuofeiBtn) {
            // Voids every code of cardId at once. Cancel does nothing.
            TipsDialog tipsDialog = new TipsDialog(this, "温馨提示", "是否作废当前兑换码列表？", new TipsDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick() {
                    httpImplement.activations_stop_card_activation(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String responseStr) throws IOException {
                            System.out.println("response:" + responseStr);
                            JSONObject root = null;
                            try {
                                root = new JSONObject(responseStr);
                                String status = root.getString("status");
                                System.out.println("status:" + status);
                                if(status.equals("ok")) {
                                    // Runs the list request again, so voided codes come back with
                                    // their new status and their rows lose the void button.
                                    initData();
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
                public void cancelButtonClick() {

                }
            });
            tipsDialog.show();
        }
    }

    /**
     * Adapter over the activations JSONArray. Each element is one code with id, code, status and
     * card_name.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mInflater;
        private JSONArray activations;

        public MyAdapter(Context ctx, JSONArray activations) {
            this.ctx = ctx;
            this.activations = activations;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return activations.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null if the element at position is not a JSONObject, after logging the
                // exception.
                return activations.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row index stands in as the id. The server id is only read from the JSON object.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Because of this, a
            // button hidden for a "stop" row cannot carry over to another row.
            convertView = mInflater.inflate(R.layout.item_duihuanma_list2, null);

            ViewHolder holder = new ViewHolder();

            holder.zuofeiBtn = (Button)convertView.findViewById(R.id.zuofei);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.number = (TextView)convertView.findViewById(R.id.number);
            holder.statusImg = (ImageView)convertView.findViewById(R.id.statusImg);

            // The tag is set here but never read back, since rows are not reused.
            convertView.setTag(holder);//绑定ViewHolder对象

            try {
                JSONObject obj = activations.getJSONObject(position);

                int id = obj.getInt("id");
                String code = obj.getString("code");
                String status = obj.getString("status");
                String cardName = obj.getString("card_name");

                holder.name.setText(cardName);
                holder.number.setText(code);
                // "unused" and "used" keep the void button visible. "stop" shares the used icon
                // but hides the button. Any other status keeps the layout's default image and a
                // visible button.
                if(status.equals("unused")) {
                    holder.statusImg.setImageResource(R.drawable.icon_weiiduihuan);
                }else if(status.equals("used")) {
                    holder.statusImg.setImageResource(R.drawable.icon_yiduihuan);
                }else if(status.equals("stop")) {
                    holder.statusImg.setImageResource(R.drawable.icon_yiduihuan);
                    holder.zuofeiBtn.setVisibility(View.GONE);
                }

                // The button is bound to this row's server id, for example 42, so the dialog voids
                // that code and no other.
                holder.zuofeiBtn.setOnClickListener(new BtnOnClickListener(position, id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds one row's server id for its void request. The position field is stored but not
         * read.
         */
        class BtnOnClickListener implements View.OnClickListener {
            private int position;
            private int id;

            public BtnOnClickListener(int position, int id) {
                this.position = position;
                this.id = id;
            }

            @Override
            public void onClick(View view) {
                TipsDialog tipsDialog = new TipsDialog(DuihuanmaList2Activity.this, "温馨提示", "是否作废当前兑换码？", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        JSONArray jsonArray = new JSONArray();
                        // The stop endpoint takes an array of ids, and this sends only the one
                        // code, for example [42].
                        jsonArray.put(id);
                        httpImplement.activations_stop_activation(Constants.JWT, jsonArray, new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String responseStr) throws IOException {
                                System.out.println("response:" + responseStr);
                                JSONObject root = null;
                                try {
                                    root = new JSONObject(responseStr);
                                    String status = root.getString("status");
                                    System.out.println("status:" + status);
                                    if(status.equals("ok")) {
                                        // Calls the activity's initData, which refetches the
                                        // card's codes and replaces this adapter with a new one.
                                        initData();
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
                    public void cancelButtonClick() {

                    }
                });
                tipsDialog.show();
            }
        }

        /**
         * Plain holder for one row's views. It is filled once per inflated row.
         */
        class ViewHolder {
            public Button zuofeiBtn;
            public ImageView statusImg;
            public TextView name;
            public TextView number;
        }
    }
}
