/*
 * Holds a series id, a maximum count and a typed list of FlowerGame entries. Unlike FlowerResult,
 * it neither extends Data nor implements Serializable.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

public class FlowerControlGame {
    private Integer seriesId;              //系列ID
    /**
     * Nothing here limits flowerList to this count, so any trimming is left to callers.
     */
    private Integer maxFlowerCount;        //最多显示花瓣数
    private List<FlowerGame> flowerList ;   // 花瓣列表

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

    public List<FlowerGame> getFlowerList() {
        return flowerList;
    }

    public void setFlowerList(List<FlowerGame> flowerList) {
        this.flowerList = flowerList;
    }
}
