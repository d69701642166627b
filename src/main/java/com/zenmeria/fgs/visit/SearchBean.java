/*
 * Holds one search record string, read and written through a plain getter and setter.
 */
package com.zenmeria.fgs.visit;

public class SearchBean {

    private String searchRecord;

    public String getSearchRecord() {
        return searchRecord;
    }

    public void setSearchRecord(String searchRecord) {
        this.searchRecord = searchRecord;
    }
}
