/*
 * Edits or creates one points rule, made of a trigger point count and a list of coupon JSON
 * objects, which are shown in a ListView and saved to the server through HttpImplement. The
 * activity is in edit mode when it receives a 'point_rule' JSON extra and in create mode
 * otherwise. The delete button's visibility, set in initData, is the flag that onClick later reads
 * to tell the two modes apart. couponArray is the shared state: initData fills it, onNewIntent
 * adds or replaces entries, the long-click handler removes them, and commit reads their ids, with
 * each change rebuilding a MyAdapter over it. Network answers arrive off the UI thread, so every
 * toast and list change in a callback is posted with runOnUiThread.
 */
package com.telmevia.xiaozhitiao.me.jifen;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.fulibao.FuliquanBianjiActivity;
import com.telmevia.xiaozhitiao.fulibao.SelectQuanActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves back, commit, add and delete, telling them apart by comparing the
 * clicked view with the stored view references.
 */
public class JifenBianjiActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView listView;
    private EditText trigger_pointEt;
    private LinearLayout addLay;
    private Button commitBtn;
    private Button backBtn;
    private Button deleteBtn;
    private HttpImplement httpImplement;
    /**
     * Coupons of the rule, each a JSON object with at least an 'id'. It starts empty so that
     * create mode and the empty-list check on commit work without a point_rule extra.
     */
    private JSONArray couponArray=new JSONArray();
    /**
     * Only onNewIntent assigns this field; the other places that rebuild the list create a local
     * adapter instead.
     */
    private MyAdapter myAdapter;
    /**
     * Server id of the rule being edited. It stays 0 in create mode, and that 0 is still passed on
     * to the coupon screens as the string "0".
     */
    private int point_ruleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jifen_bianji);
        // initView must run before initData, because initData writes into trigger_pointEt,
        // listView and deleteBtn, which initView binds.
        initView();
        initData();
    }

    private void initData() {
        String point_rule=getIntent().getStringExtra("point_rule");
        // A missing or empty extra means create mode. Hiding deleteBtn here is what onClick later
        // checks to decide whether a commit must also remove an old rule.
        if(point_rule==null||point_rule.equals("")){
            deleteBtn.setVisibility(View.GONE);
        }else {
            deleteBtn.setVisibility(View.VISIBLE);
            try {
                // Expects an integer 'id', an integer 'trigger_point' and a 'coupons' array. If a
                // key is missing, the JSONException skips the remaining steps while deleteBtn is
                // already visible.
                JSONObject jsonObject=new JSONObject(point_rule);
                point_ruleId=jsonObject.getInt("id");
                int trigger_point=jsonObject.getInt("trigger_point");
                trigger_pointEt.setText(""+trigger_point);
                // The rule's own array replaces the empty default and becomes the working list, so
                // later adds, edits and removals act on it directly.
                couponArray=jsonObject.getJSONArray("coupons");
                JifenBianjiActivity.MyAdapter myAdapter=new JifenBianjiActivity.MyAdapter(JifenBianjiActivity.this,couponArray);
                listView.setAdapter(myAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        trigger_pointEt=findViewById(R.id.trigger_pointEt);
        backBtn=findViewById(R.id.back);
        deleteBtn=findViewById(R.id.delete);
        commitBtn=findViewById(R.id.commitBtn);
        addLay=findViewById(R.id.addLay);
        listView=findViewById(R.id.listView);
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        addLay.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // A long press asks for confirmation, deletes that coupon on the server, and on success
        // drops it from the list. Returning true consumes the press, so the item click below does
        // not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final JSONObject jsonObject= (JSONObject) parent.getAdapter().getItem(position);
                try {
                    final String couponName=jsonObject.getString("name");
                    // The id is read as an int and passed on as text, so 7 becomes "7".
                    final String coupon_id=jsonObject.getInt("id")+"";
                    new TipsDialog(JifenBianjiActivity.this, "确认删除","是否确认删除【"+couponName+"】?", new TipsDialog.OnDialogButtonClickListener() {
                        @Override
                        public void okButtonClick() {
                            httpImplement.delCoupons(Constants.JWT, coupon_id, new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {
                                    JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(JifenBianjiActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                            // Removes the entry at the pressed position and
                                            // rebuilds the adapter, so the shown list and the
                                            // array read on commit stay equal.
                                            couponArray.remove(position);
                                            JifenBianjiActivity.MyAdapter myAdapter=new JifenBianjiActivity.MyAdapter(JifenBianjiActivity.this,couponArray);
                                            listView.setAdapter(myAdapter);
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

                return true;
            }
        });
        // A tap opens the coupon editor in edit mode, passing the coupon's JSON and this rule's id
        // as strings. A coupon sent back to this screen is merged in by onNewIntent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject jsonObject=couponArray.getJSONObject(position);
                    Intent intent=new Intent(JifenBianjiActivity.this, FuliquanBianjiActivity.class);
                    intent.putExtra("fromActivity","JifenBianjiActivity");
                    intent.putExtra("isEdit",true);
                    intent.putExtra("coupon",jsonObject.toString());
                    intent.putExtra("point_ruleId",""+point_ruleId);
                    System.out.println("point_ruleId:"+point_ruleId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // httpImplement is created after the listeners above are set, but those listeners only use
        // it when the user acts, and by then it is assigned.
        httpImplement=new HttpImplement();
        httpImplement.merchantsCert_info(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject data=new JSONObject(response);
                    String status=data.getString("status");
                    String message=data.getString("message");
                    if(status!=null&&status.equals("ok")){

                    }else {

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

    /**
     * Adapter over a coupon list. It keeps the JSONArray reference it is given, so its count
     * follows later changes to that same array even before a rebuild.
     */
    public class MyAdapter extends BaseAdapter{

        private Context ctx;
        private LayoutInflater mInflater;
        private JSONArray couponArray;

        public MyAdapter(Context ctx, JSONArray couponArray){
            this.ctx=ctx;
            this.couponArray=couponArray;
            mInflater=LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return couponArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return couponArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Holds the row's views in the row's tag, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder{
            public LinearLayout shuomingLay;
            public ImageView statusImg;
            public TextView number;
            public TextView nameTv;
            private TextView priceTv;
            private TextView menkanTv;
            private TextView youxiaoqiTv;
            private TextView leibieTv;
            private TextView shuomingTv;
            private TextView chongzhiBtn;
            private TextView timesTv;
            private TextView allPricesTv;
            public TextView sub_nameTv;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row: inflate item_fuliquan_2 and store a new holder
            // as its tag. Otherwise, reuse the holder already stored on the recycled row.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.item_fuliquan_2,null);
                holder.shuomingLay=convertView.findViewById(R.id.shuomingLay);
                holder.priceTv=convertView.findViewById(R.id.price);
                holder.nameTv=convertView.findViewById(R.id.name);
                holder.menkanTv=convertView.findViewById(R.id.menkan);
                holder.youxiaoqiTv=convertView.findViewById(R.id.youxiaoqi);
                holder.leibieTv=convertView.findViewById(R.id.leibieTv);
                holder.statusImg=convertView.findViewById(R.id.statusImg);
                holder.chongzhiBtn=convertView.findViewById(R.id.chongzhiBtn);
                holder.timesTv=convertView.findViewById(R.id.timesTv);
                holder.allPricesTv=convertView.findViewById(R.id.allPricesTv);
                holder.sub_nameTv=convertView.findViewById(R.id.sub_nameTv);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            try {

                // Each field is read with a strict getter, so a coupon missing any of these keys
                // throws before any text of this row is set.
                JSONObject jsonObject=couponArray.getJSONObject(position);
                String nameStr=jsonObject.getString("name");
                String sub_nameStr=jsonObject.getString("sub_name");
                int availableTimeNum=jsonObject.getInt("available_time");
                int availableTriggerNum=jsonObject.getInt("available_trigger");
                String shuomingStr=jsonObject.getString("description");
                // item_value is read as a string and parsed, so a price such as "12.5" works. The
                // row total is price times item_times, for example 12.5 × 3 = 37.5.
                float priceNum=Float.parseFloat(jsonObject.getString("item_value"));
                int quantityNum=jsonObject.getInt("item_times");
                int coupon_type_id=jsonObject.getInt("coupon_type_id");
                float allPriceNum=quantityNum*priceNum;
                String leibieStr="";

                // A coupon_type_id from 1 to 10 picks a lettered label from A to J; any other
                // value leaves the label empty.
                switch (coupon_type_id){
                    case 1:
                        leibieStr="【A类】使用说明";
                        break;
                    case 2:
                        leibieStr="【B类】使用说明";
                        break;
                    case 3:
                        leibieStr="【C类】使用说明";
                        break;
                    case 4:
                        leibieStr="【D类】使用说明";
                        break;
                    case 5:
                        leibieStr="【E类】使用说明";
                        break;
                    case 6:
                        leibieStr="【F类】使用说明";
                        break;
                    case 7:
                        leibieStr="【G类】使用说明";
                        break;
                    case 8:
                        leibieStr="【H类】使用说明";
                        break;
                    case 9:
                        leibieStr="【I类】使用说明";
                        break;
                    case 10:
                        leibieStr="【J类】使用说明";
                        break;
                }
                holder.nameTv.setText(nameStr);
                holder.sub_nameTv.setText(sub_nameStr);
                holder.priceTv.setText("￥"+allPriceNum);
                holder.leibieTv.setText(leibieStr);
                // The int casts cut prices to whole units rather than rounding, so with the
                // example above the price shows 12 and the total shows ￥37.
                holder.priceTv.setText(""+(int) priceNum);
                holder.timesTv.setText(""+quantityNum+"张");
                holder.allPricesTv.setText("￥"+(int) allPriceNum);
                holder.youxiaoqiTv.setText("有效期"+availableTimeNum+"天");
                // An available_trigger of 0 gets the no-threshold text. Any other value is shown
                // as the amount needed before the coupon can be used.
                if(availableTriggerNum==0){
                    holder.menkanTv.setText("无门槛");
                }else {
                    holder.menkanTv.setText("满"+availableTriggerNum+"元可用");
                }
                if(holder.shuomingTv!=null){
                    holder.shuomingTv.setText(shuomingStr);
                }
                // The statusImg and chongzhiBtn views of the shared row layout are hidden for
                // every row on this screen.
                holder.statusImg.setVisibility(View.GONE);
                holder.chongzhiBtn.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String coupon=intent.getStringExtra("coupon");
            JSONObject jsonObject=new JSONObject(coupon);
            // getString on a numeric id returns its text form, so ids stored as numbers and ids
            // stored as strings compare equal.
            String coupon_id=jsonObject.getString("id");
            boolean isEdit=false;
            for(int i=0;i<couponArray.length();i++){
                JSONObject jsonObject2=couponArray.getJSONObject(i);
                String coupon_id2=jsonObject2.getString("id");
                if(coupon_id.equals(coupon_id2)){
                    couponArray.put(i,jsonObject);
                    myAdapter=new JifenBianjiActivity.MyAdapter(JifenBianjiActivity.this,couponArray);
                    listView.setAdapter(myAdapter);
                    isEdit=true;
                    // break stops at the first match, so any later entry with the same id is left
                    // unchanged.
                    break;
                }
            }
            // isEdit is still false only when no entry matched, which is the one case where the
            // coupon is appended.
            if(!isEdit){
                couponArray.put(jsonObject);
                myAdapter=new JifenBianjiActivity.MyAdapter(JifenBianjiActivity.this,couponArray);
                listView.setAdapter(myAdapter);
            }
            System.out.println("isEdit:"+isEdit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==backBtn){
            finish();
        }else if(v==commitBtn){
            // Commit first checks that a trigger point was typed and that at least one coupon is
            // listed, showing a toast and stopping at the first check that fails.
            String trigger_pointStr=trigger_pointEt.getText().toString();
            if(trigger_pointStr.equals("")){
                Toast.makeText(JifenBianjiActivity.this,"请输入积分",Toast.LENGTH_SHORT).show();
                return;
            }
            if(couponArray.length()==0){
                Toast.makeText(JifenBianjiActivity.this,"请添加福利券",Toast.LENGTH_SHORT).show();
                return;
            }
            int trigger_point=Integer.parseInt(trigger_pointStr);
            // Only the coupon ids are sent. Each is read with getString and parsed, so entries
            // with ids 3 and 7 give [3, 7].
            JSONArray coupons=new JSONArray();
            for(int i=0;i<couponArray.length();i++){
                try {
                    coupons.put(Integer.parseInt(couponArray.getJSONObject(i).getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This local instance shadows the field; the delete of an edited rule goes through it
            // too.
            HttpImplement httpImplement=new HttpImplement();
            httpImplement.point_rules(Constants.JWT, trigger_point, "", coupons, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        String status=jsonObject.getString("status");
                        if(status!=null&&status.equals("ok")){
                            // An edit is sent as create-then-delete: the old rule is deleted only
                            // once the new one is made, so a refused or failed create keeps it. The
                            // screen closes when the delete has answered.
                            if(deleteBtn.getVisibility()==View.VISIBLE){
                                httpImplement.delPoint_rules(Constants.JWT, point_ruleId, new OkHttpUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, String response) throws IOException {
                                        // A refused delete leaves both rules and says why.
                                        final String message = deleteAnswer(response, "添加福利点成功");
                                        JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(JifenBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {
                                        JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(JifenBianjiActivity.this,"网络错误，旧福利点未删除",Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        });
                                    }
                                });
                                // This return keeps the create-mode toast below from also running,
                                // so finish happens once, from the delete's callback.
                                return;
                            }
                            // Create mode has no old rule, so the screen closes straight after the
                            // create.
                            JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(JifenBianjiActivity.this,"添加福利点成功",Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }else {
                            // A refused create shows the server's 'message' and also closes the
                            // screen.
                            final String message=jsonObject.getString("message");
                            JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(JifenBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
                                    finish();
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
        }else if(v==addLay){
            // Opens the coupon picker, passing the current list as JSON text together with this
            // rule's id.
            Intent intent=new Intent(JifenBianjiActivity.this,SelectQuanActivity.class);
            intent.putExtra("couponArray",couponArray.toString());
            intent.putExtra("fromActivity","JifenBianjiActivity");
            intent.putExtra("point_ruleId",""+point_ruleId);
            startActivity(intent);
        }else if(v==deleteBtn){
            // Delete still requires a non-empty trigger point field, although the request sends
            // only point_ruleId.
            String trigger_pointStr=trigger_pointEt.getText().toString();
            if(trigger_pointStr.equals("")){
                Toast.makeText(JifenBianjiActivity.this,"请输入积分",Toast.LENGTH_SHORT).show();
                return;
            }
            // Deletes the whole rule after confirmation. deleteAnswer picks the toast text from
            // the server's answer, and the screen closes whether the server accepted or refused.
            new TipsDialog(JifenBianjiActivity.this, "确认删除", "是否确认删除该福利点?（建议仅调整福利，减少调整福利点频次）", new TipsDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick() {
                    httpImplement.delPoint_rules(Constants.JWT, point_ruleId, new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            final String message = deleteAnswer(response, "删除成功");
                            JifenBianjiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(JifenBianjiActivity.this,message,Toast.LENGTH_SHORT).show();
                                    finish();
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
        }
    }

    /** What to tell of a delete's answer: the given text when it is "ok", else the server's message. */
    private static String deleteAnswer(String response, String done) {
        // An answer that is not JSON, or that lacks the key the chosen branch reads, falls back to
        // the given text. The caller then still shows that text and closes the screen.
        try {
            JSONObject answer = new JSONObject(response);
            return "ok".equals(answer.getString("status")) ? done : answer.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return done;
        }
    }
}
