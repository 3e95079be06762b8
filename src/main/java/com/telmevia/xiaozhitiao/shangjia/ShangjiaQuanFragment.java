/*
 * Lists coupons stored as JSON objects and, depending on how the host activity was launched,
 * either lets the user pick one coupon to hand back to the caller or lets them open HexiaoActivity
 * to use one. onCreateView reads the "fromActivity" extra, and initView installs the pick listener
 * only when that extra equals "HexiaoActivity". refreshData must be called after the view exists;
 * it attaches a MyAdapter over a JSONArray. The adapter styles each row by the public coupon_type
 * field. Picking checks the spending threshold, duplicates against the "coupons" extra and the
 * daily limit before finishing with RESULT_OK.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangjiaQuanFragment extends Fragment {

    /**
     * Assigned in initView; refreshData dereferences it, so refreshData must run after
     * onCreateView.
     */
    private ListView listView;
    /**
     * Equal to "HexiaoActivity" means picker mode: rows become selectable and their action buttons
     * are hidden.
     */
    private String fromActivity;

    /**
     * Compared in getView against "unused", "used" and "outdated", so it must be non-null before
     * any row is drawn; other values leave colors and status image as inflated or recycled.
     */
    public String coupon_type;
    public String merchant_name;
    public String merchant_logo;
    /**
     * Forwarded to HexiaoActivity under the "user_id" extra when a row's button is tapped.
     */
    public int user_id;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fuliquan_list, container, false);
        // Read from the host activity's Intent; when the extra is absent this is null and the list
        // stays in display mode.
        fromActivity =  getActivity().getIntent().getStringExtra("fromActivity");
        initView(root);
        return root;
    }

    public void initView(View root){
        listView = root.findViewById(R.id.listView);

        if(fromActivity != null && fromActivity.equals("HexiaoActivity")){
            // Spending total supplied by the caller; defaults to 0 when absent, so every coupon
            // with a positive threshold is then rejected.
            final double xiaofeiZonge = getActivity().getIntent().getDoubleExtra("xiaofeiZonge", 0);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // The item is the JSONObject returned by MyAdapter.getItem for this row.
                        JSONObject coupon = (JSONObject) parent.getItemAtPosition(position);
                        int coupon_id = coupon.getInt("id");
                        int available_trigger = coupon.getInt("available_trigger");
                        // Threshold check, e.g. trigger 100 with total 80 shows the toast and
                        // stops, while a total of exactly 100 passes.
                        if(available_trigger > xiaofeiZonge){
                            Toast.makeText(getActivity(), "消费满" + available_trigger + "元才可使用", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The caller must pass the already chosen coupons as a JSON array string;
                        // a coupon is a duplicate when its "id" matches any entry.
                        JSONArray pickedCoupons = new JSONArray(getActivity().getIntent().getStringExtra("coupons").toString());
                        boolean isadded = false;
                        for (int i = 0; i < pickedCoupons.length(); i++) {
                            if(coupon_id == pickedCoupons.getJSONObject(i).getInt("id")){
                                isadded = true;
                                break;
                            }
                        }

                        if(isadded){
                            Toast.makeText(getActivity(), "已添加过该类型福利券", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Each getInt throws JSONException when the key is missing or not numeric;
                        // the catch below swallows it, so the click then does nothing.
                        int single_day_limit = coupon.getInt("single_day_limit");
                        coupon.getInt("single_pay_limit");
                        int today_used_times = coupon.getInt("today_used_times");

                        // A limit of 0 means no daily cap. With limit 3 and 3 used today, 3 - 3 =
                        // 0 is below 1 and the pick is refused; with 2 used, 1 remains and it is
                        // allowed.
                        if(single_day_limit != 0){
                            int kehexiaoTimes = single_day_limit - today_used_times;
                            if(kehexiaoTimes < 1){
                                Toast.makeText(getActivity(), "本券每天核销最多可使用" + single_day_limit + "张，今天已达上限", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The whole coupon JSON goes back under "coupon", and finish returns
                        // control to the caller's result handler.
                        Intent intent = new Intent();
                        intent.putExtra("coupon", coupon.toString());

                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


    }

    /**
     * Builds a fresh adapter on each call, replacing the previous one; couponData must be non-null
     * because getCount calls length on it.
     */
    public void refreshData(JSONArray couponData){
        MyAdapter adapter = new MyAdapter(getActivity(), couponData);
        listView.setAdapter(adapter);
    }

    /**
     * Renders one row per element of the JSONArray, reading every field from that element on each
     * bind.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context ctx;
        private JSONArray coupons;

        public MyAdapter(Context context, JSONArray coupons){
            this.ctx = context;
            this.coupons = coupons;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return coupons.length();
        }

        /**
         * An out-of-range index makes JSONArray.get throw; the exception is caught and null is
         * returned.
         */
        @Override
        public Object getItem(int position) {
            try {
                return coupons.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across refreshData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up once per inflated row and cached in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.item_fuliquan_2, null);
                holder.shuomingLay = ((LinearLayout)convertView.findViewById(R.id.shuomingLay));
                holder.shuomingTv = ((TextView)convertView.findViewById(R.id.shuomingTv));
                holder.priceTv = ((TextView)convertView.findViewById(R.id.price));
                holder.nameTv = ((TextView)convertView.findViewById(R.id.name));
                holder.sub_nameTv = ((TextView)convertView.findViewById(R.id.sub_nameTv));
                holder.menkanTv = ((TextView)convertView.findViewById(R.id.menkan));
                holder.youxiaoqiTv = ((TextView)convertView.findViewById(R.id.youxiaoqi));
                holder.leibieTv = ((TextView)convertView.findViewById(R.id.leibieTv));
                holder.statusImg = ((ImageView)convertView.findViewById(R.id.statusImg));
                holder.chongzhiBtn = ((TextView)convertView.findViewById(R.id.chongzhiBtn));
                holder.moneyTV = ((TextView)convertView.findViewById(R.id.moneyTV));
                holder.timesTv = ((TextView)convertView.findViewById(R.id.timesTv));
                holder.allPricesTv = ((TextView)convertView.findViewById(R.id.allPricesTv));
                // Hidden by default; only the used and outdated branches below show it.
                holder.statusImg.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            // A missing or mistyped key throws before the row is updated, leaving a recycled row
            // showing its previous coupon; reads whose value is discarded still require the key to
            // exist.
            try {
                final JSONObject coupon = coupons.getJSONObject(position);
                coupon.getInt("id");
                String name = coupon.getString("name");
                String sub_name = coupon.getString("sub_name");
                coupon.getString("number");
                String description = coupon.getString("description");
                final int coupon_type_id = coupon.getInt("type_id");
                final int available_time = coupon.getInt("available_time");
                String buy_at = coupon.getString("buy_at");
                int available_trigger = coupon.getInt("available_trigger");
                int used_times = coupon.getInt("used_times");
                int item_times = coupon.getInt("item_times");
                double item_value = coupon.getDouble("item_value");


                String leibie = "";
                // The label is reset on every bind because recycled rows may still carry the
                // recharge label that type 9 sets.
                holder.chongzhiBtn.setText("立即使用");
                // Maps type_id 1 to 10 onto category labels; any other id leaves the label empty.
                if(coupon_type_id == 1){
                    leibie = "【A类】使用说明";
                }else if(coupon_type_id == 2){
                    leibie = "【B类】使用说明";
                }else if(coupon_type_id == 3){
                    leibie = "【C类】使用说明";
                }else if(coupon_type_id == 4){
                    leibie = "【D类】使用说明";
                }else if(coupon_type_id == 5){
                    leibie = "【E类】使用说明";
                }else if(coupon_type_id == 6){
                    leibie = "【F类】使用说明";
                }else if(coupon_type_id == 7){
                    leibie = "【G类】使用说明";
                }else if(coupon_type_id == 8){
                    leibie = "【H类】使用说明";
                }else if(coupon_type_id == 9){
                    holder.chongzhiBtn.setText("立即充值");
                    holder.chongzhiBtn.setVisibility(View.VISIBLE);
                    leibie = "【I类】使用说明";
                }else if(coupon_type_id == 10){
                    leibie = "【J类】使用说明";
                }

                holder.nameTv.setText(name);
                holder.sub_nameTv.setText(sub_name);
                holder.priceTv.setText("" + (int) ((item_times - used_times) * item_value));
                holder.leibieTv.setText(leibie);
                // Price shows the unit value truncated to int, overwriting the line above. With
                // item_times 5, used_times 2 and item_value 9.9, the price is "9", count "3张" and
                // total "￥29" (3 × 9.9 ≈ 29.7 truncated).
                holder.priceTv.setText("" + (int) item_value);
                holder.timesTv.setText((item_times - used_times) + "张");
                holder.allPricesTv.setText("￥" + (int) (((item_times - used_times) * item_value)));

                // Validity ends available_time days after buy_at, which must be yyyy-MM-dd; the
                // lenient Calendar carries day overflow into later months. On a parse failure the
                // text keeps whatever the recycled row had.
                SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date srcDate=myFmt.parse(buy_at);//先使用SimpleDateFormat类的parse()方法，把源时间字符串解析成Date类型
                    Calendar cd = Calendar.getInstance();

                    cd.setTime(srcDate);//在cd中获得时间
                    //在cd中表示的时间上加上available_time天
                    cd.set(Calendar.DATE,cd.get(Calendar.DATE)+available_time);
                    String dstTimeStr=myFmt.format(cd.getTime());//获得cd中的时间，且重新按照SimpleDateFormat指定的时间形式进行格式化
                    holder.youxiaoqiTv.setText("有效期:" + buy_at + "  --  " + dstTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(available_trigger == 0){
                    holder.menkanTv.setText("无门槛");
                }else{
                    holder.menkanTv.setText("满" + available_trigger + "元可用");
                }

                if(holder.shuomingTv != null){
                    holder.shuomingTv.setText(description);
                }

                // Unused rows keep the remaining counts and show the button. Used rows switch to
                // consumed counts, e.g. used_times 2 at 9.9 gives "2张" and "￥19". Outdated rows
                // keep remaining counts but are greyed.
                if(coupon_type.equals("unused")){
                    holder.chongzhiBtn.setVisibility(View.VISIBLE);
                    holder.statusImg.setVisibility(View.GONE);
                    holder.menkanTv.setTextColor(0xfffaca00);
                    holder.priceTv.setTextColor(0xfffaca00);
                    holder.moneyTV.setTextColor(0xfffaca00);
                }else if(coupon_type.equals("used")){
                    holder.chongzhiBtn.setVisibility(View.GONE);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    holder.statusImg.setImageResource(R.drawable.img_yhx);
                    holder.menkanTv.setTextColor(0xffcccccc);
                    holder.priceTv.setTextColor(0xffcccccc);
                    holder.moneyTV.setTextColor(0xffcccccc);
                    holder.timesTv.setText(used_times + "张");
                    holder.allPricesTv.setText("￥" + (int)(used_times * item_value));
                }else if(coupon_type.equals("outdated")){
                    holder.chongzhiBtn.setVisibility(View.GONE);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    holder.statusImg.setImageResource(R.drawable.img_ygq);
                    holder.menkanTv.setTextColor(0xffcccccc);
                    holder.priceTv.setTextColor(0xffcccccc);
                    holder.moneyTV.setTextColor(0xffcccccc);
                }



                // Applied after the status branches so picker mode hides the button whatever the
                // coupon's status.
                if(fromActivity != null && fromActivity.equals("HexiaoActivity")) {
                    holder.chongzhiBtn.setVisibility(View.GONE);
                }

                // A new listener is set on every bind so a recycled button acts on the coupon now
                // shown; "QuanshiyongActivity" tells HexiaoActivity where it was launched from.
                holder.chongzhiBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 9 opens nothing. Other types open HexiaoActivity with this coupon,
                        // and user_id is passed under the key "user_id".
                        if(coupon_type_id != 9) {
                            Intent intent = new Intent(getActivity(), HexiaoActivity.class);
                            intent.putExtra("fromActivity", "QuanshiyongActivity");
                            intent.putExtra("coupon", coupon.toString());
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds a row's child views so getView can fill them without repeating lookups.
         */
        class ViewHolder {
            public LinearLayout shuomingLay;
            public TextView shuomingTv;


            private TextView priceTv;
            public TextView nameTv;
            public TextView sub_nameTv;
            public TextView number;
            private TextView menkanTv;
            private TextView youxiaoqiTv;
            private TextView leibieTv;
            private TextView timesTv;
            private TextView allPricesTv;


            public ImageView statusImg;

            public TextView chongzhiBtn;
            public TextView moneyTV;
        }
    }
}
