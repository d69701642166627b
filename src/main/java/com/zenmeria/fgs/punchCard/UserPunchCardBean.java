/*
 * Plain data holder for one of the user's punch cards: its template id, image, name, title and
 * text, progress as collected steps out of the total, a numeric status and the list of collected
 * steps. Values are stored and returned unchanged, so any check of status codes or counts happens
 * in callers.
 */
package com.zenmeria.fgs.punchCard;

import java.util.List;

/**
 * One user punch card with its steps.
 */
public class UserPunchCardBean {

    /**
     * Id of the card template, used to check the redeem status.
     */
    private int punchCardId;
    private String imageUrl;
    private String textContent;
    private String name;
    private String title;
    private int collectionPunch;
    /**
     * Total steps of the card; collectionPunch counts those collected, e.g. 2 of 4.
     */
    private int punchCount;
    /**
     * 1 active, 2 completed, 3 redeemed.
     */
    private int status;
    private List<StepBean> collectionStep;

    public int getPunchCardId() {
        return punchCardId;
    }

    public void setPunchCardId(int punchCardId) {
        this.punchCardId = punchCardId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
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

    public int getCollectionPunch() {
        return collectionPunch;
    }

    public void setCollectionPunch(int collectionPunch) {
        this.collectionPunch = collectionPunch;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    /**
     * Returns the raw code; values other than 1, 2 and 3 are not rejected here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<StepBean> getCollectionStep() {
        return collectionStep;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setCollectionStep(List<StepBean> collectionStep) {
        this.collectionStep = collectionStep;
    }
}
