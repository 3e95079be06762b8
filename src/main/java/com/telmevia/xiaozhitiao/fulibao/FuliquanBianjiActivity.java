/*
 * Shows a form for creating or editing one coupon and sends it to the server. onCreate finds the
 * views and attaches watchers, then initData fills the form. When the "isEdit" extra is true,
 * initData reads a "coupon" JSON extra; otherwise it picks template hints from the "position"
 * extra and builds a number from a "couponArray" extra. Two text watchers keep priceEt equal to
 * the once-price times the use count. On save, the fields go to HttpImplement.editCoupons or
 * coupons, chosen by the same "isEdit" extra. An "ok" reply hands a JSON copy of the coupon to
 * JifenBianjiActivity or FulibaoBianjiActivity, chosen by the "fromActivity" extra.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.me.jifen.JifenBianjiActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 添加券和编辑券，都通过此页面
public class FuliquanBianjiActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * priceEt is only written by code: by the two watchers and by initData in edit mode. bianhaoEt
     * is disabled in add mode once its generated number is set.
     */
    private TextView bianhaoEt, priceEt, menkanTv;
    /**
     * Every field here except shuomingEt must be non-empty before onClick will save, and the
     * numeric ones are parsed with Integer.parseInt there.
     */
    private EditText nameEt, nameEt2, oncePriceEt, onceTimesEt, timeEt, shuomingEt, eachTimesEt, eachDayEt;
    /**
     * The selected state of gongYongImg is the share flag sent as "1" or "0". feiGongyongImg is
     * only marked selected in initView and is not read on save.
     */
    private ImageView gongYongImg, feiGongyongImg;
    private Button backBtn, saveBtn;

    /**
     * Only used in onClick, so creating it after initView and initData in onCreate is early
     * enough.
     */
    private HttpImplement httpImplement;
    /**
     * Set only in edit mode from the coupon's "id". It is sent to editCoupons and put back into
     * the JSON passed to the next screen.
     */
    private int editId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature because window features must be requested before any
        // content is added.
        setContentView(R.layout.activity_fuliquan_bianji);
        // initView must run before initData, because initData writes into the views found there.
        initView();
        initData();
        httpImplement = new HttpImplement();
    }

    private void initView() {
        // Binds every field and button used later. The ids must exist in activity_fuliquan_bianji
        // or the later calls on these fields fail.
        eachTimesEt = findViewById(R.id.eachTimesEt);
        eachDayEt = findViewById(R.id.eachDayEt);

        bianhaoEt = findViewById(R.id.bianhao_et);
        nameEt = findViewById(R.id.name_et);
        nameEt2 = findViewById(R.id.name_et2);
        oncePriceEt = findViewById(R.id.once_price_et);
        onceTimesEt = findViewById(R.id.once_times_tv);
        priceEt = findViewById(R.id.priceEt);
        timeEt = findViewById(R.id.timeEt);
        menkanTv = findViewById(R.id.menkanTv);

        gongYongImg = findViewById(R.id.gongyongImg);
        feiGongyongImg = findViewById(R.id.fei_gongyongImg);

        shuomingEt = findViewById(R.id.shuomingEt);

        backBtn = findViewById(R.id.back);
        saveBtn = findViewById(R.id.saveBtn);

        // These four views send their clicks to onClick, which tells them apart by reference.
        menkanTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        gongYongImg.setOnClickListener(this);


        // Sets the starting look only; saving reads gongYongImg alone.
        feiGongyongImg.setSelected(true);

        StringBuilder bianhaoSb = new StringBuilder();
        Random random = new Random();
        int position = getIntent().getIntExtra("position", 0);

        // Recomputes priceEt whenever the use count changes, e.g. count 3 with once-price 5 gives
        // "15".
        onceTimesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the count resets the total to "0", whatever the once-price holds.
                if (s.length() == 0)
                    priceEt.setText("0");
                else {
                    // With no once-price yet, priceEt keeps its previous text.
                    if (oncePriceEt.length() == 0) {
                    } else {
                        // The product is built from the current text of both fields, so the result
                        // follows whichever field changed last.
                        int time = Integer.parseInt(s.toString());
                        int oncePrice = Integer.parseInt(oncePriceEt.getText().toString());
                        priceEt.setText(time * oncePrice+"");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the watcher above, fired when the once-price changes; it multiplies in long
        // instead of int.
        oncePriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the once-price also resets the total to "0".
                if (s.length() == 0)
                    priceEt.setText("0");
                else {
                    // With no count yet, priceEt keeps its previous text.
                    if (onceTimesEt.length() == 0) {
                    } else {
                        // E.g. once-price 8 with count 4 shows "32".
                        long oncePrice = Long.parseLong(s.toString());
                        long time = Long.parseLong(onceTimesEt.getText().toString());
                        priceEt.setText(oncePrice * time+"");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Set in initData from the coupon JSON in edit mode, or from the "position" extra in add mode.
     * It is sent with both save requests and decides the number prefix.
     */
    private int coupon_type_id;

    /**
     * Runs once from onCreate and branches on the "isEdit" extra.
     */
    private void initData() {

        if (getIntent().getBooleanExtra("isEdit", false)) {

            try {
                // {“ id”：1 ，“number"：票劵编号，"name"：票劵名称，"sub_name"：票劵副名，"item_value"：面值，"item_times"：使用次数，"available_time"：有效时间，"available_trigger"：触发使用条件， "share_with_other_coupon": 是否可与其它优惠券叠加使用，"description"：使用说明，"coupon_type_id": 优惠券类型，“couponable_id”：父级ID，“couponable_type”: 父级类型，挂靠在什么类型上}
                JSONObject coupon = new JSONObject(getIntent().getStringExtra("coupon"));
                // In edit mode the coupon JSON must carry every key read below; getInt and
                // getString throw on a missing key.
                System.out.println("coupon:" + coupon.toString());

                // A JSONException at any key jumps to the catch, so fields after the missing key
                // stay unfilled.
                editId = coupon.getInt("id");
                String number = coupon.getString("number");
                String name = coupon.getString("name");
                String sub_name = coupon.getString("sub_name");
                // 单日限用
                int single_day_limit = coupon.getInt("single_day_limit");
                // 单笔限用
                int single_pay_limit = coupon.getInt("single_pay_limit");
                // 面值
                float item_value = Float.parseFloat(coupon.getString("item_value"));
                // 使用次数
                int item_times = coupon.getInt("item_times");
                // 有效时间
                int available_time = coupon.getInt("available_time");
                // 触发使用条件
                int available_trigger = coupon.getInt("available_trigger");
                // 是否可与其它优惠券叠加使用
                int share_with_other_coupon = coupon.getInt("share_with_other_coupon");
                // 优惠券类型
                coupon_type_id = coupon.getInt("coupon_type_id");
                String description = coupon.getString("description");

                // Filling oncePriceEt and onceTimesEt fires the watchers. priceEt is then set
                // directly from the stored values.
                bianhaoEt.setText(number);
                nameEt.setText(name);
                nameEt2.setText(sub_name);
                // The float is truncated for display, e.g. item_value "12.5" shows as "12".
                oncePriceEt.setText((int) item_value + "");
                onceTimesEt.setText(item_times + "");
                // The cast applies to the product, so 12.5 with 3 uses shows "37", while the
                // watchers would compute 12 × 3 = 36 from the displayed fields.
                priceEt.setText((int) (item_value * item_times) + "");
                timeEt.setText(available_time + "");
                menkanTv.setText(available_trigger + "");
                eachTimesEt.setText(single_pay_limit + "");
                eachDayEt.setText(single_day_limit + "");
                // Only a stored value of 1 marks the share image selected; any other value leaves
                // it unselected.
                gongYongImg.setSelected(share_with_other_coupon == 1);
                shuomingEt.setText(description);


            } catch (JSONException e) {
                // On a parse failure the form keeps whatever was filled before the failing key.
                e.printStackTrace();
            }


        } else {
            // 优惠券类型
            coupon_type_id = getIntent().getIntExtra("position", 0);
            // Defaults for a type outside 1–9: empty prefix and empty hints.
            String number = "";
            String name = "";
            String sub_name = "";

            // Maps the type to a one-letter number prefix and to sample name and sub-name hints.
            if (coupon_type_id == 1) {
                number = "A";
                name = "价值xxx元招牌xxx";
                sub_name = "免费送";
            } else if (coupon_type_id == 2) {
                number = "B";
                name = "全店通用消费立减xx元";
                sub_name = "无门槛代金券";
            } else if (coupon_type_id == 3) {
                number = "C";
                name = "消费满xxx元立减xxx元";
                sub_name = "代金券";
            } else if (coupon_type_id == 4) {
                number = "D";
                name = "xxxxx啤酒畅饮xxx瓶";
                sub_name = "免费送";
            } else if (coupon_type_id == 5) {
                number = "E";
                name = "xx岁以上老人免费送";
                sub_name = "xxx产品券";
            } else if (coupon_type_id == 6) {
                number = "F";
                name = "xxx元IDA烫染xxx尊享";
                sub_name = "代金券";
            } else if (coupon_type_id == 7) {
                number = "G";
                name = "xxxxxxxxxxxx产品/服务";
                sub_name = "买一送一代金券";
            } else if (coupon_type_id == 8) {
                number = "H";
                name = "xxx天每天一杯x元xxx/服务";
                sub_name = "免费送";
            } else if (coupon_type_id == 9) {
                number = "I";
                name = "充值xxx元得xxx元";
                sub_name = "溢价消费金券";
            }
            // These are hints, not text, so an untouched name field still counts as empty when
            // saving.
            nameEt.setHint(name);
            nameEt2.setHint(sub_name);
            // 根据位置存储到数据库需要的编号

            try {
                // Counts the existing coupons with the same type. allCount starts at 1, so the new
                // number is the count plus one. Example: type 2 with two type-2 entries in the
                // array gives "B3".
                JSONArray couponArray = new JSONArray(getIntent().getStringExtra("couponArray"));
                System.out.println("couponArray.length():" + couponArray.length());
                int allCount = 1;
                for (int i = 0; i < couponArray.length(); i++) {
                    int coupon_type_idFormAll = couponArray.getJSONObject(i).getInt("coupon_type_id");
                    System.out.println("coupon_type_idFormAll:" + coupon_type_idFormAll);

                    if (coupon_type_id == coupon_type_idFormAll) {
                        allCount++;
                    }
                    System.out.println("allCount:" + allCount);
                }
                // Appends the count to the letter prefix. For an unmapped type only the digit
                // remains, e.g. "1".
                number += allCount;
                bianhaoEt.setText(number);
                // Disabled so the user cannot change the generated number.
                bianhaoEt.setEnabled(false);
            } catch (JSONException e) {
                // If couponArray is missing or malformed, bianhaoEt stays empty and saving is
                // refused by the empty-field check.
                e.printStackTrace();
            }


        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the fields bound in initView.
        if (v == backBtn) {

            finish();

        } else if (v == gongYongImg) {
            // Toggles the share flag; the new state is read when saving.
            gongYongImg.setSelected(!gongYongImg.isSelected());

        } else if (v == saveBtn) {
            final String number = bianhaoEt.getText().toString();
            final String name = nameEt.getText().toString();
            final String sub_name = nameEt2.getText().toString();
            final String value = oncePriceEt.getText().toString();
            final String itemTimes = onceTimesEt.getText().toString();
            final String availableTime = timeEt.getText().toString();

            final String availableTrigger = menkanTv.getText().toString();
            // Always "1" or "0", so this value never fails the empty check below.
            final String shareWithOtherCoupon = gongYongImg.isSelected() ? "1" : "0";
            final String desc = shuomingEt.getText().toString();
            String singlePayLimit = eachTimesEt.getText().toString();
            String singleDayLimit = eachDayEt.getText().toString();

            // All fields except the description must be non-empty; otherwise only a toast is shown
            // and nothing is sent.
            if (number.equals("") || name.equals("") || value.equals("") || itemTimes.equals("") || availableTime.equals("")
                    || availableTrigger.equals("") || shareWithOtherCoupon.equals("") || sub_name.equals("") || singlePayLimit.equals("")
                    || singleDayLimit.equals("")) {
                Toast.makeText(FuliquanBianjiActivity.this, "请完善所有信息", Toast.LENGTH_SHORT).show();
            } else {

                // The network calls below send the raw strings; these parsed ints only feed the
                // JSON copy.
                final int itemTimesInt = Integer.parseInt(itemTimes);
                final int availableTimeInt = Integer.parseInt(availableTime);
                final int availableTriggerInt = Integer.parseInt(availableTrigger);
                final int shareWithOtherCouponInt = Integer.parseInt(shareWithOtherCoupon);

                // {“ id”：1 ，“number"：票劵编号，"name"：票劵名称，"sub_name"：票劵副名，"item_value"：面值，"item_times"：使用次数，"available_time"：有效时间，"available_trigger"：触发使用条件， "share_with_other_coupon": 是否可与其它优惠券叠加使用，"description"：使用说明，"coupon_type_id": 优惠券类型，“couponable_id”：父级ID，“couponable_type”: 父级类型，挂靠在什么类型上}
                final JSONObject coupon = new JSONObject();
                // The JSON copy mirrors what is sent and is passed to the next activity after a
                // successful save. item_value is stored as the entered string, the other numbers
                // as ints.
                try {
                    coupon.put("number", number);
                    coupon.put("name", name);
                    coupon.put("sub_name", sub_name);
                    coupon.put("item_value", value);
                    coupon.put("item_times", itemTimesInt);
                    coupon.put("available_time", availableTimeInt);
                    coupon.put("available_trigger", availableTriggerInt);
                    coupon.put("share_with_other_coupon", shareWithOtherCouponInt);
                    coupon.put("description", desc);
                    coupon.put("coupon_type_id", coupon_type_id);

                    coupon.put("single_day_limit", Integer.parseInt(singleDayLimit));
                    coupon.put("single_pay_limit", Integer.parseInt(singlePayLimit));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // By default the coupon hangs on a coupon package identified by the
                // "coupon_packageId" extra.
                String couponable_type = "CouponPackage";
                String couponable_id = "";


                // 从哪个Activity过来

                String fromActivity = getIntent().getStringExtra("fromActivity");

                // When opened from JifenBianjiActivity, the parent becomes a point rule identified
                // by the "point_ruleId" extra.
                if (fromActivity != null && fromActivity.equals("JifenBianjiActivity")) {

                    couponable_id = getIntent().getStringExtra("point_ruleId");
                    couponable_type = "PointRule";

                } else {
                    couponable_id = getIntent().getStringExtra("coupon_packageId");
                }

                System.out.println("couponable_type:" + couponable_type);

                // 编辑
                if (getIntent().getBooleanExtra("isEdit", false)) {

                    // Edit branch: sends editId with the form values to editCoupons.
                    final String finalCouponable_id = couponable_id;
                    final String finalCouponable_type = couponable_type;
                    // The callback reads status and message, then posts all toasts and navigation
                    // through runOnUiThread.
                    httpImplement.editCoupons(Constants.JWT, editId + "", number, name, sub_name, value, itemTimes, availableTime, availableTrigger, shareWithOtherCoupon, desc, coupon_type_id + "", finalCouponable_type, finalCouponable_id, singlePayLimit, singleDayLimit, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {

                            try {
                                // The reply must hold "status" and "message"; if either is
                                // missing, the JSONException is caught and nothing is shown.
                                JSONObject jsonObject = new JSONObject(response);
                                final String status = jsonObject.getString("status");
                                final String message = jsonObject.getString("message");

                                // The id is added before the status check, but the copy is only
                                // passed on when the status is "ok".
                                coupon.put("id", editId);

                                // Only the exact status "ok" counts as success.
                                if (status != null && status.equals("ok")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            String fromActivity = getIntent().getStringExtra("fromActivity");

                                            Toast.makeText(FuliquanBianjiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();


                                            // Returns to the screen that opened this one, passing
                                            // the updated coupon with "isEdit" true, then finishes
                                            // this one.
                                            if (fromActivity != null && fromActivity.equals("JifenBianjiActivity")) {

                                                Intent intent = new Intent(FuliquanBianjiActivity.this, JifenBianjiActivity.class);
                                                intent.putExtra("coupon", coupon.toString());
                                                intent.putExtra("isEdit", true);
                                                startActivity(intent);
                                                finish();

                                            } else {

                                                // Any other or missing "fromActivity" value leads to
                                                // FulibaoBianjiActivity.
                                                Intent intent = new Intent(FuliquanBianjiActivity.this, FulibaoBianjiActivity.class);
                                                intent.putExtra("coupon", coupon.toString());
                                                intent.putExtra("isEdit", true);
                                                startActivity(intent);
                                                finish();
                                            }

                                        }
                                    });

                                } else {
                                    // On any non-ok status the server's message is shown and the
                                    // form stays open for another try.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FuliquanBianjiActivity.this, message, Toast.LENGTH_SHORT).show();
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

                    // 新增
                } else {

                    final String finalCouponable_id1 = couponable_id;
                    final String finalCouponable_type1 = couponable_type;

                    // Add branch: same values as the edit call, but without an id; the server
                    // assigns one.
                    httpImplement.coupons(Constants.JWT, number, name, sub_name, value, itemTimes, availableTime, availableTrigger,
                            shareWithOtherCoupon, desc, coupon_type_id + "", finalCouponable_type1, finalCouponable_id1, singlePayLimit, singleDayLimit,
                            new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        final String status = jsonObject.getString("status");
                                        final String message = jsonObject.getString("message");
                                        // The add reply must also carry an integer "id", read
                                        // before the status check. It is stored in the copy as a
                                        // string, while the edit branch stores an int.
                                        String id = jsonObject.getInt("id") + "";
                                        coupon.put("id", id);

                                        if (status != null && status.equals("ok")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    String fromActivity = getIntent().getStringExtra("fromActivity");

                                                    Toast.makeText(FuliquanBianjiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                                                    // Same routing as in the edit branch, but "isEdit"
                                                    // is passed as false so the receiving screen treats
                                                    // the coupon as new.
                                                    if (fromActivity != null && fromActivity.equals("JifenBianjiActivity")) {

                                                        Intent intent = new Intent(FuliquanBianjiActivity.this, JifenBianjiActivity.class);
                                                        intent.putExtra("coupon", coupon.toString());
                                                        intent.putExtra("isEdit", false);
                                                        startActivity(intent);
                                                        finish();

                                                    } else {

                                                        Intent intent = new Intent(FuliquanBianjiActivity.this, FulibaoBianjiActivity.class);
                                                        intent.putExtra("coupon", coupon.toString());
                                                        intent.putExtra("isEdit", false);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                }
                                            });

                                        } else {
                                            // Shows the server's message for any non-ok status and
                                            // leaves the form as it was.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(FuliquanBianjiActivity.this, message, Toast.LENGTH_SHORT).show();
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
            }
        }
    }
}
