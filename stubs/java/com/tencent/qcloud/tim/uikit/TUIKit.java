// Stand-in for Tencent's TUIKit entry class (no IM cloud here): init, login and logout of this process's
// in-memory IM; results reach the IUIKitCallBack on the main thread.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    private static Context sAppContext;
    private static int sSdkAppId;

    public static void init(Context context, int sdkAppId) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sSdkAppId = sdkAppId;
    }

    /** The configs of the real kit have no use here and are ignored. */
    public static void init(Context context, int sdkAppId, Object configs) {
        init(context, sdkAppId);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /** Succeeds for a non-empty user id and signature; otherwise onError. */
    public static void login(final String userId, final String userSig, final IUIKitCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
                    callback.onError("TUIKit", 6017, "userId or userSig is empty");
                    return;
                }
                V2TIMManager.getInstance().setLoginUser(userId);
                callback.onSuccess(null);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (V2TIMManager.getInstance().getLoginUser() == null) {
                    callback.onError("TUIKit", 6014, "not logged in");
                    return;
                }
                V2TIMManager.getInstance().setLoginUser(null);
                callback.onSuccess(null);
            }
        });
    }
}
