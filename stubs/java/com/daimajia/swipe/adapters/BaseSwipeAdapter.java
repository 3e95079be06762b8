// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe): a ListView adapter whose rows
// hold a SwipeLayout; the caller makes a row in generateView and fills it in fillValues.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** The id of the SwipeLayout inside the row of this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        // A reused row starts closed.
        View swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout instanceof SwipeLayout) {
            ((SwipeLayout) swipeLayout).close(false);
        }
        fillValues(position, view);
        return view;
    }
}
