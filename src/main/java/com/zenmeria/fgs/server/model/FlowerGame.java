/*
 * Plain holder for one flower of the catch game: a numeric id, a display name and an image
 * address, read and written through getters and setters with no checks on any value.
 */
package com.zenmeria.fgs.server.model;

/**
 * A flower of the catch game, handed to Unity.
 */
public class FlowerGame {

    private int flowerId;
    private String flowerName;
    private String flowerImg;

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
}
