// Stand-in for Hyphenate EaseUI's EaseChatRow (no chat kit here): the base of one chat row. A subclass
// inflates its own layout into the row (onInflateView) and finds its views (onFindViewById); the base adds
// a status line (progress, failure mark, read count) and calls onSetUpView when set up with a message.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;

    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView ackedView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        onInflateView();
        LinearLayout statusLine = new LinearLayout(context);
        statusLine.setOrientation(HORIZONTAL);
        statusLine.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        statusLine.addView(progressBar, new LayoutParams(40, 40));
        statusView = new ImageView(context);
        statusView.setImageResource(android.R.drawable.stat_notify_error);
        statusView.setVisibility(GONE);
        statusLine.addView(statusView);
        ackedView = new TextView(context);
        ackedView.setTextColor(Color.GRAY);
        ackedView.setVisibility(GONE);
        statusLine.addView(ackedView);
        addView(statusLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onFindViewById();
    }

    /** Shows the message: the subclass fills its views, then brings them up to the message's state. */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        onSetUpView();
        onViewUpdate(message);
    }

    public EMMessage getMessage() {
        return message;
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onViewUpdate(EMMessage msg);

    protected abstract void onSetUpView();
}
