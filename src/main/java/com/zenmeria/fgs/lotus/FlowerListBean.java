/*
 * Data holder for one entry in the flower grid: an id, a display name, two image URLs, a sort
 * position and a catch flag. LotusFlowerAdapter reads the name for the caption and uses the catch
 * flag to pick which image to show.
 */
package com.zenmeria.fgs.lotus;

public class FlowerListBean {
    private int flowerId;
    private String flowerName;
    private String flowerImg;
    private String shadowImg;
    private int sortOrder;
    /**
     * LotusFlowerAdapter compares this with 1. A value of 1 shows flowerImg, and any other value
     * shows shadowImg.
     */
    private int userCatch;

    public int getFlowerId() {
        return flowerId;
    }

    public void setFlowerId(int flowerId) {
        this.flowerId = flowerId;
    }

    public String getFlowerName() {
        return flowerName;
    }

    public void setFlowerName(String flowerName) {
        this.flowerName = flowerName;
    }

    public String getFlowerImg() {
        return flowerImg;
    }

    public void setFlowerImg(String flowerImg) {
        this.flowerImg = flowerImg;
    }

    public String getShadowImg() {
        return shadowImg;
    }

    public void setShadowImg(String shadowImg) {
        this.shadowImg = shadowImg;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getUserCatch() {
        return userCatch;
    }

    public void setUserCatch(int userCatch) {
        this.userCatch = userCatch;
    }
}
