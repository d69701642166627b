/*
 * Plain data holder for one punch card step, with an ID, a sort order, two image strings and a
 * received flag. StepAdapter reads receive and shows stepImage for 1 or backgroundImg for 0.
 */
package com.zenmeria.fgs.punchCard;

public class StepBean {

    private int stepId;
    private String stepImage;
    private int stepSortOrder;
    /**
     * StepAdapter handles only 0 and 1 here; any other value loads no image.
     */
    private int receive;
    private String backgroundImg;

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public String getStepImage() {
        return stepImage;
    }

    public void setStepImage(String stepImage) {
        this.stepImage = stepImage;
    }

    public int getStepSortOrder() {
        return stepSortOrder;
    }

    public void setStepSortOrder(int stepSortOrder) {
        this.stepSortOrder = stepSortOrder;
    }

    public int getReceive() {
        return receive;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

}
