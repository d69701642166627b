/*
 * Holds one row of the scenic spot list (id, name, title and cover image) as plain fields with a
 * getter and setter each; unset strings read null and the id reads 0.
 */
package com.zenmeria.fgs.visit;

/**
 * A scenic spot of the spot list.
 */
public class ScenicSpotsListBean {

    private int scenicId;
    private String name;
    private String title;
    private String listCoverImage;

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getListCoverImage() {
        return listCoverImage;
    }

    public void setListCoverImage(String listCoverImage) {
        this.listCoverImage = listCoverImage;
    }
}
