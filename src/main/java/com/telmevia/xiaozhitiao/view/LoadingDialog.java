/*
 * The constructor is private, so only Builder.create() makes a LoadingDialog. The Builder collects
 * a message and a cancelable flag. create() then builds a new dialog, fills in the text and
 * applies the flag. Each create() call inflates a fresh layout, so one Builder can produce several
 * independent dialogs.
 */
package com.telmevia.xiaozhitiao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;

/**
 * 加载对话框: a spinner with a short message such as "登录中...". Built through {@link Builder};
 * every create() returns a new dialog.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Unless it is changed, the back key and outside touches both dismiss the dialog.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            TextView messageTv = dialog.findViewById(R.id.loading_message);
            // A message that was never set shows as empty text rather than failing.
            messageTv.setText(message == null ? "" : message);
            dialog.setCancelable(cancelable);
            // The same flag governs outside touches, so setCancelable(false) makes the dialog
            // impossible to dismiss by the user.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
