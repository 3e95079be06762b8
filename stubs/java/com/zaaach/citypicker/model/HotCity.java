// Stand-in for the CityPicker library (com.zaaach.citypicker): a city of the 热门城市 block.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
