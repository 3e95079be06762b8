// Stand-in for Hyphenate EaseUI's EaseDingMessageHelper (no chat cloud here): "ding" messages (boolean
// attribute "is_ding") and the users who read them, kept in memory.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseDingMessageHelper {

    public interface IAckUserUpdateListener {
        void onUpdate(List<String> readUsers);
    }

    private static final EaseDingMessageHelper sInstance = new EaseDingMessageHelper();

    private final Map<String, List<String>> ackUsers = new HashMap<>();
    private final Map<String, IAckUserUpdateListener> listeners = new HashMap<>();

    public static EaseDingMessageHelper get() {
        return sInstance;
    }

    public boolean isDingMessage(EMMessage message) {
        return message.getBooleanAttribute("is_ding", false);
    }

    /** The users who have read the message, or null if nobody has. */
    public synchronized List<String> getAckUsers(EMMessage message) {
        List<String> users = ackUsers.get(message.getMsgId());
        return users == null ? null : new ArrayList<>(users);
    }

    public synchronized void setUserUpdateListener(EMMessage message, IAckUserUpdateListener listener) {
        listeners.put(message.getMsgId(), listener);
    }

    /** Records that the current user read the ding message, and tells its listener. */
    public void sendAckMessage(EMMessage message) {
        if (!isDingMessage(message)) {
            return;
        }
        String user = EMClient.getInstance().getCurrentUser();
        List<String> users;
        IAckUserUpdateListener listener;
        synchronized (this) {
            users = ackUsers.get(message.getMsgId());
            if (users == null) {
                users = new ArrayList<>();
                ackUsers.put(message.getMsgId(), users);
            }
            if (!users.contains(user)) {
                users.add(user);
            }
            users = new ArrayList<>(users);
            listener = listeners.get(message.getMsgId());
        }
        if (listener != null) {
            listener.onUpdate(users);
        }
    }
}
