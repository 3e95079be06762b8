/*
 * Lists whom this account follows, switching between two lists, and lets each row be unfollowed
 * after a confirmation dialog. selectTab records the type in attentionType, clears the list and
 * calls initData. Both network callbacks capture the type that was current when the request was
 * sent and compare it with attentionType on the UI thread, so a reply for a tab the user has since
 * left is not applied. A successful unfollow reloads the list the same way. Server and network
 * errors show as toasts, while malformed JSON is only logged.
 */
package com.telmevia.xiaozhitiao.me.guanzhu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注: the merchants and the users this shop follows, one tab each (attention_type "merchant"
 * or "user"). The list comes from attention (GET) as {"status":"ok","attentions":[{"id","name",
 * "avatar"}]}; 已关注 on a row asks first and then unfollows through attention_cancel.
 */
public class MyGuanzhuActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backBtn;
    private TextView merchantTab, userTab, emptyTv;
    private ListView listView;
    /**
     * One request helper shared by every call on this screen.
     */
    private HttpImplement httpImplement;
    /** "merchant" or "user": the tab shown. */
    private String attentionType = "merchant";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_guanzhu);
        // The helper must exist before selectTab below, which sends the first request.
        httpImplement = new HttpImplement();

        backBtn = findViewById(R.id.back);
        merchantTab = findViewById(R.id.tab_merchant);
        userTab = findViewById(R.id.tab_user);
        emptyTv = findViewById(R.id.empty_tv);
        listView = findViewById(R.id.listView);
        backBtn.setOnClickListener(this);
        merchantTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        // The screen opens on the merchant list.
        selectTab("merchant");
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == merchantTab) {
            selectTab("merchant");
        } else if (v == userTab) {
            selectTab("user");
        }
    }

    private void selectTab(String type) {
        attentionType = type;
        // Any type other than "merchant" is painted as the user tab.
        boolean merchant = type.equals("merchant");
        // The active tab's text is near-black and the other tab's is grey.
        merchantTab.setTextColor(merchant ? 0xFF232122 : 0xFF999999);
        userTab.setTextColor(merchant ? 0xFF999999 : 0xFF232122);
        // An empty adapter is swapped in at once, so the previous tab's rows are off screen while
        // the new request is in flight.
        listView.setAdapter(new MyAdapter(this, new JSONArray()));
        // The empty text stays hidden until a reply shows that the list really is empty.
        emptyTv.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        // Captured so the callbacks know which tab this request belonged to, even after
        // attentionType has changed.
        final String type = attentionType;
        httpImplement.attention(Constants.JWT, type, "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when status is missing, as getJSONArray does when
                    // attentions is missing; both cases end in the catch below, which only logs.
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        final JSONArray attentions = jsonObject.getJSONArray("attentions");
                        // OkHttp calls back on its own thread, so views are touched only inside
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A late answer for the other tab is dropped.
                                if (type.equals(attentionType)) {
                                    listView.setAdapter(new MyAdapter(MyGuanzhuActivity.this, attentions));
                                    // For example, zero attentions shows empty_tv over an empty
                                    // list, and one or more hides it.
                                    emptyTv.setVisibility(attentions.length() == 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                    } else {
                        // optString gives "" when the reply has no message, so the toast can be
                        // empty.
                        final String message = jsonObject.optString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyGuanzhuActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure is reported with the same toast whichever tab was
                        // loading.
                        Toast.makeText(MyGuanzhuActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void cancelAttention(final int id, String name) {
        // The type is fixed when the row's button is tapped, so the unfollow is sent for the list
        // that row came from.
        final String type = attentionType;
        // Nothing is sent until OK is pressed; the cancel handler does nothing.
        new TipsDialog(this, "取消关注", "是否确认不再关注【" + name + "】?", new TipsDialog.OnDialogButtonClickListener() {
            @Override
            public void okButtonClick() {
                // The id is sent as text, e.g. 42 becomes "42".
                httpImplement.attention_cancel(Constants.JWT, id + "", type, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than "ok" shows the server's message instead of the
                            // success text.
                            final boolean ok = jsonObject.getString("status").equals("ok");
                            final String message = ok ? "已取消关注" : jsonObject.optString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyGuanzhuActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // The list reloads only after a real unfollow and only if the
                                    // user is still on the same tab; otherwise selectTab has
                                    // already loaded the other list.
                                    if (ok && type.equals(attentionType)) {
                                        initData();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyGuanzhuActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void cancelButtonClick() {
            }
        }).show();
    }

    /**
     * One row per followed merchant or user: picture, name and the 已关注 button.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Held as given and never modified here, so every reload builds a new adapter.
         */
        private final JSONArray attentions;
        private final LayoutInflater inflater;
        private final Context ctx;

        MyAdapter(Context ctx, JSONArray attentions) {
            this.ctx = ctx;
            this.attentions = attentions;
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return attentions.length();
        }

        @Override
        public Object getItem(int position) {
            // optJSONObject gives null when the entry at that position is not an object.
            return attentions.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each view below is set again for every position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_guanzhu, parent, false);
            }
            ImageView avatarImg = convertView.findViewById(R.id.avatar);
            TextView nameTv = convertView.findViewById(R.id.name);
            TextView cancelBtn = convertView.findViewById(R.id.cancel_btn);
            JSONObject item = attentions.optJSONObject(position);
            // A non-object entry returns the row without filling it.
            if (item == null) {
                return convertView;
            }
            // optInt gives 0 when id is missing.
            final int id = item.optInt("id");
            final String name = item.optString("name");
            String avatar = item.optString("avatar");
            nameTv.setText(name);
            // An empty avatar, or the text "null" that optString yields for a JSON null, falls
            // back to the default picture.
            if (!avatar.isEmpty() && !avatar.equals("null")) {
                Glide.with(ctx).load(avatar).into(avatarImg);
            } else {
                // Clearing cancels any Glide load still pending for a recycled view, so a late
                // image from an earlier row cannot replace the default picture.
                Glide.with(ctx).clear(avatarImg);
                avatarImg.setImageResource(R.drawable.img_touxiang);
            }
            // A new listener is set on every bind, so the button unfollows the id and name of the
            // row now shown.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(id, name);
                }
            });
            return convertView;
        }
    }
}
