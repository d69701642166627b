package com.zenmeria.fgs.main;

/**
 * Event bus message that shows or hides the mascot, optionally playing its walk-in animation.
 */
public class ShowGIFImage {

    private boolean show;
    /**
     * False unless set before posting, so the animation plays only when asked for.
     */
    private boolean startAnimation;

    public ShowGIFImage(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isStartAnimation() {
        return startAnimation;
    }

    public void setStartAnimation(boolean startAnimation) {
        this.startAnimation = startAnimation;
    }
}
