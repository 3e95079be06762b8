/*
 * Debounces taps per handle id. A static map keeps the last click time for each id, and
 * isFastClick reports whether the previous click on that id came less than 2000 ms earlier.
 */
package com.telmevia.xiaozhitiao.tengxunim.utils;

import java.util.HashMap;

/**
 * 快速点击工具类
 */
public class ClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    private static HashMap<Integer, Long> sLastClickTimeMap = new HashMap<>();

    /**
     * 是否是快速点击
     */
    public static boolean isFastClick(int handleid) {
        long currentTime = System.currentTimeMillis();
        long lastClickTime = getLastClickTime(handleid);
        long deltaTime = currentTime - lastClickTime;
        boolean isFast = deltaTime < MIN_CLICK_DELAY_TIME;
        // The time is stored even for fast clicks, so taps at 0, 1500 and 3000 ms all count as
        // fast after the first.
        sLastClickTimeMap.put(handleid, currentTime);
        return isFast;
    }

    public static void clear() {
        sLastClickTimeMap.clear();
    }

    private static Long getLastClickTime(int handleid) {
        Long lastTime = sLastClickTimeMap.get(handleid);
        if (lastTime == null) {
            // An unseen id counts as last clicked at epoch zero, so its first click is never fast.
            lastTime = 0L;
        }
        return lastTime;
    }
}
