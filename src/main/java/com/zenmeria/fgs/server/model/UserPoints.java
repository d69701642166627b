package com.zenmeria.fgs.server.model;

/**
 * Points awarded by one action; also posted on the event bus to refresh the shown total.
 */
public class UserPoints {

    /**
     * Points awarded now; 0 when the action earns none.
     */
    private int point;

    /**
     * A missing key reads as 0, the same as an action that earns nothing.
     */
    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
