/*
 * Sets a title and a message on its own layout and routes both button clicks through a single
 * onClick. That handler dismisses the dialog and then calls the listener method that matches the
 * button clicked. A null listener turns both buttons into plain close buttons.
 */
package com.telmevia.xiaozhitiao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;

/**
 * 提示对话框: a title, a message and the buttons 取消 / 确定. Either button closes the dialog first
 * and then tells the listener which one was pressed.
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonClickListener {
        void okButtonClick();

        void cancelButtonClick();
    }

    private final OnDialogButtonClickListener listener;
    /**
     * These are kept only so onClick can tell the two buttons apart by identity.
     */
    private TextView okTv, cancelTv;

    public TipsDialog(Context context, String title, String message, OnDialogButtonClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.tips_title)).setText(title);
        ((TextView) findViewById(R.id.tips_message)).setText(message);
        okTv = findViewById(R.id.tips_ok);
        cancelTv = findViewById(R.id.tips_cancel);
        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already gone when the listener runs, even if the
        // listener throws or opens another screen.
        dismiss();
        if (listener == null) {
            return;
        }
        // Views are compared by reference, because both clicks arrive at this one handler.
        if (v == okTv) {
            listener.okButtonClick();
        } else if (v == cancelTv) {
            listener.cancelButtonClick();
        }
    }
}
