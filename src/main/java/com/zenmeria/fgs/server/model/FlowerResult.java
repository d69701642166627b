/*
 * Mirrors FlowerControlGame's three fields but extends Data and stores the list as an untyped
 * array.
 */
package com.zenmeria.fgs.server.model;

public class FlowerResult extends Data {
    private Integer seriesId;              //系列ID
    private Integer maxFlowerCount;        //最多显示花瓣数
    /**
     * Typed Object[], so readers must cast each element. The array is stored and returned as
     * given, not copied.
     */
    private Object[] flowerList ;   // 花瓣列表

    public Integer getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Integer seriesId) {
        this.seriesId = seriesId;
    }

    public Integer getMaxFlowerCount() {
        return maxFlowerCount;
    }

    public void setMaxFlowerCount(Integer maxFlowerCount) {
        this.maxFlowerCount = maxFlowerCount;
    }

    public Object[] getFlowerList() {
        return flowerList;
    }

    public void setFlowerList(Object[] flowerList) {
        this.flowerList = flowerList;
    }
}
