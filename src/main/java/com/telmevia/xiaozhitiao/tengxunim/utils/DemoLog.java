/*
 * Wraps QLog and prefixes every tag with "TUIKitDemo-" before logging at the same level, so the
 * tag "ChatLayoutHelper" is written as "TUIKitDemo-ChatLayoutHelper". Its static methods hide the
 * QLog methods of the same name.
 */
package com.telmevia.xiaozhitiao.tengxunim.utils;

import com.tencent.imsdk.log.QLog;

/**
 * 日志辅助类
 */
public class DemoLog extends QLog {
    private static final String PRE = "TUIKitDemo-";

    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, final String msg) {
        tag = mixTag(tag);
        QLog.v(tag, msg);
    }


    public static void d(String tag, final String msg) {
        tag = mixTag(tag);
        QLog.d(tag, msg);
    }

    public static void i(String tag, final String msg) {
        tag = mixTag(tag);
        QLog.i(tag, msg);
    }

    public static void w(String tag, final String msg) {
        tag = mixTag(tag);
        QLog.w(tag, msg);
    }


    public static void e(String tag, final String msg) {
        tag = mixTag(tag);
        QLog.e(tag, msg);
    }
}
