// Stand-in for Hyphenate (Easemob) SDK's EMClient (no chat cloud here): the current user and the chat
// manager of this process.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient sInstance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return sInstance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Ends the session and forgets its conversations; returns 0 (success). */
    public int logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
        return 0;
    }
}
