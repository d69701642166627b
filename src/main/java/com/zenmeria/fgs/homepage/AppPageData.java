/*
 * Plain serializable holder for one page entry, with a getter and a setter for each field and no
 * checks. Any field can therefore be null or zero when the source left it out. Because the class
 * is Serializable it can travel as an Intent extra, so any field type added to it must also be
 * serializable.
 */
package com.zenmeria.fgs.homepage;

import java.io.Serializable;

/**
 * A page entry of the home, interaction and practice tabs; travels in Intents.
 */
public class AppPageData implements Serializable {

    /**
     * An int, so an entry built without it reads as 0.
     */
    private int appPageId;
    private String title;
    private String icon;
    private String image;
    private String detailTitleImage;
    private String description;
    /**
     * On the interaction tab: 1 AR photo, 2 image tracker, 3 game list, 4 blessings.
     */
    private int actionType;
    /**
     * Three texts named for the unity game. Nothing in this class ties them to actionType or
     * requires them to be set together.
     */
    private String unityGameTitle;
    private String unityGameContent;
    private String unityButtonText;
    /**
     * Web page of a practice.
     */
    private String sourceUrl;

    public int getAppPageId() {
        return appPageId;
    }

    public void setAppPageId(int appPageId) {
        this.appPageId = appPageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetailTitleImage() {
        return detailTitleImage;
    }

    public void setDetailTitleImage(String detailTitleImage) {
        this.detailTitleImage = detailTitleImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
