// Stand-in for Hyphenate (Easemob) SDK's EMChatManager (no chat cloud here): sends into conversations kept
// in memory in this process.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();

    EMChatManager() {
    }

    /** Stores the message in the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.getUserName());
        synchronized (conversation) {
            conversation.messages.add(message);
        }
    }

    /** The conversation with a user, made empty on first use. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** The message's changed attributes are kept: true when it is stored in a conversation. */
    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.getUserName());
        synchronized (conversation) {
            return conversation.messages.contains(message);
        }
    }

    /** Marks the received message read. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMConversation conversation = getConversation(to);
        synchronized (conversation) {
            for (EMMessage message : conversation.messages) {
                if (message.getMsgId().equals(messageId)) {
                    message.acked = true;
                    return;
                }
            }
        }
        throw new HyphenateException(500, "message " + messageId + " not found");
    }

    synchronized void clear() {
        conversations.clear();
    }
}
