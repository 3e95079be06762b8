// Stand-in for Tencent TUIKit's ICustomMessageViewGroup (no IM kit here): the place in a chat row where an
// app draws its custom message.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
