/*
 * Describes one card shown on a scenic spot page: ids, sort order, name, content, background
 * image, a clickable flag, a button label, game fields and a sub-list. ScenicSpotDetail holds a
 * list of these cards. It shares most fields with BeaconCardDetail and the game trio with
 * InteractiveGameBean.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

public class ScenicSpotCardViewBean extends Data {
    private int type;
    private int sortOrder;
    private int scenicCardId;
    private String content;
    private String name;
    private String bgImage;
    private int scenicId;
    /**
     * A Boolean wrapper, so it can be null. A caller that unboxes it into a condition throws on
     * null.
     */
    private Boolean isCanClick;
    private String cardViewBtnStr;
    private String gameJson;
    private String gameUrl;
    private Boolean noGame;


    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getScenicCardId() {
        return scenicCardId;
    }

    public void setScenicCardId(int scenicCardId) {
        this.scenicCardId = scenicCardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    /**
     * Declared apart from the other fields but is an ordinary private field, stored and returned
     * as given.
     */
    private List<ScenicSpotCardSubListBean> subList;

    public List<ScenicSpotCardSubListBean> getSubList() {
        return subList;
    }

    public void setSubList(List<ScenicSpotCardSubListBean> subList) {
        this.subList = subList;
    }


    /**
     * JavaBeans introspection treats is-getters as boolean getters only when they return primitive
     * boolean. With this Boolean type, the property is found through getCanClick, and isCanClick
     * serves direct callers. Both methods return the same field.
     */
    public Boolean isCanClick() {
        return isCanClick;
    }

    public void setCanClick(Boolean canClick) {
        isCanClick = canClick;
    }

    /**
     * Returns the same field as isCanClick. Keeping both means either name sees a change made by
     * setCanClick.
     */
    public Boolean getCanClick() {
        return isCanClick;
    }

    public String getCardViewBtnStr() {
        return cardViewBtnStr;
    }

    public void setCardViewBtnStr(String cardViewBtnStr) {
        this.cardViewBtnStr = cardViewBtnStr;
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
