// Stand-in for Hyphenate EaseUI's EaseContactListFragment (no chat kit here): a title over a list of the
// contacts set with setContractList (avatar and name); a tap goes to the item click listener.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

public class EaseContactListFragment extends Fragment {

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    private final List<EaseUser> contacts = new ArrayList<>();
    private final ContactAdapter adapter = new ContactAdapter();
    private String title = "";
    private TextView titleView;
    private ListView listView;
    private EaseContactListItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub builds only a title and a plain list in code, whereas the EaseUI fragment also
        // has a search box and a letter sidebar and groups contacts under their initial letters.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(0, dp(12), 0, dp(12));
        titleView.setText(title);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClicked(contacts.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public void setContractList(List<EaseUser> users) {
        contacts.clear();
        if (users != null) {
            contacts.addAll(users);
        }
        adapter.notifyDataSetChanged();
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        itemClickListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(8), dp(12), dp(8));
                ImageView avatar = new ImageView(parent.getContext());
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setBackgroundColor(0xFFBDBDBD);
                row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
                TextView name = new TextView(parent.getContext());
                name.setTextColor(Color.BLACK);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                name.setPadding(dp(12), 0, 0, 0);
                row.addView(name);
            }
            EaseUser user = contacts.get(position);
            ImageView avatar = (ImageView) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            name.setText(TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                Glide.with(parent.getContext()).load(user.getAvatar()).into(avatar);
            } else {
                avatar.setImageDrawable(null);
            }
            return row;
        }
    }
}
