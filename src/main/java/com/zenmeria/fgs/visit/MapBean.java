/*
 * Holds one scenic spot's map data, an id, a title, a description and three image references, as
 * plain fields with a getter and setter each and no other logic.
 */
package com.zenmeria.fgs.visit;

/**
 * A scenic spot on the map.
 */
public class MapBean {

    /**
     * An int, so it reads 0 until set; every String field reads null until its setter is called.
     */
    private int scenicId;
    private String title;
    private String description;
    private String mapScenicImage;
    private String mapPinImage;
    /**
     * Background map; the first entry's is shown.
     */
    private String mapImage;

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMapScenicImage() {
        return mapScenicImage;
    }

    public void setMapScenicImage(String mapScenicImage) {
        this.mapScenicImage = mapScenicImage;
    }

    public String getMapPinImage() {
        return mapPinImage;
    }

    public void setMapPinImage(String mapPinImage) {
        this.mapPinImage = mapPinImage;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }
}
