/*
 * Holds the outcome of one beacon signal: an error code and message, the scenic spot and card it
 * refers to, an action type and the scenic spot's title. BeaconCardDetail carries one instance in
 * its signalAction field.
 */
package com.zenmeria.fgs.server.model;

public class BeaconSignalAction extends Data {
    /**
     * A primitive, so it reads 0 until set, and an error code of 0 cannot be told apart from an
     * unset value.
     */
    private int errorCode;
    private String errorMessage;
    private int scenicId;
    private int beaconCardId;
    /**
     * Holds a plain int with no defined constants, and this class does not interpret it.
     */
    private int actionType;
    private String scenicTitle;

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public int getBeaconCardId() {
        return beaconCardId;
    }

    public void setBeaconCardId(int beaconCardId) {
        this.beaconCardId = beaconCardId;
    }

    public String getScenicTitle() {
        return scenicTitle;
    }

    public void setScenicTitle(String scenicTitle) {
        this.scenicTitle = scenicTitle;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
