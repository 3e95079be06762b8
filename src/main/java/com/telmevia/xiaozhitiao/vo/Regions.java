/*
 * A province, the top level of the picker tree. Unlike cities and districts it carries no id, only
 * a name. Field names match the JSON keys; cities may be null when absent.
 */
package com.telmevia.xiaozhitiao.vo;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省份：名称和所属城市
 */
public class Regions implements IPickerViewData {

    private String province_name;
    private List<Cities> cities;

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public List<Cities> getCities() {
        return cities;
    }

    public void setCities(List<Cities> cities) {
        this.cities = cities;
    }

    // 选择器显示的文字
    @Override
    public String getPickerViewText() {
        return province_name;
    }
}
