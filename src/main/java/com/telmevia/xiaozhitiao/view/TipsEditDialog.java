package com.telmevia.xiaozhitiao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;

/**
 * 输入对话框: a title, one text field with a hint and two buttons. Either button closes the dialog
 * and hands the typed text to the listener.
 */
public class TipsEditDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonClickListener {
        void okButtonClick(String content);

        void cancelButtonClick(String content);
    }

    private final OnDialogButtonClickListener listener;
    private EditText editText;
    private TextView okTv, cancelTv;

    public TipsEditDialog(Context context, String title, String hint, OnDialogButtonClickListener listener) {
        this(context, title, hint, "取消", "确定", listener);
    }

    /**
     * cancelText labels the left button (cancelButtonClick), okText the right one (okButtonClick).
     * The card screen passes "直接驳回" then "驳回并存为草稿": its cancelButtonClick only rejects and
     * its okButtonClick rejects and saves a draft.
     */
    public TipsEditDialog(Context context, String title, String hint, String cancelText, String okText,
                          OnDialogButtonClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips_edit);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.tips_title)).setText(title);
        editText = findViewById(R.id.tips_edit);
        editText.setHint(hint);
        okTv = findViewById(R.id.tips_ok);
        cancelTv = findViewById(R.id.tips_cancel);
        okTv.setText(okText);
        cancelTv.setText(cancelText);
        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = editText.getText().toString();
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == okTv) {
            listener.okButtonClick(content);
        } else if (v == cancelTv) {
            listener.cancelButtonClick(content);
        }
    }
}
