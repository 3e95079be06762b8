/*
 * Adapts the caller's own list of picture paths or URLs for a GridView. Position i shows
 * mList.get(i). The position equal to the list size is the "+" cell, which exists only while the
 * size is under MAX_PIC. Because the list is held by reference, the caller changes it and calls
 * notifyDataSetChanged to refresh the grid.
 */
package com.telmevia.xiaozhitiao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;

import java.util.List;

/**
 * Picture grid of a form: one cell per picture (a local path or a URL) and, while there are fewer
 * than {@link #MAX_PIC} pictures, a trailing "+" cell for adding more.
 */
public class GridViewAdapter extends BaseAdapter {

    public static final int MAX_PIC = 9;

    private final Context mContext;
    private final List<String> mList;
    private final LayoutInflater inflater;

    public GridViewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int size = mList == null ? 0 : mList.size();
        // For example, 3 pictures give 4 cells with "+" at position 3, and 9 pictures give 9 cells
        // with no "+".
        return size < MAX_PIC ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // The "+" cell yields null, which is how a click handler can tell it apart from a picture.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_pic, parent, false);
        }
        ImageView iv = convertView.findViewById(R.id.grid_pic);
        // Recycled views can come from either kind of cell, so the scale type is set on both
        // branches.
        if (position < mList.size()) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(mList.get(position)).into(iv);
        } else {
            // Clearing cancels any Glide load still pending on a recycled view, which could
            // otherwise overwrite the "+" icon when it finishes.
            Glide.with(mContext).clear(iv);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(android.R.drawable.ic_input_add);
        }
        return convertView;
    }
}
