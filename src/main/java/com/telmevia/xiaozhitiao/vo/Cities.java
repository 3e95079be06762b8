/*
 * A city in the picker tree, between its province (Regions) and its districts (Areas). The picker
 * shows city_name. Field names match the JSON keys Gson fills.
 */
package com.telmevia.xiaozhitiao.vo;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 城市：id、名称和所属区县
 */
public class Cities implements IPickerViewData {

    private int city_id;
    private String city_name;
    /**
     * Gson leaves this null when the JSON has no "areas" key, so callers must check it before
     * iterating.
     */
    private List<Areas> areas;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public List<Areas> getAreas() {
        return areas;
    }

    public void setAreas(List<Areas> areas) {
        this.areas = areas;
    }

    // 选择器显示的文字
    @Override
    public String getPickerViewText() {
        return city_name;
    }
}
