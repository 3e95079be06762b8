/*
 * Shows a point-rule list as an expandable list: each group header is a rule, and its children are
 * the coupons that rule awards. From this list the user can open an editor for an existing rule or
 * for a new one. Every onResume runs initData, which requests the rules over HTTP. On an "ok"
 * reply, the rules array is posted to the UI thread and passed to refreshData, which builds a new
 * MyAdapter over that array and expands every group. MyAdapter keeps no copy of the data and reads
 * the JSON on each call.
 */
package com.telmevia.xiaozhitiao.me.jifen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenIndexActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the rules list; it is created in initView and given a new adapter on every refreshData
     * call.
     */
    private ExpandableListView exListView;
    private Button backBtn,addBtn;
    /**
     * Replaced by a new instance on every initData call.
     */
    private HttpImplement httpImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jifen_index);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs here, not in onCreate, so the list is fetched again each time the
        // activity returns to the foreground, for example after JifenBianjiActivity finishes.
        initData();
    }

    private void initView() {
        backBtn = findViewById(R.id.back);
        addBtn = findViewById(R.id.add);
        exListView = findViewById(R.id.exListView);
        // A null divider removes the separator lines between rows.
        exListView.setDivider(null);

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    /**
     * Builds a new adapter over point_rules, expands every group and installs the header click
     * handler. It must run on the UI thread, which is why initData posts it through runOnUiThread.
     */
    public void refreshData(Context context, final JSONArray point_rules){
        MyAdapter myAdapter = new MyAdapter(context,point_rules);
        System.out.println("exListView:"+exListView);
        exListView.setAdapter(myAdapter);
        // With three rules, groups 0, 1 and 2 are expanded, so every coupon row is visible without
        // a tap.
        for (int i= 0;i < point_rules.length();i++){
            exListView.expandGroup(i);
        }
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    // groupPosition indexes the same array the adapter reads, so the rule sent to
                    // the editor matches the tapped header.
                    JSONObject jsonObject = point_rules.getJSONObject(groupPosition);
                    Intent intent = new Intent(JifenIndexActivity.this,JifenBianjiActivity.class);
                    // The rule travels as a JSON string under "point_rule", so the editor receives
                    // the full object, coupons included.
                    intent.putExtra("point_rule",jsonObject.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the click, so the list's default expand and collapse
                // toggle never runs and the groups stay expanded.
                return true;
            }
        });
    }

    private void initData() {
        httpImplement = new HttpImplement();
        //获取积分规则
        httpImplement.getAllPoint_rules(Constants.JWT, 100, 0, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only the status "ok" updates the list. Any other status changes nothing, and
                    // a missing "status", "message" or "point_rules" key throws JSONException,
                    // which the catch below swallows.
                    if (status != null && status.equals("ok")) {
                        //返回成功
                        final JSONArray point_rules = jsonObject.getJSONArray("point_rules");
                        // refreshData changes views, so it is posted to the UI thread here rather
                        // than run inside the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                refreshData(JifenIndexActivity.this, point_rules);

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Empty: a network failure leaves whatever list was shown before, with no message to
            // the user.
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by identity against the two buttons bound in initView.
        if(view == backBtn){
            finish();
        }else if(view == addBtn){
            // No "point_rule" extra is sent, unlike the header click path, so the editor opens
            // without an existing rule.
            Intent intent = new Intent(this,JifenBianjiActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Maps each point rule to a group and each entry of that rule's "coupons" array to a child. It
     * reads the JSONArray passed to the constructor on every call.
     */
    public class MyAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater mInflater;
        private Context mContext;
        private JSONArray point_rules;
        public MyAdapter(Context context, JSONArray _data){
            super();
            mContext = context;
            point_rules = _data;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getGroupCount() {
            return point_rules.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The empty default means a rule with no "coupons" key, or a bad index, reports 0
            // children instead of throwing.
            JSONArray coupons = new JSONArray();
            try {
                JSONObject point_rule = point_rules.getJSONObject(groupPosition);
                coupons = point_rule.getJSONArray("coupons");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return coupons.length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // On failure an empty JSONObject is returned, never null.
            JSONObject point_rule = new JSONObject();
            try {
                point_rule = point_rules.getJSONObject(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return point_rule;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // On failure an empty JSONObject is returned, so getChildView's first getString throws
            // and that row is left unfilled.
            JSONArray coupons = new JSONArray();
            JSONObject coupon = new JSONObject();
            try {
                JSONObject point_rule = point_rules.getJSONObject(groupPosition);
                coupons = point_rule.getJSONArray("coupons");
                coupon = coupons.getJSONObject(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return coupon;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. Child ids repeat across groups, which is allowed because
            // hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // A recycled header is reused as is, and only its two labels are overwritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_ex_list_1, parent, false);
            }

            try {

                JSONObject point_rule = point_rules.getJSONObject(groupPosition);
                // If "trigger_point" is missing or not numeric, the catch leaves the recycled
                // header showing its previous rule's text.
                int trigger_point = point_rule.getInt("trigger_point");
                TextView shangjiaNameTv = convertView.findViewById(R.id.shangjiaNameTv);
                TextView expandStatueTv = convertView.findViewById(R.id.expandStatueTv);
                shangjiaNameTv.setText("每满"+trigger_point+"积分奖励");
                if (!isExpanded) {
                    expandStatueTv.setText("编辑");
                } else {
                    expandStatueTv.setText("编辑");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The holder caches the row's view lookups in the view tag, so a recycled row skips
            // the findViewById calls.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingTv = (TextView) convertView.findViewById(R.id.shuomingTv);
                holder.shuomingLay = (LinearLayout) convertView.findViewById(R.id.shuomingLay);
                holder.priceTv = (TextView) convertView.findViewById(R.id.price);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name);
                holder.sub_nameTv = convertView.findViewById(R.id.sub_nameTv);
                holder.menkanTv = (TextView) convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv = (TextView) convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv = (TextView) convertView.findViewById(R.id.leibieTv);
                holder.statusImg = convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn = convertView.findViewById(R.id.chongzhiBtn);
                holder.timesTv = convertView.findViewById(R.id.timesTv);
                holder.allPricesTv = convertView.findViewById(R.id.allPricesTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            try {
                // Re-reads the coupon through getChild, so a lookup failure surfaces as a
                // JSONException on the first getString.
                JSONObject coupon = (JSONObject) getChild(groupPosition, childPosition);
                String name = coupon.getString("name");
                String sub_name = coupon.getString("sub_name");
                int available_time = coupon.getInt("available_time");
                int available_trigger = coupon.getInt("available_trigger");
                String description = coupon.getString("description");
                // "item_value" is read as a string and parsed, so a value such as "9.9" becomes
                // 9.9f.
                float item_value = Float.parseFloat(coupon.getString("item_value"));
                int item_times = coupon.getInt("item_times");
                // With item_value 9.9 and item_times 3 the total is about 29.7.
                float allPrices = item_value * item_times;
                int coupon_type_id = coupon.getInt("coupon_type_id");
                // Ids 1 to 10 each select a label. Any other id leaves the label empty.
                String leibie = "";
                if (coupon_type_id == 1) {
                    leibie = "【A类】使用说明";
                } else if (coupon_type_id == 2) {
                    leibie = "【B类】使用说明";
                } else if (coupon_type_id == 3) {
                    leibie = "【C类】使用说明";
                } else if (coupon_type_id == 4) {
                    leibie = "【D类】使用说明";
                } else if (coupon_type_id == 5) {
                    leibie = "【E类】使用说明";
                } else if (coupon_type_id == 6) {
                    leibie = "【F类】使用说明";
                } else if (coupon_type_id == 7) {
                    leibie = "【G类】使用说明";
                } else if (coupon_type_id == 8) {
                    leibie = "【H类】使用说明";
                } else if (coupon_type_id == 9) {
                    leibie = "【I类】使用说明";
                    holder.chongzhiBtn.setText("立即充值");
                    holder.chongzhiBtn.setVisibility(View.VISIBLE);
                } else if (coupon_type_id == 10) {
                    leibie = "【J类】使用说明";
                }
                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText((int) allPrices + "");
                holder.leibieTv.setText(leibie);
                holder.priceTv.setText((int) item_value + "");
                holder.timesTv.setText(item_times+"张");
                // The (int) cast truncates, so a total of 29.7 shows as ￥29, and an item_value of
                // 9.9 shows as 9 above.
                holder.allPricesTv.setText("￥"+(int) allPrices+"");
                holder.youxiaoqiTv.setText("有效期" + available_time + "天");
                // An available_trigger of 0 shows the no-threshold text. For example, 50 shows the
                // text with 50 inside.
                if (available_trigger == 0) {
                    holder.menkanTv.setText("无门槛");
                } else {
                    holder.menkanTv.setText("满" + available_trigger + "元可用");
                }
                // Guarded because the layout's row may not contain this view.
                if (holder.shuomingTv != null) {
                    holder.shuomingTv.setText(description);
                }
                // After this runs, the status image and the button are hidden on every child row.
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // All coupon rows report as selectable, but no child click listener is set here.
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        /**
         * Holds one row's views. It is stored as the row's tag and fetched again when the row is
         * recycled.
         */
        class ViewHolder {

            public TextView nameTv;
            public TextView number;
            public LinearLayout shuomingLay;
            private TextView shuomingTv;
            private TextView leibieTv;
            private TextView youxiaoqiTv;
            private TextView menkanTv;
            private TextView chongzhiBtn;
            private TextView timesTv;
            private TextView allPricesTv;
            private TextView priceTv;

            public ImageView statusImg;
            public TextView sub_nameTv;
            private TextView moneyTV;
        }
    }

}
