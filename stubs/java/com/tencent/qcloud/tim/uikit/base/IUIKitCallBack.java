// Stand-in for Tencent TUIKit's IUIKitCallBack (no IM cloud here): the result of a TUIKit call.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
