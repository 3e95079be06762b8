/*
 * Declares three no-argument callbacks, for confirm, cancel and going to settings.
 */
package com.telmevia.xiaozhitiao.baidumap.utils.permission;

public interface OnPermisionListener {
    void onConfirm();
    void onCancel();
    void gotoSetting();
}
