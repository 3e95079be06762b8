/*
 * Builds EaseChatRowHuiyuanka rows and, when a bubble is tapped, opens KaXiangqingActivity for the
 * card named in the message. The card id comes from the message's huiyuankaJson attribute, and the
 * merchant id comes from a locally stored user record looked up by the message's user name.
 * Received messages get the same read-acknowledgement handling as in EaseChatHexiaoPresenter.
 */
package com.hyphenate.chatuidemo.widget.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRowHuiyuanka;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.exceptions.HyphenateException;
import com.telmevia.xiaozhitiao.kehu.UserDaoHelp;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseChatHuiyuankaPresenter extends EaseChatRowPresenter{

    private static final String TAG = "EaseChatTextPresenter";

    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        // No Context is cached here. Instead, onBubbleClick obtains one through the base class's
        // getContext().
        return new EaseChatRowHuiyuanka(cxt, message, position, adapter);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        try {
            String msg = message.getStringAttribute("huiyuankaJson");
            System.out.println("huiyuanka:" + msg);
            // Parsing runs only for a non-null attribute. A malformed string, or JSON without an
            // integer id, throws JSONException, which is caught and only logged.
            if(msg!=null){
                JSONObject object = new JSONObject(msg);
                int id = object.getInt("id");
                String name=message.getUserName();
                // The merchant id is taken from the user record stored under the message's user
                // name, not from the message payload.
                EaseUser userWho = UserDaoHelp.getUser(getContext(),name);
                int merchant_Id =userWho.getUserId();
                Intent intent = new Intent(getContext(),KaXiangqingActivity.class);
                intent.putExtra("fromActivity","ShangjiaXiangqingActivity");
                // Both ids are sent as strings, so card id 7 becomes "7", while isChat is sent as
                // a boolean.
                intent.putExtra("cardId", ""+id);
                intent.putExtra("merchant_id",""+merchant_Id);
                intent.putExtra("isChat", true);
                getContext().startActivity(intent);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void handleReceiveMessage(EMMessage message) {
        // An unacknowledged one-to-one message is acked as read through the chat manager, and
        // every other message is handed to EaseDingMessageHelper.
        if(!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat){
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }else{
            EaseDingMessageHelper.get().sendAckMessage(message);
        }
    }
}
