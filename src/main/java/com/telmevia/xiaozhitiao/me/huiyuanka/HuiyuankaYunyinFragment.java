/*
 * Shows a list of membership cards taken from a raw JSON server response, opens a card's detail
 * screen on tap, and lets an operator delete a card on long press. refreshData takes the response
 * text, records the query status, removes draft cards for "involve" users and installs a fresh
 * MyAdapter over the remaining array. The tap and long-press handlers read the card at the tapped
 * position from whichever adapter is current, and they read fromActivity and involve_type from the
 * host, which is cast to HuiyuankaYunyinActivity. After a successful delete the fragment asks the
 * host to reload, and the reload is expected to feed back into refreshData.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

public class HuiyuankaYunyinFragment extends Fragment {
    /**
     * Starts with an empty adapter and gets a brand-new adapter on every successful refreshData.
     */
    public ListView listView;
    private HttpImplement httpImplement;
    /**
     * Set by refreshData and read by the long-press handler to decide whether deletion is offered.
     */
    public String query_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_huiyuankayunyin, container, false);
        // Used only for the delete request sent from the long-press dialog.
        httpImplement = new HttpImplement();

        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.listView);
        // An empty array makes the list show nothing until refreshData supplies cards.
        JSONArray cards = new JSONArray();
        MyAdapter myAdapter = new MyAdapter(getActivity(), cards);
        listView.setAdapter(myAdapter);
        // Reads the card at the tapped position and opens KaXiangqingActivity with its id and the
        // host's fromActivity and involve_type. If "id" or "status" is missing, the JSONException
        // is logged and nothing is opened.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject kaJson = null;
                try {
                    // The adapter is read from the parent each time, so after refreshData has
                    // swapped adapters the position indexes the filtered array actually on screen.
                    kaJson = (JSONObject) parent.getAdapter().getItem(position);
                    String cardId = kaJson.getString("id");
                    String status = kaJson.getString("status");
                    Intent intent = new Intent(getActivity(), KaXiangqingActivity.class);

                    // The cast requires the host to be HuiyuankaYunyinActivity; any other host
                    // throws ClassCastException here.
                    HuiyuankaYunyinActivity activity = (HuiyuankaYunyinActivity) getActivity();
                    intent.putExtra("fromActivity", activity.fromActivity);
                    intent.putExtra("involve_type", activity.involve_type);
                    intent.putExtra("cardId", cardId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Deletion is offered only when the host's involve_type is "operator" and the last
        // query_status was "draft" or "overrule". Every other combination silently does nothing.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(((HuiyuankaYunyinActivity)getActivity()).involve_type.equals("operator")){
                    if(query_status.equals("draft")
                            ||query_status.equals("overrule")
                    ){
                        JSONObject kaJson = (JSONObject) parent.getAdapter().getItem(position);
                        try {
                            String cardName = kaJson.getString("name");
                            // The id is read as an int and turned into text because the delete
                            // request takes it as a string.
                            String cardId = kaJson.getInt("id")+"";
                            String status = kaJson.getString("status");
                            new TipsDialog(getContext(), "确认删除","是否确认删除【"+cardName+"】?", new TipsDialog.OnDialogButtonClickListener() {
                                @Override
                                public void okButtonClick() {
                                    // Runs only after the user confirms in the dialog. Cancelling
                                    // leaves the list unchanged.
                                    httpImplement.membership_cardsDelete(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                                        @Override
                                        public void success(Call call, String response) throws IOException {

                                            // The response can arrive after the fragment has been
                                            // detached, and getActivity() is null then. The check
                                            // below stops the refresh and toast from touching a
                                            // missing host.
                                            FragmentActivity activity = getActivity();
                                            System.out.println("activity:"+activity);
                                            if(activity==null||!(activity instanceof HuiyuankaYunyinActivity)){
                                                return;
                                            }
                                            HuiyuankaYunyinActivity hyyActivity = (HuiyuankaYunyinActivity) activity;
                                            // The host reloads with its own involve_type and
                                            // query_status, not the fragment's copy, so the
                                            // deleted card disappears once the new response
                                            // reaches refreshData.
                                            hyyActivity.refreshData(hyyActivity.involve_type,hyyActivity.query_status);
                                            // success can run off the main thread, which is why
                                            // the toast is posted through runOnUiThread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void failed(Call call, IOException e) {

                                        }
                                    });
                                }

                                @Override
                                public void cancelButtonClick() {

                                }
                            }).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true consumes the long press even when no dialog was shown, so the
                // short-click listener does not also fire for that gesture.
                return true;
            }
        });

    }

    /**
     * query_status is stored before parsing, so it changes even when the response is not "ok" or
     * is malformed. "total", "pageno", "pagesize" and "cards" must all be present, or the
     * JSONException aborts the update and the old list stays.
     */
    public void refreshData(String query_status, String response) {
        this.query_status = query_status;
        try {
            JSONObject responseJson = new JSONObject(response);
            String status = responseJson.getString("status");
            if (status != null && status.equals("ok")) {
                int total = responseJson.getInt("total");
                String pageno = responseJson.getString("pageno");
                String pagesize = responseJson.getString("pagesize");
                JSONArray cards = responseJson.getJSONArray("cards");

                HuiyuankaYunyinActivity hyyActivity = (HuiyuankaYunyinActivity) getActivity();
                // If the fragment is detached, or was restored after a recreation and has no view
                // yet, the list is not replaced, but query_status has already been updated.
                if(hyyActivity == null || listView == null) return;
                String involve_type = hyyActivity.involve_type;
                // Involved users don't see draft cards
                if(involve_type!=null&&involve_type.equals("involve")){
                    // Removing an entry shifts later ones left, so i-- re-checks the same index.
                    // Example: [draft, draft, published] removes index 0, re-checks index 0,
                    // removes it again, then keeps published.
                    for (int i = 0; i < cards.length(); i++) {
                        JSONObject kaJson = cards.getJSONObject(i);
                        String sta = kaJson.getString("status");
                        if (sta.equals("draft")) {
                            cards.remove(i);
                            i--;
                        }
                    }
                }

                // A new adapter is installed instead of notifying the old one, so the list jumps
                // back to its top on each refresh.
                MyAdapter myAdapter = new MyAdapter(getActivity(), cards);
                listView.setAdapter(myAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSONArray it is given without copying it. Each item is a card JSONObject, and the
     * item id is just the row position.
     */
    public class MyAdapter extends BaseAdapter {
        private Context ctx;
        private JSONArray cards;
        private LayoutInflater mInflater;

        public MyAdapter(Context ctx, JSONArray cards) {
            this.ctx = ctx;
            this.cards = cards;
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Logs the count on every call; the list calls this often during layout.
            System.out.println("cards.length():"+cards.length());
            return cards.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry at the position is not a JSON object; the exception is
            // logged.
            JSONObject kaJson = null;
            try {
                kaJson = cards.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return kaJson;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: a new row is inflated and its child views looked up
            // once, then stored in the tag. Recycled rows get their holder back from the tag.
            ViewHolder holder = null;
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
            try {
                // Every key read here must exist. If one is missing, the exception skips the rest
                // of the binding, so a recycled row keeps the previous card's text and images.
                JSONObject kaJson = cards.getJSONObject(position);
                String status = kaJson.getString("status");
                String face = kaJson.getString("face");
                String comment = kaJson.getString("comment");
                String logo = kaJson.getString("merchant_logo");
                String name = kaJson.getString("name");
                holder.kayuTv.setText("\""+comment+"\"");
                holder.kaNameTv.setText(name);

                Glide.with(getActivity()).load(face).into(holder.desImg);

                // A null or empty merchant_logo falls back to the bundled mengka_logo drawable.
                if(logo==null||logo.equals("")){
                    Glide.with(getActivity()).load(R.drawable.mengka_logo).into(holder.logoImg);
                }else{
                    Glide.with(getActivity()).load(logo).into(holder.logoImg);
                }


                // Maps the status code to a display label and tag style. An unrecognised code is
                // shown as the raw code and keeps whatever colour and background the recycled row
                // last had.
                if(status.equals("draft")){
                    status = "草稿";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }else if (status.equals("constructing")){
                    status = "建设中";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                }else if (status.equals("auditing")){
                    status = "审核中";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_shenhe);
                }else if (status.equals("overrule")){
                    status = "驳回";
                    holder.statusTv.setTextColor(0xffFACA00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                }else if (status.equals("publishing")){
                    status = "待发布";
                    holder.statusTv.setTextColor(0xffFACA00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                }else if (status.equals("published")){
                    status = "已发布";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                }else if (status.equals("off")){
                    status = "已下架";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }else if (status.equals("stoped")){
                    status = "已停止";
                    holder.statusTv.setTextColor(0xff232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }
                holder.statusTv.setText(status);
                Glide.with(getActivity()).load(face).into(holder.desImg);

                // Constants.DIANPU_JSON must hold a "logo" key even for rows that don't use it.
                // When the host came from "HuiyuankaDan" as an operator, this shop logo replaces
                // the card's own logo loaded above, because it is loaded into the same ImageView
                // afterwards.
                String dplogo = Constants.DIANPU_JSON.getString("logo");
                HuiyuankaYunyinActivity hyyActivity = (HuiyuankaYunyinActivity) getActivity();
                if(hyyActivity.fromActivity.equals("HuiyuankaDan")&&hyyActivity.involve_type.equals("operator")){
                    Glide.with(getActivity()).load(dplogo).into(holder.logoImg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            public TextView kaNameTv;
            private ImageView desImg;
            public TextView kayuTv;
            public ImageView logoImg;
            public TextView shangjiaNameTv;
            public TextView statusTv;
        }
    }
}
