/*
 * Holds one province with its cities. Parser.getProvinceList sets the id and name and then appends
 * each city to the list returned by getCityBeanList.
 */
package com.braviro.radida.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {

    private String provinceId = "";
    private String provinceName = "";
    /**
     * Starts as an empty mutable list so callers can add to it directly; setCityBeanList replaces
     * the reference instead of copying into it.
     */
    private List<CityBean> cityBeanList = new ArrayList<CityBean>();

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<CityBean> getCityBeanList() {
        return cityBeanList;
    }

    public void setCityBeanList(List<CityBean> cityBeanList) {
        this.cityBeanList = cityBeanList;
    }
}
