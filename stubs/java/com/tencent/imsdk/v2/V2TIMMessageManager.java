// Stand-in for Tencent IM SDK's V2TIMMessageManager (no IM cloud here): creates messages and keeps the sent
// ones in memory, one list per conversation of the logged-in user; callbacks come on the main thread.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    private final Map<String, List<V2TIMMessage>> conversations = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data));
    }

    /**
     * Sends to a user (userID) or a group (groupID): the message is stored in that conversation and the
     * callback hears of it on the main thread. Fails when nobody is logged in or no receiver is given.
     */
    public String sendMessage(final V2TIMMessage message, String userID, String groupID, int priority,
                              boolean onlineUserOnly, Object offlinePushInfo,
                              final V2TIMSendCallback<V2TIMMessage> callback) {
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        final int code;
        final String desc;
        if (loginUser == null) {
            code = 6014;
            desc = "not logged in";
        } else if (isEmpty(userID) && isEmpty(groupID)) {
            code = 6017;
            desc = "no receiver";
        } else {
            code = 0;
            desc = null;
            message.sender = loginUser;
            message.userID = isEmpty(groupID) ? userID : null;
            message.groupID = isEmpty(groupID) ? null : groupID;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            synchronized (conversations) {
                List<V2TIMMessage> list = conversations.get(key(loginUser, message.userID, message.groupID));
                if (list == null) {
                    list = new ArrayList<>();
                    conversations.put(key(loginUser, message.userID, message.groupID), list);
                }
                list.add(message);
            }
        }
        if (code != 0) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        callback.onProgress(100);
                        callback.onSuccess(message);
                    } else {
                        callback.onError(code, desc);
                    }
                }
            });
        }
        return message.getMsgID();
    }

    /** The messages of the logged-in user's conversation with a user (or in a group), oldest first. */
    public List<V2TIMMessage> getMessages(String userID, String groupID) {
        synchronized (conversations) {
            List<V2TIMMessage> list = conversations.get(key(V2TIMManager.getInstance().getLoginUser(),
                    isEmpty(groupID) ? userID : null, isEmpty(groupID) ? null : groupID));
            return list == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(list);
        }
    }

    public void deleteMessage(V2TIMMessage message) {
        synchronized (conversations) {
            for (List<V2TIMMessage> list : conversations.values()) {
                list.remove(message);
            }
        }
    }

    private static String key(String loginUser, String userID, String groupID) {
        return loginUser + (groupID != null ? "/group_" + groupID : "/c2c_" + userID);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
