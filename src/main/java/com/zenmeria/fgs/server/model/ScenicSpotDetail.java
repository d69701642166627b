/*
 * Holds one scenic spot's detail: titles and texts, a visit-info link, a cover image, distance,
 * opening and system times, a game-support flag, the spot id and its list of card views. Each card
 * is a ScenicSpotCardViewBean, which also carries a scenicId.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

public class ScenicSpotDetail extends Data {
    private String title;
    private String name;
    private String description;
    private String textContent;
    private String visitInfoUrl;
    private String detailCoverImage;
    /**
     * A Double wrapper, so a missing distance stays null rather than 0.0. Callers must check for
     * null before using it in arithmetic.
     */
    private Double distance;
    /**
     * Both times are kept as unparsed strings, and nothing here compares them.
     */
    private String openingTime;
    private String systemTime;
    /**
     * An int, not a boolean, so it reads 0 until set, and this class gives no meaning to any
     * particular value.
     */
    private int isGameSupport;
    private int scenicId;

    /**
     * Stays null until set. The list is stored and returned as given, so changes a caller makes to
     * it show through this object.
     */
    private List<ScenicSpotCardViewBean> scenicCards;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getVisitInfoUrl() {
        return visitInfoUrl;
    }

    public void setVisitInfoUrl(String visitInfoUrl) {
        this.visitInfoUrl = visitInfoUrl;
    }

    public String getDetailCoverImage() {
        return detailCoverImage;
    }

    public void setDetailCoverImage(String detailCoverImage) {
        this.detailCoverImage = detailCoverImage;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public int getIsGameSupport() {
        return isGameSupport;
    }

    public void setIsGameSupport(int isGameSupport) {
        this.isGameSupport = isGameSupport;
    }

    public List<ScenicSpotCardViewBean> getScenicCards() {
        return scenicCards;
    }

    public void setScenicCards(List<ScenicSpotCardViewBean> scenicCards) {
        this.scenicCards = scenicCards;
    }
}
