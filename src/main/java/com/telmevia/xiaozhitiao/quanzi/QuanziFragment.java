/*
 * Shows moments in a two-column staggered grid, fetched from the server page by page, and lets the
 * user open them, like or unlike them and, in one mode, delete them. The field position picks the
 * type sent to getMoments and also decides whether long-press delete is attached, so the host must
 * set it before onCreateView runs. A single JSONArray is created in onCreateView and shared by
 * reference with MyAdapter, and each response is merged into it in place before the adapter is
 * notified. After each successful load, the parent Fragment3's refresh layout is told to stop both
 * its refresh and load-more indicators, so this fragment has to be hosted inside a Fragment3.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.Fragment3;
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

//图片圈子
public class QuanziFragment extends Fragment {
    /**
     * Also used by the adapter's click handlers to map a tapped item view back to its adapter
     * index.
     */
    RecyclerView recyclerView;
    /**
     * Backs the adapter. The same instance is passed to MyAdapter, so it is emptied and refilled
     * in place rather than replaced.
     */
    private JSONArray moments;
    private  MyAdapter adapter;
    /**
     * Page size sent with every moments request.
     */
    private static final int PAGESIZE = 20;
    /**
     * Page number sent with the next request. 1 means the response replaces the list, and any
     * other value appends to it. Nothing in this class changes it.
     */
    public int pageno = 1;
    /**
     * Rebuilt on each refreshData(int) call. The adapter's like, unlike and delete requests use
     * whichever instance is current, so it stays null until the first refreshData.
     */
    private HttpImplement httpImplement;
    /**
     * Mode selector, not a list index: 0 sends no type, 1 "person", 2 "merchant", -1
     * "myself_merchant" with long-press delete, and any other value "all".
     */
    public int position;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quanzi, container, false);
        recyclerView =  ((RecyclerView) view.findViewById(R.id.recycler));
        moments = new JSONArray();
        // The adapter holds a reference to moments, so in-place edits become visible to it after
        // notifyDataSetChanged.
        adapter = new MyAdapter(getActivity(),moments);



        // Two columns scrolling vertically, and cells in a column can have different heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Tells RecyclerView that adapter changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        // Loads the first page using the position the host set before the view was created.
        refreshData(position);


        return view;
    }


    /**
     * Maps position to a type string and requests page pageno of PAGESIZE moments. The response
     * text is handed to refreshData(Context, String) on the UI thread.
     */
    public void refreshData(int position){




        httpImplement = new HttpImplement();

        // For example, position 1 gives "person", position 3 gives "all", and position 0 sends
        // null.
        String type = null;
        if(position == 0){
            type = null;
        }else if (position == 1){
            type  = "person";
        }else if(position == 2){
            type  = "merchant";
        }else if (position == -1){
            type  = "myself_merchant";
        }

        else {
            type  = "all";
        }

        // The third argument is "merchant" in every mode, independent of type.
        httpImplement.getMoments(Constants.JWT, type, "merchant", pageno, PAGESIZE, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(@NonNull Call call, @NonNull String response) throws IOException {
                Activity activity = getActivity();
                // The callback can arrive after the fragment has been detached. With no activity,
                // the response is dropped.
                if(activity == null){
                    return;
                }
                // The network callback does not run on the UI thread, and the adapter and views
                // may only be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("Fragment3--------------------------------------refreshData");
                        // getActivity() is passed as ctx, which that overload does not read.
                        refreshData(getActivity(),response);
                    }
                });
            }

            @Override
            public void failed(@NonNull Call call, @NonNull IOException e) {

            }
        });
    }

    /**
     * Parses a response of the form {status, moments:[...]}, and only status "ok" changes
     * anything. Page 1 replaces the list and later pages append: 20 existing items plus a page of
     * 20 gives 40. Malformed JSON or a missing key is logged, and the refresh indicators are then
     * left running.
     */
    public void refreshData(final Context ctx,  String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if(status != null && status.equals("ok")){
                JSONArray moments1 = jsonObject.getJSONArray("moments");
                try {
                    if (pageno == 1) {
                        // Emptied element by element instead of being reassigned, because
                        // MyAdapter holds this same array.
                        while (moments.length()>0){
                            moments.remove(0);
                        }
                        for(int i = 0;i<moments1.length();i++){
                            moments.put(moments1.getJSONObject(i));
                        }

                    } else {
                        for(int i = 0;i<moments1.length();i++){
                            moments.put(moments1.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A whole-list notify covers both the replace case and the append case.
                adapter.notifyDataSetChanged();
                // Casts the parent to Fragment3. Both indicators are finished because this path
                // serves pull-to-refresh and load-more alike.
                Fragment3 fragment3 = (Fragment3) getParentFragment();
                fragment3.refreshLayout.finishRefresh();
                fragment3.refreshLayout.finishLoadMore();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each moment object to a card and handles taps: a click opens the detail screen, the
     * like area toggles likes, and a long press offers deletion. It reads the fragment's position,
     * recyclerView, httpImplement and adapter fields directly.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MomentViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        private Context mContext;
        /**
         * The same array instance as the fragment's moments field.
         */
        private JSONArray moments;
        public MyAdapter(Context context, JSONArray moments1) {
            this.moments = moments1;
            this.mContext = context;
        }

        @NonNull
        @Override
        public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            System.out.println("------------------onCreateViewHolder----------------------");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quanzi, parent, false);
            // One listener, this adapter, serves every card. onClick recovers the item from the
            // tapped view.
            view.setOnClickListener(this);
            // Here position is the fragment field, since the adapter has none of its own.
            // Long-press delete is attached only in the -1 own-merchant mode.
            if(position == -1){
                view.setOnLongClickListener(this);
            }

            return new MomentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MomentViewHolder holder, final int position) {
            try {
                JSONObject moment = moments.getJSONObject(position);
                final int id = moment.getInt("id");
                String content = moment.getString("content");
                String user = moment.getString("user");
                int like = moment.getInt("like");
                String avatar = moment.getString("avatar");
                String created_at = moment.getString("created_at");
                // created_at is expected as yyyy-MM-dd HH:mm:ss, read in the device's default time
                // zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(created_at);
                Date now = new Date();
                // Age in whole minutes, rounded down. For example, 45 minutes shows "45分钟前发布", and
                // 90 minutes gives hours 1 and "1小时前发布". 1500 minutes gives 25 hours, so the
                // calendar date followed by "发布" is shown.
                long minutes = (now.getTime() - date.getTime()) / 60000;
                if(minutes >= 60){
                    long hours = minutes/60;
                    if(hours >= 24){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String d = simpleDateFormat.format(date);
                        holder.created_atTv.setText(d+"发布");
                    }else{
                        holder.created_atTv.setText(hours+"小时前发布");
                    }
                }else{
                    holder.created_atTv.setText(minutes+"分钟前发布");
                }



                boolean is_like = moment.getBoolean("is_like");
                JSONArray pictures = moment.getJSONArray("pictures");
                // Only the first picture is shown. With no pictures, the image view is cleared of
                // whatever an earlier moment left in this recycled holder.
                if (pictures.length() != 0) {
                    JSONObject jsonObject = pictures.getJSONObject(0);
                    String url = jsonObject.getString("url");
                    Glide.with(getActivity()).load(url).placeholder(R.drawable.ka_bg).into(holder.momentImage);
                } else {
                    Glide.with(getActivity()).clear(holder.momentImage);
                    holder.momentImage.setImageDrawable(null);
                }
                // The avatar loads without a placeholder.
                Glide.with(getActivity()).load(avatar).into(holder.userImg);
                moment.optBoolean("attentioned");
                // Kept in its own try so that a missing relative field does not abort binding of
                // the name, likes and like handler below. Values other than the three listed leave
                // the label unchanged.
                try {
                    String relative = moment.getString("relative");
                    if(relative.equals("no_relative")){
                        holder.attentionedTv.setText("");
                    }else if(relative.equals("relative")){
                        holder.attentionedTv.setText("关系客户");
                    }else if(relative.equals("membership")){
                        holder.attentionedTv.setText("会员客户");
                    }
                }catch (JSONException e){


                }

                holder.nameTv.setText(content);
                holder.userNameTv.setText(user);
                // The count is shown as text, and the like handler parses it back from this view.
                holder.dianzanTv.setText(like + "");
                holder.dianzanImg.setSelected(is_like);
                // A new listener replaces the previous one on each bind, so it always carries this
                // moment's id.
                holder.dianzanLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The UI is updated first: the selected state flips and the shown count
                        // moves by one, parsed from the text, so "7" becomes "6" on unlike. The
                        // request result is not read, and the moment JSON is left as it was, so a
                        // rebind shows the server's like and is_like values again.
                        if (holder.dianzanImg.isSelected()) {
                            holder.dianzanImg.setSelected(false);
                            int count = Integer.parseInt(holder.dianzanTv.getText().toString().trim());
                            holder.dianzanTv.setText((count - 1) + "");
                            httpImplement.moments_cancel_like(Constants.JWT, id + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(@NonNull Call call, @NonNull String response) throws IOException {

                                }

                                @Override
                                public void failed(@NonNull Call call, @NonNull IOException e) {

                                }
                            });
                        } else {
                            holder.dianzanImg.setSelected(true);
                            int count = Integer.parseInt(holder.dianzanTv.getText().toString().trim());
                            holder.dianzanTv.setText((count + 1) + "");
                            httpImplement.moments_like(Constants.JWT, id + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(@NonNull Call call, @NonNull String response) throws IOException {

                                }

                                @Override
                                public void failed(@NonNull Call call, @NonNull IOException e) {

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
            return moments.length();
        }

        @Override
        public void onClick(View v) {
            System.out.println("1111111111111111111111111111111111111111111111");
            int position = recyclerView.getChildAdapterPosition(v);
            try {
                int momentId = moments.getJSONObject(position).getInt("id");
                Intent intent = new Intent(getActivity(), QuanziXiangqingActivity.class);
                intent.putExtra("momentId", momentId);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(final View v) {
            // This index is captured at long-press time. Once the server confirms the delete, the
            // moment is looked up again by its id, as a refresh may have moved it.
            final int position = recyclerView.getChildAdapterPosition(v);
            try {
                final int momentId = moments.getJSONObject(position).getInt("id");
                // Nothing is sent until OK is pressed, and cancelling does nothing.
                new TipsDialog(getActivity(), "警告", "您确定删除该圈子吗?", new TipsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void okButtonClick() {
                        httpImplement.deleteMoments(Constants.JWT, momentId+"", "merchant", new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(@NonNull Call call, @NonNull String response) throws IOException {
                                try {
                                    JSONObject data = new JSONObject(response);
                                    String status = data.getString("status");
                                    if(status != null && status.equals("ok")){
                                        // The removal and the refresh are posted to the UI thread
                                        // together.
                                        Activity activity = getActivity();
                                        if(activity != null){
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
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
                                } catch (JSONException ignored) {
                                }
                            }

                            @Override
                            public void failed(@NonNull Call call, @NonNull IOException e) {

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

            // Returning true consumes the long press, so the normal click does not also fire.
            return true;
        }


        /**
         * Looks up the card's views once at creation, so each bind avoids repeated findViewById
         * calls.
         */
        class MomentViewHolder extends RecyclerView.ViewHolder {
            private ImageView momentImage;
            private TextView nameTv;
            private TextView userNameTv;
            private TextView dianzanTv;
            private ImageView userImg;
            private LinearLayout dianzanLay;
            private ImageView dianzanImg;
            private TextView created_atTv;
            private TextView attentionedTv;
            public MomentViewHolder(@NonNull View itemView) {
                super(itemView);
                momentImage = (ImageView) itemView.findViewById(R.id.image_item);
                nameTv = (TextView) itemView.findViewById(R.id.name_item);
                userNameTv = (TextView) itemView.findViewById(R.id.userNameTv);
                userImg = (ImageView) itemView.findViewById(R.id.userImg);
                dianzanLay = (LinearLayout) itemView.findViewById(R.id.dianzanLay);
                dianzanTv = (TextView) itemView.findViewById(R.id.dianzanTv);
                dianzanImg = (ImageView) itemView.findViewById(R.id.dianzanImg);
                created_atTv = itemView.findViewById(R.id.created_atTv);
                attentionedTv = itemView.findViewById(R.id.attentionedTv);
            }
        }
    }
}
