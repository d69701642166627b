/*
 * Plain data holder for one lotus series under a scenic spot, its numeric id and name; the adapter
 * shows the name indented as a child row.
 */
package com.zenmeria.fgs.lotus;

/**
 * A lotus flower series of a scenic spot.
 */
public class LotusLocationListBean {

    private int seriesId;
    private String seriesName;

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }
}
