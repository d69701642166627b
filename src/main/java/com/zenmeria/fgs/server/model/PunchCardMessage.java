/*
 * Holds the answer after a punch step is received: the title and text of the pop-up to show, the
 * step's image address and the id of the user's punch card it was recorded on, with getters and
 * setters only.
 */
package com.zenmeria.fgs.server.model;

/**
 * Answer to a received punch step: the pop-up to show and the user card it went to.
 */
public class PunchCardMessage {

    private String popupTitle;
    private String popupContent;
    private String stepImage;
    /**
     * A plain int id that reads 0 until set.
     */
    private int userPunchCardId;

    public String getPopupTitle() {
        return popupTitle;
    }

    public void setPopupTitle(String popupTitle) {
        this.popupTitle = popupTitle;
    }

    public String getPopupContent() {
        return popupContent;
    }

    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
    }

    public String getStepImage() {
        return stepImage;
    }

    public void setStepImage(String stepImage) {
        this.stepImage = stepImage;
    }

    public int getUserPunchCardId() {
        return userPunchCardId;
    }

    public void setUserPunchCardId(int userPunchCardId) {
        this.userPunchCardId = userPunchCardId;
    }
}
