/*
 * Builds EaseChatRowHexiao rows, opens HexiaoActivity for the order carried by a tapped message,
 * and sends read acknowledgements for received messages. onCreateChatRow stores the Context that
 * onBubbleClick later uses to start the activity, so a row must be created before any bubble click
 * is handled.
 */
package com.hyphenate.chatuidemo.widget.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRowHexiao;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.exceptions.HyphenateException;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for EaseChatRowHexiao rows. It registers itself on each row so that the row's confirm
 * action reaches onConfirm.
 */
public class EaseChatHexiaoPresenter extends EaseChatRowPresenter
implements EaseChatRowHexiao.EaseChatRowActionCallback
{

    private static final String TAG = "EaseChatTextPresenter";
    /**
     * Overwritten on each onCreateChatRow call, so it holds the Context of the most recently
     * created row, and it stays null until the first row is built.
     */
    private Context context;


    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        this.context=cxt;
        EaseChatRowHexiao chatRowHexiao = new EaseChatRowHexiao(cxt, message, position, adapter);
        chatRowHexiao.setEaseChatRowActionCallback(this);
        return chatRowHexiao;
    }



    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        try {
            // The order is carried as a JSON string attribute. A malformed string, or one without
            // an integer order_id, throws JSONException, which is caught below so the click only
            // logs.
            String msg = message.getStringAttribute("hexiaoJson");
            JSONObject object = new JSONObject(msg);
            System.out.println("hexiao:" + msg);
            if(msg!=null){
                Intent intent = new Intent(context,HexiaoActivity.class);
                // For example, a payload whose order_id is 42 puts the int 42 under the extra key
                // orderid.
                int orderId=object.getInt("order_id");
                intent.putExtra("orderid",orderId);
                intent.putExtra("fromActivity","EaseChatHexiaoPresenter");
                context.startActivity(intent);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void handleReceiveMessage(EMMessage message) {
        // An unacknowledged one-to-one message gets a read receipt through the chat manager. Any
        // other message, whether it is a group message or one already acknowledged, goes to
        // EaseDingMessageHelper instead.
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

    @Override
    public void onConfirm() {
        // Only prints a marker line to standard output, with no further handling of the confirm
        // action.
        System.out.println("------------onConfrim------------");
    }
}
