/*
 * Holds two lists of Verses, one per locale. Both lists start empty, so the getters return null
 * only after a setter has been passed null.
 */
package com.zenmeria.fgs.server.model;

import java.util.ArrayList;
import java.util.List;

public class VersesObject {

    /**
     * Starting with an empty list lets callers add entries or iterate without setting the list
     * first.
     */
    private List<Verses> zh_HK = new ArrayList<>();
    private List<Verses> zh_CN = new ArrayList<>();

    public List<Verses> getZh_HK() {
        return zh_HK;
    }

    public void setZh_HK(List<Verses> zh_HK) {
        this.zh_HK = zh_HK;
    }

    public List<Verses> getZh_CN() {
        return zh_CN;
    }

    public void setZh_CN(List<Verses> zh_CN) {
        this.zh_CN = zh_CN;
    }
}
