// Stand-in for Hyphenate (Easemob) SDK's EMMessage (no chat cloud here): a message with its body and
// attributes, kept in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private static int sSeq;

    private final String msgId;
    private final Direct direct;
    /**
     * Every message in this stub is a one-to-one chat, since the type is fixed and has no setter,
     * whereas the SDK lets a message be made a group or chat-room message.
     */
    private final ChatType chatType = ChatType.Chat;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    String from;
    String to;
    boolean acked;
    long msgTime = System.currentTimeMillis();

    EMMessage(Direct direct, EMMessageBody body) {
        synchronized (EMMessage.class) {
            msgId = msgTime + "-" + (++sSeq);
        }
        this.direct = direct;
        this.body = body;
    }

    /** A text message from the current user to a user. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage(Direct.SEND, new EMTextMessageBody(content));
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other party of the message. */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    /** Throws when the message has no such string attribute. */
    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof String)) {
            throw new HyphenateException(500, "attribute " + key + " not found");
        }
        return (String) value;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
