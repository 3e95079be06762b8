/*
 * A district, the innermost level of the province → city → district picker tree. Its field names
 * are the JSON keys Gson fills, so renaming them breaks parsing.
 */
package com.telmevia.xiaozhitiao.vo;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 区县：id 和名称
 */
public class Areas implements IPickerViewData {

    private int area_id;
    private String area_name;

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    // 选择器显示的文字
    @Override
    public String getPickerViewText() {
        // The picker shows the name only; the id is kept for lookups after selection.
        return area_name;
    }
}
