/*
 * Renders a chat message whose huiyuankaJson attribute describes a membership card. The layout is
 * picked by message direction, onFindViewById binds the text and image views, and onSetUpView
 * parses the JSON to show the card's comment and load its face image with Glide. Receipt handling
 * matches the other card rows: onMessageSuccess shows the current ack count on ackedView for ding
 * messages and registers a listener whose updates onAckUserUpdate posts to that view.
 */
package com.hyphenate.chatuidemo.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.telmevia.xiaozhitiao.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡消息卡片
 *
 */
public class EaseChatRowHuiyuanka extends EaseChatRow {
    /**
     * Kept from the constructor and used for smiley conversion and Glide loading.
     */
    private Context context;
    private TextView kayuTv;
    private ImageView kamianImg;

    public EaseChatRowHuiyuanka(final Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        this.context = context;
    }

    @Override
    protected void onInflateView() {
        // Received messages use item_chat_huiyuanka_received and every other direction the sent
        // layout; both must define kayuTv and kamianImg.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.item_chat_huiyuanka_received : R.layout.item_chat_huiyuanka_sent, this);
    }

    @Override
    protected void onFindViewById() {
        kayuTv = (TextView)findViewById(R.id.kayuTv);
        kamianImg = (ImageView)findViewById(R.id.kamianImg);
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {

    }

    @Override
    public void onSetUpView() {
        // The message body has to be an EMTextMessageBody, otherwise this cast throws
        // ClassCastException.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());

        try {
            String huiyuankaJson = message.getStringAttribute("huiyuankaJson");
            System.out.println("huiyuanka:"+huiyuankaJson);
            // A null attribute leaves both views untouched; otherwise id, comment and face are all
            // required, and a missing one throws JSONException before either view is set.
            if(huiyuankaJson != null) {
                JSONObject jsonObject = new JSONObject(huiyuankaJson);
                int id = jsonObject.getInt("id");
                String comment = jsonObject.getString("comment");
                String face = jsonObject.getString("face");
                kayuTv.setText(comment);
                // The face string is handed to Glide as the image source for the card face.
                Glide.with(context).load(face).into(kamianImg);

            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 已读未读回执更新
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = new EaseDingMessageHelper.IAckUserUpdateListener() {
        @Override
        public void onUpdate(List<String> readUsers) {
            onAckUserUpdate(readUsers.size());
        }
    };

    /**
     * ackedView.post defers the text change to the view's thread; nothing happens when the layout
     * has no ackedView.
     */
    public void onAckUserUpdate(final int usersSize) {
        if (ackedView != null) {
            ackedView.post(new Runnable() {
                @Override
                public void run() {
                    ackedView.setVisibility(View.VISIBLE);
                    ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), usersSize));
                }
            });
        }
    }

    /**
     * Create and in-progress states look the same: spinner shown, status view hidden.
     */
    private void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // The count is shown only for ding messages, and a null ack list counts as 0.
        if (EaseDingMessageHelper.get().isDingMessage(message) && ackedView != null) {
            ackedView.setVisibility(View.VISIBLE);
            List<String> userList = EaseDingMessageHelper.get().getAckUsers(message);
            int ackCount = userList == null ? 0 : userList.size();
            ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), ackCount));
        }
        // Registered for every message, so receipt changes after sending still reach
        // onAckUserUpdate.
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    /**
     * A failed send hides the spinner and shows the status view.
     */
    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }


}
