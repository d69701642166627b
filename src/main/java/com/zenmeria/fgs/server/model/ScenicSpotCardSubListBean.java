/*
 * Holds one entry of a scenic card's sub-list: a type code, title, content, source and image
 * addresses, a button icon and text, a series id, the text for a Unity game prompt and the id of
 * the card it points to. It extends Data and adds only getters and setters. No field is checked or
 * converted here, so an unset int reads 0 and an unset string reads null.
 */
package com.zenmeria.fgs.server.model;

/**
 * One entry of a scenic card's sub-list; travels in Intents with its card.
 */
public class ScenicSpotCardSubListBean extends Data {

    /**
     * A plain int code; nothing in this class checks its range.
     */
    private int type;
    private String title;
    private String content;
    private String sourceUrl;
    private String imageUrl;
    private String buttonIcon;
    private String buttonText;
    /**
     * An int id that reads 0 until set.
     */
    private int seriesId;
    /**
     * These three fields hold the Unity game prompt's title, text and button label, kept apart
     * from the entry's own title, content and buttonText.
     */
    private String unityGameTitle;
    private String unityGameContent;
    private String unityButtonText;
    /**
     * The scenicCardId of the card this entry leads to, as a string.
     */
    private String refTypeId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getButtonIcon() {
        return buttonIcon;
    }

    public void setButtonIcon(String buttonIcon) {
        this.buttonIcon = buttonIcon;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getUnityGameTitle() {
        return unityGameTitle;
    }

    public void setUnityGameTitle(String unityGameTitle) {
        this.unityGameTitle = unityGameTitle;
    }

    public String getUnityGameContent() {
        return unityGameContent;
    }

    public void setUnityGameContent(String unityGameContent) {
        this.unityGameContent = unityGameContent;
    }

    public String getUnityButtonText() {
        return unityButtonText;
    }

    public void setUnityButtonText(String unityButtonText) {
        this.unityButtonText = unityButtonText;
    }

    /**
     * Returns the id string as stored; turning it into a number, and handling null or non-numeric
     * text, is left to the caller.
     */
    public String getRefTypeId() {
        return refTypeId;
    }

    public void setRefTypeId(String refTypeId) {
        this.refTypeId = refTypeId;
    }
}
