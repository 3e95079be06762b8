// Stand-in for Tencent TUIKit's AudioPlayer (no IM kit here): voice messages are not offered here, so
// nothing ever plays and stopPlay has nothing to stop.
package com.tencent.qcloud.tim.uikit.component;

public class AudioPlayer {
    private static final AudioPlayer sInstance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    public void stopPlay() {
    }
}
