/*
 * Shows one shop's point rules to a user: each rule is a fixed, expanded group header with its
 * coupons as children, and the user's point count sits above the list. On every onResume, initData
 * reads the shop id from Constants.DIANPU_JSON and the user id and points from the intent. It then
 * requests one page of that shop's rules. An "ok" reply is posted to the UI thread, where
 * refreshData installs a new MyAdapter over the rules array. Header clicks are consumed and do
 * nothing. The top area opens JifenQuanListActivity for the same user.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenIndexActivity2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the rules list; refreshData gives it a new adapter each time data arrives.
     */
    private ExpandableListView exListView;
    private Button backBtn;
    private HttpImplement httpImplement;
    /**
     * Shows the "user_points" extra as plain digits.
     */
    private TextView jifenTv;
    /**
     * The whole top area acts as a button that opens JifenQuanListActivity.
     */
    private ConstraintLayout topLay;
    /**
     * Set in initData from the intent. It stays 0 until the first onResume, and is 0 when the
     * extra is absent.
     */
    private int user_id = 0;

    /**
     * 页大小，一页可显示的数量
     */
    private final static int PAGESIZE = 10;
    /**
     * Starts at 1 and nothing in this file changes it, so every request asks for page 1, at most
     * 10 rules.
     */
    private int pageno = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jifen_index2);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on each return to the foreground, so the shown page of rules and the intent
        // values are re-read every time.
        initData();
    }

    private void initView() {
        jifenTv = findViewById(R.id.jifenTv);
        topLay = findViewById(R.id.topLay);
        backBtn = findViewById(R.id.back);
        exListView = findViewById(R.id.exListView);
        // A null divider removes the separator lines between rows.
        exListView.setDivider(null);

        backBtn.setOnClickListener(this);
        topLay.setOnClickListener(this);
    }

    /**
     * Builds a new adapter over point_rules, expands every group and blocks header clicks. It
     * changes views, so callers post it to the UI thread.
     */
    public void refreshData(Context context, final JSONArray point_rules) {
        MyAdapter myAdapter = new MyAdapter(context, point_rules);

        System.out.println("exListView:" + exListView);
        exListView.setAdapter(myAdapter);
        // Four rules expand groups 0 through 3, so every coupon shows without a tap.
        for (int i = 0; i < point_rules.length(); i++) {
            exListView.expandGroup(i);
        }
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so headers can neither collapse nor open
                // anything, unlike the editable list this layout resembles.
                return true;
            }
        });
    }

    private void initData() {
        try {
            System.out.println("Constants.DIANPU_JSON.:" + Constants.DIANPU_JSON);
            // If DIANPU_JSON has no int "id", the outer catch ends initData before any request is
            // sent, and jifenTv keeps its old text.
            int shopId = Constants.DIANPU_JSON.getInt("id");
            user_id = getIntent().getIntExtra("user_id", 0);
            System.out.println("uuuuu:" + user_id);
            // Defaults to 0 when the caller did not supply "user_points".
            int user_points = getIntent().getIntExtra("user_points", 0);
            jifenTv.setText(user_points + "");
            // A new HttpImplement is created on every initData call.
            httpImplement = new HttpImplement();
            //获取积分规则
            httpImplement.point_rules_merchant(Constants.JWT, shopId, pageno, PAGESIZE, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // Only the status "ok" updates the list. Other statuses do nothing, and a
                        // missing key throws JSONException into the catch below.
                        if (status != null && status.equals("ok")) {
                            //返回成功
                            final JSONArray point_rules = jsonObject.getJSONArray("point_rules");
                            // Posting to the UI thread is needed because refreshData changes
                            // views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    refreshData(JifenIndexActivity2.this, point_rules);

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Empty: a failed request leaves the previous list, or no list, on screen.
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            finish();
        } else if (view == topLay) {
            //跳转积分详情
            Intent intent = new Intent(this, JifenQuanListActivity.class);
            // Forwards the user_id read from the intent in the last initData, 0 if none was given.
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        }
    }

    /**
     * Treats each point rule as a group and each entry of its "coupons" array as a child, reading
     * the JSON held by reference on every call.
     */
    public class MyAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater mInflater;
        private Context mContext;
        private JSONArray point_rules;

        public MyAdapter(Context context, JSONArray _data) {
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
            // The empty default makes a rule without "coupons", or a bad index, report 0 children.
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
            // Returns an empty JSONObject instead of null when the lookup fails.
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
            // A failed lookup yields an empty JSONObject, which makes getChildView throw on the
            // first getString and leave the row unfilled.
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
            // Positions serve as ids. Child ids are reused across groups, which is allowed because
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

            // Headers are recycled, and only their two labels are rewritten.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_ex_list_1, parent, false);
            }

            try {

                JSONObject point_rule = point_rules.getJSONObject(groupPosition);
                // A missing or non-numeric "trigger_point" leaves a recycled header showing the
                // previous rule's text.
                int trigger_point = point_rule.getInt("trigger_point");
                TextView shangjiaNameTv = convertView.findViewById(R.id.shangjiaNameTv);
                TextView expandStatueTv = convertView.findViewById(R.id.expandStatueTv);
                shangjiaNameTv.setText("每满" + trigger_point + "积分奖励");
                if (!isExpanded) {
                    // The expand label is cleared in both states, because headers here cannot be
                    // tapped to edit.
                    expandStatueTv.setText("");
                } else {
                    expandStatueTv.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The holder stores the row's views in its tag, so recycled rows reuse them without
            // new lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingTv = (TextView) convertView.findViewById(R.id.shuomingTv);
                holder.shuomingLay = (LinearLayout) convertView.findViewById(R.id.shuomingLay);
                holder.priceTv = (TextView) convertView.findViewById(R.id.price);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name);
                holder.menkanTv = (TextView) convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv = (TextView) convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv = (TextView) convertView.findViewById(R.id.leibieTv);
                holder.statusImg = convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn = convertView.findViewById(R.id.chongzhiBtn);
                holder.timesTv = convertView.findViewById(R.id.timesTv);
                holder.allPricesTv = convertView.findViewById(R.id.allPricesTv);
                holder.sub_nameTv = convertView.findViewById(R.id.sub_nameTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            try {
                // Goes through getChild, so a bad position shows up as a JSONException when "name"
                // is read.
                JSONObject coupon = (JSONObject) getChild(groupPosition, childPosition);
                String name = coupon.getString("name");
                String sub_name = coupon.getString("sub_name");
                int available_time = coupon.getInt("available_time");
                int available_trigger = coupon.getInt("available_trigger");
                String description = coupon.getString("description");
                // The value arrives as a string and is parsed, so "12.5" becomes 12.5f.
                float item_value = Float.parseFloat(coupon.getString("item_value"));
                int item_times = coupon.getInt("item_times");
                // For example, item_value 12.5 with item_times 4 gives 50.0.
                float allPrices = item_value * item_times;
                int coupon_type_id = coupon.getInt("coupon_type_id");
                // Coupon type ids 1 to 10 pick a label. Any other id shows an empty label.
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
                holder.leibieTv.setText(leibie);
                // The (int) casts truncate: 12.5 shows as 12, and a total of 29.7 would show as
                // ￥29.
                holder.priceTv.setText((int) item_value + "");
                holder.timesTv.setText(item_times + "张");
                holder.allPricesTv.setText("￥" + (int) allPrices + "");
                holder.youxiaoqiTv.setText("有效期" + available_time + "天");
                // An available_trigger of 0 shows the no-threshold text. A value such as 100 shows
                // the text with 100 inside.
                if (available_trigger == 0) {
                    holder.menkanTv.setText("无门槛");
                } else {
                    holder.menkanTv.setText("满" + available_trigger + "元可用");
                }
                // Checked because the row layout may lack this view.
                if (holder.shuomingTv != null) {
                    holder.shuomingTv.setText(description);
                }
                // Both the status image and the button end up hidden on every child row.
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows report as selectable, though no child click listener is set in this file.
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        /**
         * Caches one row's child views. It is attached as the view tag in getChildView and read
         * back on reuse.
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
