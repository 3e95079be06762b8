/*
 * Configures a chat screen so that custom messages are drawn by card-specific controllers and the
 * input bar offers audio and video calls. customizeChatLayout installs a CustomMessageDraw
 * listener on the message layout. The chat UI then calls its onDraw for each message. onDraw
 * parses a custom payload with Gson into a CustomMessage and hands the view group to
 * HexiaoTIMUIController or HuiyuankaTIMUIController according to the payload's type field. The
 * stored Context is passed on to those controllers, which use it to start activities on tap.
 */
package com.telmevia.xiaozhitiao.tengxunim.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.telmevia.xiaozhitiao.tengxunim.utils.DemoLog;

public class ChatLayoutHelper {
    private static final String TAG = ChatLayoutHelper.class.getSimpleName();

    private Context mContext;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    public void customizeChatLayout(ChatLayout layout) {

        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw());

        InputLayout inputLayout = layout.getInputLayout();
        inputLayout.enableAudioCall();
        inputLayout.enableVideoCall();

    }

    public class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup viewGroup, MessageInfo messageInfo) {

            // Non-custom elements such as text or images are left to the default drawing.
            if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }
            V2TIMCustomElem customElem = messageInfo.getTimMessage().getCustomElem();
            CustomMessage data = null;
            try {
                // The raw payload bytes are decoded with the platform default charset before
                // parsing. A malformed payload is logged here and leaves data null.
                data = new Gson().fromJson(new String(customElem.getData()), CustomMessage.class);
            } catch (Exception e) {
                DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
            }
            if (data == null) {
                DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                return;
            }
            // Types other than these two get no content view.
            if (data.getType().equals("hexiao")) {
                HexiaoTIMUIController.onDraw(mContext, viewGroup, data, messageInfo);
            }else
            {
                if (data.getType().equals("huiyuanka")) {
                    HuiyuankaTIMUIController.onDraw(mContext, viewGroup, data, messageInfo);
                }
            }
        }
    }
}
