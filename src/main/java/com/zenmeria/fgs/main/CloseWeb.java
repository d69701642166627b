package com.zenmeria.fgs.main;

/**
 * Event bus message asking the open web page to close.
 */
public class CloseWeb {

    /**
     * Fixed at construction, so a posted message cannot be changed.
     */
    private boolean close;

    public CloseWeb(boolean close) {
        this.close = close;
    }

    public boolean isClose() {
        return close;
    }
}
