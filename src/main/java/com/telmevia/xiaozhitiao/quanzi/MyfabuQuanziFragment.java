/*
 * Shows a paged two-column staggered feed of moments from the server, with pull-to-refresh,
 * load-more, a like toggle on each card, a tap that opens the detail screen and, on the list where
 * position is -1, a long press that deletes. onCreateView wires the listeners and the adapter,
 * then asks for the first page. refreshData(int) turns position into a category and calls
 * getMoments. Its success callback hops to the UI thread and hands the body to
 * refreshData(Context, String), which fills the moments array that the adapter reads directly.
 * pageno is shared between the two: the listeners set it before a request, and the parser reads it
 * when the answer arrives to choose between replacing and appending.
 */
package com.telmevia.xiaozhitiao.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfabuQuanziFragment extends Fragment {
    /**
     * Replaced on every refreshData(int) call. The like and delete handlers use whichever instance
     * is current. One is always set by the request in onCreateView before any card can be clicked.
     */
    private HttpImplement httpImplement;
    private RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * The same array instance is passed to MyAdapter. Edits made here in place are exactly what
     * the adapter shows after notifyDataSetChanged.
     */
    private JSONArray moments;
    /**
     * Items asked for per request.
     */
    private static final int PAGESIZE = 20;
    /**
     * One-based page number sent with each request. After two load-mores it is 3, sent with size
     * 20.
     */
    private int pageno = 1;
    /**
     * Picks the category in refreshData(int): 0 sends null, 1 "person", 2 "merchant", -1
     * "myself_merchant", and any other value "all". Only -1 also turns on long-press delete. It is
     * read when the view and the item views are created.
     */
    public int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfabu_quanzi,container,false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to page 1, so the response replaces the list instead of being appended to
                // it.
                pageno = 1;
                refreshData(position);
                // Asks the header to close after 2000 ms whether or not the request has returned.
                // An ok response also closes it sooner.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request. A failed or non-ok response leaves it
                // advanced, so the next load-more asks for the page after it.
                pageno = pageno+1;
                refreshData(position);
                refreshlayout.finishLoadMore(2000);
            }
        });
        
        // Starts empty and is handed to the adapter before the first request, so the grid shows
        // nothing until the response arrives.
        moments = new JSONArray();
        adapter = new MyAdapter(getActivity(),moments);
        int spanCount = 2;
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // First load, using the current position and pageno, which start at 1.
        refreshData(position);

        return view;
    }

    /**
     * The parameter hides the field of the same name, and every caller passes the field. The fixed
     * "merchant" argument goes with each request. The empty failed callback means a network error
     * changes nothing on screen.
     */
    public void refreshData(final int position) {
        httpImplement = new HttpImplement();
        String category = null;
        if(position==0){
            category = null;
        }else if(position==1){
            category = "person";
        }else if(position==2){
            category = "merchant";
        }else if(position==-1){
            category = "myself_merchant";
        }else {
            category = "all";
        }
        httpImplement.getMoments(Constants.JWT,category,"merchant", pageno,PAGESIZE, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, final String response) throws IOException {
                Activity activity = getActivity();
                // The fragment is no longer attached, so the response is dropped before any view
                // is touched.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("Fragment3--------------------------------------refreshData");
                        // Runs on the UI thread because it changes the adapter's data and the
                        // refresh layout.
                        refreshData(getActivity(),response);
                    }
                });
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
    /**
     * Only a body whose status is "ok" changes anything. A non-ok status leaves the list and the
     * spinners as they are. On page 1 the array is emptied and refilled. On any later page items
     * are appended: 20 shown plus 20 returned gives 40. The context argument is not read.
     */
    public void refreshData(Context context,String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status != null && status.equals("ok")) {
                JSONArray data = jsonObject.getJSONArray("moments");
                try {
                    if (pageno == 1) {
                        // The array is emptied in place, not replaced with a new one, because the
                        // adapter keeps a reference to this exact instance. JSONArray.remove needs
                        // API level 19 or higher.
                        while (moments.length()>0) {
                            moments.remove(0);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            moments.put(data.getJSONObject(i));
                        }
                    } else {
                        for (int i = 0; i < data.length(); i++) {
                            moments.put(data.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // Both calls are made, so whichever indicator triggered this request closes.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each JSON moment to a card. The adapter is also the click and long-click listener for
     * every item view, and finds the item through recyclerView.getChildAdapterPosition.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MomentViewHolder> implements View.OnClickListener,View.OnLongClickListener {
        private JSONArray moments;
        private Context mContext;

        public MyAdapter(Context context,JSONArray moments) {
            this.moments = moments;
            this.mContext = context;
        }

        @Override
        public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            System.out.println("------------------onCreateViewHolder----------------------");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quanzi, parent, false);
            view.setOnClickListener(this);
            // Reads the fragment's position field, not a list index. Long-press delete is
            // registered only for the -1 list.
            if(position==-1){
                view.setOnLongClickListener(this);
            }
            return new MomentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MomentViewHolder holder, int position) {
            try {
                // id, content, user, like, avatar, created_at, is_like and pictures are required.
                // If one is missing, binding stops at the JSONException, and views not yet set
                // keep what this recycled holder showed before.
                JSONObject jsonObject = moments.getJSONObject(position);
                final int id = jsonObject.getInt("id");
                final String content = jsonObject.getString("content");
                final String user = jsonObject.getString("user");
                int like = jsonObject.getInt("like");
                String avatar = jsonObject.getString("avatar");
                String created_at = jsonObject.getString("created_at");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A created_at in any other format throws ParseException, which is caught at the
                // end and leaves the rest of the card unbound.
                Date date = simpleDateFormat.parse(created_at);
                // Whole minutes since created_at, parsed in the device's default time zone. For
                // example, 45 shows "45分钟前发布", 150 gives hours = 2 and shows "2小时前发布", and
                // 1500 gives hours = 25 and shows only the date.
                long minutes = (new Date().getTime()-date.getTime())/(60*1000);
                if(minutes>=60){
                    long hours = minutes/60;
                    if(hours>=24){
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = simpleDateFormat2.format(date);
                        holder.created_atTv.setText(dateStr+"发布");
                    }else{
                        holder.created_atTv.setText(hours+"小时前发布");
                    }
                }else{
                    holder.created_atTv.setText(minutes+"分钟前发布");
                }
                boolean is_like = jsonObject.getBoolean("is_like");
                JSONArray images = jsonObject.getJSONArray("pictures");
                // Only the first picture is loaded. An empty list starts no load and clears what an
                // earlier moment left in this recycled holder.
                if (images.length() != 0) {
                    String image = images.getJSONObject(0).getString("url");
                    Glide.with(getActivity()) //context上下文
                            .load(image) //图片地址：url、file、资源id
                            .placeholder(R.drawable.ka_bg)
                            .into(holder.momentImage);
                } else {
                    Glide.with(getActivity()).clear(holder.momentImage);
                    holder.momentImage.setImageDrawable(null);
                }
                // The avatar is loaded on every bind, with no placeholder.
                Glide.with(getActivity()).load(avatar).into(holder.userImg);

                boolean attentioned = jsonObject.optBoolean("attentioned");
                try {
                    // relative is optional. When it is missing, or has a value other than the
                    // three handled, the label keeps its earlier text.
                    String relative = jsonObject.getString("relative");
                    if (relative.equals("no_relative")) {
                        holder.attentionedTv.setText("");
                    } else if (relative.equals("relative")) {
                        holder.attentionedTv.setText("关系客户");
                    } else if (relative.equals("membership")) {
                        holder.attentionedTv.setText("会员客户");
                    }
                } catch (JSONException e) {
                }
                holder.nameTv.setText(content);
                holder.userNameTv.setText(user);
                holder.dianzanTv.setText("" + like);
                holder.dianzanImg.setSelected(is_like);

                // Set again on each bind, so the closure holds this item's id. The count is read
                // back from the text view and moved by one before the request, so 5 unliked
                // becomes 6 liked at once. The request's answer is not read, so the card shows the
                // local toggle.
                holder.dianzanLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.dianzanImg.isSelected()) {
                            holder.dianzanImg.setSelected(false);
                            String praiseNums = holder.dianzanTv.getText().toString().trim();
                            // The text always holds the number set from like at bind time or by an
                            // earlier toggle, so parseInt sees digits.
                            int nums = Integer.parseInt(praiseNums) - 1;
                            holder.dianzanTv.setText(nums + "");
                            httpImplement.moments_cancel_like(Constants.JWT, id + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                                public void success(Call call, String response) throws IOException {
                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                }
                            });
                        } else {
                            holder.dianzanImg.setSelected(true);
                            String praiseNums = holder.dianzanTv.getText().toString().trim();
                            int nums = Integer.parseInt(praiseNums) + 1;
                            holder.dianzanTv.setText(nums + "");
                            httpImplement.moments_like(Constants.JWT, id + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                                public void success(Call call, String response) throws IOException {
                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                }
                            });
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Follows the shared array, so replacing, appending and removing all change the count.
            return moments.length();
        }

        class MomentViewHolder extends RecyclerView.ViewHolder {
            private ImageView momentImage;
            private TextView nameTv;
            private TextView userNameTv;
            private TextView dianzanTv;
            private ImageView dianzanImg;
            private ImageView userImg;
            private LinearLayout dianzanLay;
            private TextView created_atTv;
            private TextView attentionedTv;

            public MomentViewHolder(View itemView) {
                super(itemView);
                momentImage = itemView.findViewById(R.id.image_item);
                nameTv = itemView.findViewById(R.id.name_item);
                userNameTv = itemView.findViewById(R.id.userNameTv);
                userImg = itemView.findViewById(R.id.userImg);
                dianzanLay = itemView.findViewById(R.id.dianzanLay);
                dianzanTv = itemView.findViewById(R.id.dianzanTv);
                dianzanImg = itemView.findViewById(R.id.dianzanImg);
                created_atTv = itemView.findViewById(R.id.created_atTv);
                attentionedTv = itemView.findViewById(R.id.attentionedTv);
            }
        }

        @Override
        public void onClick(View v) {
            System.out.println("1111111111111111111111111111111111111111111111");
            // A view no longer in the adapter gives NO_POSITION (-1). getJSONObject then throws,
            // and the catch below skips the launch.
            int position = recyclerView.getChildAdapterPosition(v);// 需要这个接口才能得到position。
            Intent intent = new Intent(getActivity(), QuanziXiangqingActivity.class);
            try {
                // QuanziXiangqingActivity gets the moment's id as the int extra "momentId".
                int id = moments.getJSONObject(position).getInt("id");
                intent.putExtra("momentId",id);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Registered only when position is -1. Returning true consumes the press, so the click
         * handler does not also open the detail screen.
         */
        @Override
        public boolean onLongClick(View v) {
            // The index is captured at the long press. Once the server confirms the delete, the
            // moment is looked up again by its id, as a refresh may have moved it.
            final int position = recyclerView.getChildAdapterPosition(v);
            try {
                final int momentId = moments.getJSONObject(position).getInt("id");
                // Nothing is sent until the user confirms. Cancel does nothing.
                TipsDialog tipsDialog = new TipsDialog(getActivity(), "警告", "您确定删除该圈子吗?", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        httpImplement.deleteMoments(Constants.JWT, momentId + "", "merchant", new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    if(status!=null&&status.equals("ok")){
                                        // The removal and the refresh are posted to the UI thread
                                        // together.
                                        Activity activity = getActivity();
                                        if(activity!=null){
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Linear search by id. If no element matches, the
                                                    // array stays the same but the adapter is still
                                                    // notified.
                                                    for (int i = 0; i < moments.length(); i++) {
                                                        if (moments.optJSONObject(i).optInt("id") == momentId) {
                                                            moments.remove(i);
                                                            break;
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }catch (JSONException e) {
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
