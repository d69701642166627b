/*
 * Describes one interactive game entry for an app page: page, series and type ids, a title, a
 * cover image, three Unity texts, a noGame flag and the game's JSON and URL. It extends Data for
 * Serializable and shares the last three fields with ScenicSpotCardViewBean.
 */
package com.zenmeria.fgs.server.model;

public class InteractiveGameBean extends Data {

    private int appPageId;
    private int seriesId;
    /**
     * A plain int that reads 0 until set, and no values for it are defined here.
     */
    private int type;
    private String title;
    private String listCoverImage;
    private String unityGameContent;
    private String unityGameTitle;
    private String unityButtonText;
    /**
     * A Boolean wrapper, so it has three states: null when never set, true or false otherwise.
     * Callers that unbox it directly will throw on null.
     */
    private Boolean noGame;
    /**
     * Kept as a raw string and never parsed or checked in this class.
     */
    private String gameJson;
    private String gameUrl;

    public int getAppPageId() {
        return appPageId;
    }

    public void setAppPageId(int appPageId) {
        this.appPageId = appPageId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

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

    public String getListCoverImage() {
        return listCoverImage;
    }

    public void setListCoverImage(String listCoverImage) {
        this.listCoverImage = listCoverImage;
    }

    public String getUnityGameContent() {
        return unityGameContent;
    }

    public void setUnityGameContent(String unityGameContent) {
        this.unityGameContent = unityGameContent;
    }

    public String getUnityGameTitle() {
        return unityGameTitle;
    }

    public void setUnityGameTitle(String unityGameTitle) {
        this.unityGameTitle = unityGameTitle;
    }

    public String getUnityButtonText() {
        return unityButtonText;
    }

    public void setUnityButtonText(String unityButtonText) {
        this.unityButtonText = unityButtonText;
    }

    public Boolean getNoGame() {
        return noGame;
    }

    public void setNoGame(Boolean noGame) {
        this.noGame = noGame;
    }

    public String getGameJson() {
        return gameJson;
    }

    public void setGameJson(String gameJson) {
        this.gameJson = gameJson;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
