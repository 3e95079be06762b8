/*
 * Shows a list of coupon packages taken from a server JSON page that the host screen hands to
 * refreshData. It filters entries by owner depending on which activity hosts it. It binds them
 * through MyAdapter. A tap opens a detail or edit screen. A long press can delete a package and
 * then asks the parent Fragment2 or the host activity to reload. query_status is shared by
 * refreshData, both list listeners and the adapter. refreshData therefore has to run before the
 * list is drawn or touched. httpImplement is created in onCreateView and used by every network
 * call here.
 */
package com.telmevia.xiaozhitiao.fulibao;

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

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.Fragment2;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host decides what is shown, and this fragment fetches no list itself. The host type
 * (FuliBaoYiTijiaoActivity, FuliBaoShenheActivity or another) changes both the owner filter and
 * what a tap opens.
 */
public class FulibaoFragment extends Fragment {

    /**
     * Assigned in initView and given a fresh adapter by each successful refreshData.
     */
    public ListView listView;
    /**
     * Holds the "unread" array from the latest successful getUnreadMessage reply. It is replaced
     * on each success and left as it was on failure or a parse error.
     */
    public JSONArray yijiTiaoUnreadArray;

    /**
     * The listing status last passed to refreshData. It is forwarded to the detail screen, decides
     * whether long press offers deletion, and decides whether row status tags are visible. It
     * stays null until refreshData has run once.
     */
    private String query_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fulibao, container, false);
        initView(view);

        // The list listeners only read this field when the user acts, so creating it after
        // initView still gives them a ready instance.
        httpImplement = new HttpImplement();

        System.out.println("---------------------FulibaoFragment----------------------------------");
        return view;
    }

    private HttpImplement httpImplement;
    /**
     * 获取未读消息
     */
    public void getUnreadMessage() {
        // Asks for "publishing" messages. The callback only stores a field and touches no views,
        // so the thread it runs on does not matter here.
        httpImplement.coupon_packages_message_type(Constants.JWT, "publishing", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                System.out.println("response1::::" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only an "ok" reply updates the array. Other replies, missing keys and the
                    // failed callback all keep the previous array.
                    if (status != null && status.equals("ok")) {
                        int total = jsonObject.getInt("total");
                        yijiTiaoUnreadArray = jsonObject.getJSONArray("unread");
                    }
                } catch (JSONException e) {

                }
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * ctx is used to inflate rows, status is the listing state to remember, and response is one
     * page of results. Example: three packages owned by "boss", "staff" and "self" become
     * boss+self (two rows) inside FuliBaoYiTijiaoActivity or FuliBaoShenheActivity, and staff+self
     * (two rows) anywhere else.
     */
    public void refreshData(Context ctx,String status, String response) {
        System.out.println("000000000000000000000");
        FragmentActivity activity = getActivity();
        // The unread fetch is only triggered when hosted by FuliBaoYiTijiaoActivity, and it runs
        // alongside the parsing below without waiting for it.
        if (activity instanceof FuliBaoYiTijiaoActivity){
            System.out.println("1111111111111111--------getUnreadMessage");
            getUnreadMessage();
        }
        System.out.println("222222222222222222222222");
        try {
            // Stored before parsing, so a reply that fails to parse still changes the status used
            // by the listeners and the adapter.
            query_status = status;

            JSONObject jsonObject = new JSONObject(response);
            String status1 = jsonObject.getString("status");
            if (status1 != null && status1.equals("ok")) {
                // total, pageno and pagesize must all be present. getInt and getString throw
                // JSONException on a missing key, which skips the rest and leaves the old adapter
                // in place.
                int total = jsonObject.getInt("total");
                String pageno = jsonObject.getString("pageno");
                String pagesize = jsonObject.getString("pagesize");
                JSONArray coupon_packages = jsonObject.getJSONArray("coupon_packages");
                MyAdapter adapter;
                if (getActivity() != null && (getActivity() instanceof FuliBaoYiTijiaoActivity || getActivity() instanceof FuliBaoShenheActivity)){
                    JSONArray coupon_packages2 = new JSONArray();
                    for (int i = 0; i < coupon_packages.length(); i++) {
                        JSONObject jsonObject1 = coupon_packages.getJSONObject(i);
                        String coupon_package_owner = jsonObject1.getString("coupon_package_owner");
                        // A package without coupon_package_owner throws and aborts the whole
                        // refresh, not just that entry. Owners other than the listed ones are
                        // dropped.
                        if (coupon_package_owner.equals("boss") || coupon_package_owner.equals("self")){
                            coupon_packages2.put(jsonObject1);
                        }
                    }
                    // Each refresh builds a new adapter over the filtered copy instead of updating
                    // the old one.
                    adapter = new MyAdapter(ctx, coupon_packages2);
                    listView.setAdapter(adapter);
                }else{
                    JSONArray coupon_packages2 = new JSONArray();
                    for (int i = 0; i < coupon_packages.length(); i++) {
                        JSONObject jsonObject1 = coupon_packages.getJSONObject(i);
                        String coupon_package_owner = jsonObject1.getString("coupon_package_owner");
                        if (coupon_package_owner.equals("staff") || coupon_package_owner.equals("self")){
                            coupon_packages2.put(jsonObject1);
                        }
                    }
                    adapter = new MyAdapter(ctx, coupon_packages2);
                    // Only this branch checks listView, which is null if refreshData is called
                    // before onCreateView has inflated the layout.
                    if (listView != null) {
                        listView.setAdapter(adapter);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the list and installs the tap and long-press handlers. Both handlers read rows back
     * through the adapter's getItem.
     */
    private void initView(View view) {
        //卡券包 Card_package
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the row's JSONObject, or null if it cannot be read.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                if (getActivity() instanceof FuliBaoYiTijiaoActivity){
                    try {
                        int id2 = jsonObject.getInt("id");
                        //卡卷包标记已读 mark_read coupon_package.id
                        httpImplement.coupon_packages_mark_read(Constants.JWT, "" + id2, new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                            }

                            @Override
                            public void failed(Call call, IOException e) {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), FulibaoXiangqingActivity.class);
                    // The whole package travels as a JSON string, along with the source screen
                    // name and the current query_status for the detail screen.
                    intent.putExtra("coupon_package", jsonObject.toString());
                    intent.putExtra("fromActivity", "FuliBaoYiTijiaoActivity");
                    intent.putExtra("query_status", query_status);
                    startActivity(intent);
                }else{
                    // Outside FuliBaoYiTijiaoActivity a tap opens the edit screen with only the
                    // package JSON.
                    Intent intent = new Intent(getActivity(), FulibaoBianjiActivity.class);
                    intent.putExtra("coupon_package", jsonObject.toString());
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletion is offered only for draft, overrule and operation_overrule listings.
                // Other statuses do nothing on long press.
                if (query_status.equals("draft") || query_status.equals("overrule") || query_status.equals("operation_overrule")) {
                    JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                    try {
                        String name = jsonObject.getString("name");
                        String id2 = "" + jsonObject.getInt("id");
                        String status = jsonObject.getString("status");
                        // The package's name, id and status are read before the dialog opens. The
                        // delete callback then uses these captured values rather than re-reading
                        // the row.
                        new TipsDialog(getContext(), "确认删除", "是否确认删除【"+name+"】?", new TipsDialog.OnDialogButtonClickListener() {
                            @Override
                            public void okButtonClick() {
                                // Sends the delete only after the user confirms. Cancelling or a
                                // failed request leaves the list unchanged and shows nothing.
                                httpImplement.delCoupon_packages(Constants.JWT, id2, new OkHttpUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, String response) throws IOException {
                                        // After a successful delete, a parent Fragment2 is asked
                                        // to reload first. Otherwise a FuliBaoYiTijiaoActivity
                                        // host is asked. If neither matches, nothing is refreshed
                                        // and no toast appears.
                                        Fragment parentFrg = getParentFragment();
                                        FragmentActivity activity = getActivity();
                                        System.out.println("f:"  + parentFrg);
                                        if (parentFrg != null && parentFrg instanceof Fragment2) {
                                            ((Fragment2)parentFrg).refreshData(status);
                                            // The toast is posted through runOnUiThread because
                                            // the network callback is not assumed to run on the UI
                                            // thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity,  "删除成功",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else if(activity != null && activity instanceof FuliBaoYiTijiaoActivity){
                                            ((FuliBaoYiTijiaoActivity)activity).refreshData(status);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity,  "删除成功",Toast.LENGTH_SHORT).show();
                                                }
                                            });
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
                        }).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Always returning true consumes the long press, so a normal tap is not fired
                // after it, even when deletion was not offered.
                return true;
            }
        });
    }


    /**
     * Inner class, so getView reads the fragment's current query_status at draw time rather than a
     * value fixed when the adapter was made.
     */
    public class MyAdapter extends BaseAdapter {
        private JSONArray coupon_packages;
        private LayoutInflater mInflater;
        private Context ctx;
        public MyAdapter(Context context, JSONArray coupon_packages) {
            super();
            ctx = context;
            this.coupon_packages = coupon_packages;
            System.out.println("context:" + context);
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            System.out.println("coupon_packages.length():" + coupon_packages.length());
            // One row per entry in the filtered array; an empty array gives an empty list.
            return coupon_packages.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null if the entry is not an object, so click handlers must tolerate a
                // null row.
                return coupon_packages.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, which is enough for a list whose adapter is replaced
            // on every refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                // Inflated without a parent, so the list row does not take layout parameters from
                // the ListView.
                convertView = mInflater.inflate(R.layout.item_fulibao_list, null);
                holder = new ViewHolder();
                holder.logoImg = (ImageView) convertView.findViewById(R.id.img1);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name_et);
                holder.shangjiaTv = (TextView) convertView.findViewById(R.id.shangjiaTv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                holder.beizhuTv = (TextView) convertView.findViewById(R.id.beizhuTv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
                holder.unreadTV = (TextView) convertView.findViewById(R.id.unreadTV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The status tag is shown only for published and stoped listings. The text and colours
            // below are still set either way.
            if (query_status.equals("published") || query_status.equals("stoped")) {
                holder.statusTv.setVisibility(View.VISIBLE);
            } else {
                holder.statusTv.setVisibility(View.GONE);
            }
            try {
                JSONObject jsonObject = coupon_packages.getJSONObject(position);
                String name = jsonObject.getString("name");
                String remark = jsonObject.getString("remark");
                String package_time = jsonObject.getString("package_time");
                String merchant_name = jsonObject.getString("merchant_name");
                int id = jsonObject.getInt("id");
                // The server's status text is the default label. The card_status chain below
                // replaces it with a localized label, and an unknown card_status keeps the raw
                // status text and the previous tag styling.
                String status = jsonObject.getString("status");
                String applicant = jsonObject.getString("applicant");
                String card_status = jsonObject.getString("card_status");
                System.out.println("query_status:" + query_status);
                System.out.println("status:" + status);
                //草稿->draft //建设中->constructing//审核中->auditing //驳回->overrule
                if(card_status.equals("draft")){
                    status = "草稿";
                    // Colours are opaque ARGB values, and each card_status picks a text colour and
                    // background drawable. publishing shares overrule's drawable and colour, while
                    // off and stoped share draft's.
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }else if(card_status.equals("constructing")){
                    status = "建设中";
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                }else if(card_status.equals("auditing")){
                    status = "审核中";
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_shenhe);
                }else if(card_status.equals("overrule")){
                    status = "驳回";
                    holder.statusTv.setTextColor(0xFFFACA00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                }else if(card_status.equals("publishing")){
                    status = "待发布";
                    holder.statusTv.setTextColor(0xFFFACA00);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_bohui);
                }else if(card_status.equals("published")){
                    status = "已发布";
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_jianse);
                }else if(card_status.equals("off")){
                    status = "已下架";
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }else if(card_status.equals("stoped")){
                    status = "已停止";
                    holder.statusTv.setTextColor(0xFF232122);
                    holder.statusTv.setBackgroundResource(R.drawable.tags_caogao);
                }
                holder.statusTv.setText(status);
                holder.nameTv.setText(name);
                holder.shangjiaTv.setText(merchant_name);
                holder.timeTv.setText(package_time);
                // The remark column shows the applicant. remark must still be present, since any
                // missing key throws and skips setting all the row's texts.
                holder.beizhuTv.setText(applicant);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the views of one inflated row. logoImg, desImg and unreadTV are looked up or
         * declared but not filled by getView.
         */
        class ViewHolder {
            public ImageView logoImg;
            public ImageView desImg;
            public TextView nameTv;
            public TextView shangjiaTv;
            public TextView timeTv;
            public TextView beizhuTv;
            public TextView statusTv;
            public TextView unreadTV;
        }
    }
}
