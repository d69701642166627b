/*
 * Plain data holder for one lotus series: its name, a background image reference and its flowers,
 * with getters and setters that store and return values unchanged.
 */
package com.zenmeria.fgs.lotus;

import java.util.List;

/**
 * A lotus flower series with its flowers.
 */
public class LotusFlowerBean {

    private String seriesName;
    private String backgroundImg;
    private List<FlowerListBean> flowerList;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public List<FlowerListBean> getFlowerList() {
        return flowerList;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setFlowerList(List<FlowerListBean> flowerList) {
        this.flowerList = flowerList;
    }
}
