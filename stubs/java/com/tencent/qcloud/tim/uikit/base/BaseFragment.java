// Stand-in for Tencent TUIKit's BaseFragment (no IM kit here): the AndroidX fragment the chat screen extends.
package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
