/*
 * Root of the response: provinces, each holding cities, each holding districts. regions is null
 * when the body has no such key.
 */
package com.telmevia.xiaozhitiao.vo;

import java.util.List;

/**
 * 省市区数据（provinces/regions 接口的返回，Gson 解析）：regions 为省份列表
 */
public class ProCityArea {

    private List<Regions> regions;

    public List<Regions> getRegions() {
        return regions;
    }

    public void setRegions(List<Regions> regions) {
        this.regions = regions;
    }
}
