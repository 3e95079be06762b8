/*
 * Lets the user pick one of a merchant's membership cards and returns it to the caller. onCreate
 * reads the merchant id from the "merchant_id" extra and requests that merchant's cards. On an
 * "ok" status, a new MyAdapter over the returned array is set on the list from the UI thread.
 * Tapping a row shows a confirmation dialog naming the card; confirming finishes with RESULT_OK
 * and the card's JSON text in the "card" extra, while the back button finishes without setting a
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
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanziHuiyuankaActivity extends AppCompatActivity implements View.OnClickListener{
    private Button backBtn;
    private ListView listView;
    private HttpImplement httpImplement;
    protected InputMethodManager inputMethodManager;
    /**
     * Taken from the launching intent and passed on to the card request.
     */
    private String merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.activity_quanzi_huiyuanka);

        httpImplement = new HttpImplement();
        initView();


        merchant_id = getIntent().getStringExtra("merchant_id");
        System.out.println("merchant_id2:"+merchant_id);
        initData("",merchant_id);
    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.listView);
        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the JSONObject of that row.
                final JSONObject card = (JSONObject) parent.getAdapter().getItem(position);
                try {
                    final String name = card.getString("name");

                    // Only the dialog's OK button returns the card, and cancel keeps this screen
                    // open.
                    new TipsDialog(QuanziHuiyuankaActivity.this, "选择关联", "会员卡【" + name + "】",new TipsDialog.OnDialogButtonClickListener() {
                        @Override
                        public void okButtonClick() {

                            Intent intent = new Intent();
                            // The card travels as JSON text, so the caller has to parse it back
                            // into an object.
                            intent.putExtra("card",card.toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }

                        @Override
                        public void cancelButtonClick() {

                        }
                    }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests the cards and, on status "ok", replaces the list's adapter with one over the
     * membership_cards array. A non-ok status, a missing key or a network failure leaves the list
     * as it was.
     */
    private void initData(String search,String merchant_id) {

        httpImplement.moments_membership_cards(Constants.JWT, merchant_id, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(@NonNull Call call, @NonNull String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    System.out.println("status:"+status);
                    if(status.equals("ok")){
                        final JSONArray cards = jsonObject.getJSONArray("membership_cards");
                        // The network callback is off the UI thread, so the adapter is installed
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyAdapter myAdapter = new MyAdapter(QuanziHuiyuankaActivity.this, cards);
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
        // backBtn is the only view that registers this activity as its click listener.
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
     * Turns the cards array into rows showing the card face, the card name and the shop logo. Rows
     * are reused through a ViewHolder kept in the view's tag.
     */
    public  class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private JSONArray cards;
        private Context ctx;
        public MyAdapter(Context context, JSONArray cards){
            this.ctx=context;
            this.cards=cards;
            this.mInflater=LayoutInflater.from(context);
        }



        @Override
        public int getCount() {
            System.out.println("cards.length():"+cards.length());
            return cards.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return cards.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        public long getItemId(int position) {
            // The row index doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //convertView为null的时候初始化convertView。
            if(convertView==null){

                // Inflated with no parent, so layout attributes on the item's root are not applied
                // against the list.
                convertView=mInflater.inflate(R.layout.item_kapianyunyin_list, null);
                holder =new ViewHolder();
                holder.logoImg = convertView.findViewById(R.id.logoImg);
                holder.nameTv = (TextView)convertView.findViewById(R.id.kaNameTv);
                holder.desImg = (ImageView)convertView.findViewById(R.id.desImg);
                holder.statusTv = convertView.findViewById(R.id.statusTv);


                //把holder存到convertView的标签里
                convertView.setTag(holder);

            }else{
                //取出holder
                holder=(ViewHolder)convertView.getTag();
            }
            try {
                JSONObject jsonObject = cards.getJSONObject(position);
                String face =jsonObject .getString("face");
                String name =jsonObject .getString("name");
                jsonObject .getString("id");

                holder.nameTv.setText(name);

                // The status label of this row layout is hidden for every card here.
                holder.statusTv.setVisibility(View.GONE);

                Glide.with(QuanziHuiyuankaActivity.this).load(face).into(holder.desImg);
                // The logo comes from Constants.DIANPU_JSON rather than from the card, so every
                // row shows the same logo. If that key is missing, the exception skips the logo
                // for this row only.
                String logo = Constants.DIANPU_JSON.getString("logo");
                Glide.with(QuanziHuiyuankaActivity.this).load(logo).into(holder.logoImg);

            }catch (JSONException e){
                e.printStackTrace();
            }
            return convertView;
        }


        class ViewHolder{
            public ImageView logoImg;
            public ImageView desImg;
            public TextView nameTv;
            public TextView statusTv;
        }

    }
}
