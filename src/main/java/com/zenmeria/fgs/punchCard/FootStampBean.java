/*
 * Plain data holder for one punch card in the user's list: its id, image reference, name, date
 * range as strings, and progress as collected steps out of the card's total. Values are stored and
 * returned unchanged.
 */
package com.zenmeria.fgs.punchCard;

/**
 * A punch card of the user.
 */
public class FootStampBean {

    /**
     * The user punch card id.
     */
    private int id;
    private String imageUrl;
    private String name;
    /**
     * Dates are kept as text; nothing here parses or checks them.
     */
    private String startDate;
    private String endDate;
    /**
     * Steps of the card.
     */
    private int punchCount;
    /**
     * Steps collected.
     */
    private int collectionPunch;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    /**
     * Read with getPunchCount for progress, e.g. 3 and 5 for three of five steps; nothing here
     * keeps it at or below the total.
     */
    public int getCollectionPunch() {
        return collectionPunch;
    }

    public void setCollectionPunch(int collectionPunch) {
        this.collectionPunch = collectionPunch;
    }
}
