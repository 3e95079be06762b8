/*
 * Content of a QR code, converted to JSON by Gson. data is itself JSON text, so a reader parses
 * the outer object, switches on type, then parses data again.
 */
package com.telmevia.xiaozhitiao.zxing;

/**
 * 二维码内容（Gson 转成 json）：type 为类型（1 为店铺），data 为该类型的数据（json 文本）
 */
public class CodeData {

    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
