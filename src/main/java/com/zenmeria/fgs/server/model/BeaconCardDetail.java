/*
 * Describes one card tied to a beacon: ids for its step, scenic spot and card, a sort order,
 * display texts, a background image, pop-up texts, the beacon code, a nested BeaconSignalAction
 * and a sub-list. The class extends Data, so it is Serializable and shares the static cast helper.
 * Most of its fields match ScenicSpotCardViewBean.
 */
package com.zenmeria.fgs.server.model;

import java.util.List;

public class BeaconCardDetail extends Data {
    /**
     * No constants for type values are defined here, and like the other int fields it reads 0
     * until set.
     */
    private int type;
    private int punchCardStepId;
    private int scenicId;
    private int sortOrder;
    private int scenicCardId;
    private String content;
    private String name;
    /**
     * Holds the nested action result. It stays null unless set, so callers must check it before
     * reading its error code or ids.
     */
    private BeaconSignalAction signalAction;
    private String bgImage;
    private String popTitle;
    private String popTextContent;
    private String beaconCode;
    private List<ScenicSpotCardSubListBean> subList;

    public int getPunchCardStepId() {
        return punchCardStepId;
    }

    public void setPunchCardStepId(int punchCardStepId) {
        this.punchCardStepId = punchCardStepId;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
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

    /**
     * Title is another name for name: getTitle and getName return the same field. setTitle("A")
     * followed by getName() yields "A", and a later setName call replaces the title as well.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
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

    public String getPopTitle() {
        return popTitle;
    }

    public void setPopTitle(String popTitle) {
        this.popTitle = popTitle;
    }

    public String getPopTextContent() {
        return popTextContent;
    }

    public void setPopTextContent(String popTextContent) {
        this.popTextContent = popTextContent;
    }

    public String getBeaconCode() {
        return beaconCode;
    }

    public void setBeaconCode(String beaconCode) {
        this.beaconCode = beaconCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BeaconSignalAction getSignalAction() {
        return signalAction;
    }

    public void setSignalAction(BeaconSignalAction signalAction) {
        this.signalAction = signalAction;
    }

    /**
     * The list is stored and returned as given, so changes a caller makes to it show through this
     * object.
     */
    public List<ScenicSpotCardSubListBean> getSubList() {
        return subList;
    }

    public void setSubList(List<ScenicSpotCardSubListBean> subList) {
        this.subList = subList;
    }
}
