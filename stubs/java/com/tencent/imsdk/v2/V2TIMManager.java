// Stand-in for Tencent IM SDK's V2TIMManager (no IM cloud here): holds the logged-in user of this process
// and the message manager.
package com.tencent.imsdk.v2;

public class V2TIMManager {
    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMMessageManager sMessageManager = new V2TIMMessageManager();

    private volatile String loginUser;

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sMessageManager;
    }

    /** The logged-in user id, or null when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Called by TUIKit on login (a user id) and logout (null). */
    public void setLoginUser(String userID) {
        loginUser = userID;
    }
}
