// Stand-in for Tencent TUIKit's ChatLayout (no IM cloud here): title bar, "@" notice, message list and
// input of one chat, built in code; shows the chat's stored messages and sends through the in-memory
// V2TIMMessageManager.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final TextView atInfoLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        atInfoLayout = new TextView(context);
        atInfoLayout.setTextColor(Color.RED);
        atInfoLayout.setPadding(20, 10, 20, 10);
        atInfoLayout.setVisibility(GONE);
        addView(atInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo msg) {
                ChatLayout.this.sendMessage(msg, false);
            }
        });
    }

    /** Back to an empty chat: no messages and no added input actions. */
    public void initDefault() {
        chatInfo = null;
        titleBar.setTitle("");
        atInfoLayout.setVisibility(GONE);
        inputLayout.clearActions();
        inputLayout.setChatInfo(null);
        messageLayout.setMessages(new ArrayList<MessageInfo>());
    }

    /** Shows the chat's title and the messages stored for it. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        inputLayout.setChatInfo(chatInfo);
        if (chatInfo == null) {
            return;
        }
        titleBar.setTitle(chatInfo.getChatName());
        List<MessageInfo> infos = new ArrayList<>();
        for (V2TIMMessage message : V2TIMManager.getMessageManager().getMessages(userId(), groupId())) {
            infos.add(MessageInfoUtil.convertTIMMessage(message));
        }
        messageLayout.setMessages(infos);
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public TextView getAtInfoLayout() {
        return atInfoLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** Shows the message at once and sends it to this chat; a failure is marked on it and toasted. */
    public void sendMessage(final MessageInfo info, boolean retry) {
        if (info == null || chatInfo == null) {
            return;
        }
        info.setSelf(true);
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        if (!retry) {
            messageLayout.addMessage(info);
        }
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), userId(), groupId(),
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        info.setFromUser(message.getSender());
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        messageLayout.refresh();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        messageLayout.refresh();
                        ToastUtil.toastLongMessage("发送失败, errCode = " + code + ", errInfo = " + desc);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }

    /** Leaves the chat: the layout no longer sends for it. */
    public void exitChat() {
        chatInfo = null;
        inputLayout.setChatInfo(null);
    }

    private String userId() {
        return chatInfo.getType() == V2TIMConversation.V2TIM_GROUP ? null : chatInfo.getId();
    }

    private String groupId() {
        return chatInfo.getType() == V2TIMConversation.V2TIM_GROUP ? chatInfo.getId() : null;
    }
}
