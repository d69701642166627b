/*
 * Holds one update-check record: a minimum version string, a force-update flag, a message and a
 * general link plus one link each for zh_cn and zh_hk. Version carries one instance under its aos
 * property, and nothing here compares versions or chooses a link.
 */
package com.zenmeria.fgs.server.model;

public class AosVersion {
    private String link_zh_cn;
    private String link_zh_hk;
    private String minimum_version;
    /**
     * A primitive flag, so it reads false until set, and false cannot be told apart from a record
     * that never supplied it.
     */
    private boolean is_force_update;
    private String message;
    private String link;


    public String getLink_zh_cn() {
        return link_zh_cn;
    }

    public void setLink_zh_cn(String link_zh_cn) {
        this.link_zh_cn = link_zh_cn;
    }

    public String getLink_zh_hk() {
        return link_zh_hk;
    }

    public void setLink_zh_hk(String link_zh_hk) {
        this.link_zh_hk = link_zh_hk;
    }

    public String getMinimum_version() {
        return minimum_version;
    }

    public void setMinimum_version(String minimum_version) {
        this.minimum_version = minimum_version;
    }

    /**
     * The getter keeps the field's underscore name and does not use the same name as
     * setIs_force_update.
     */
    public boolean is_force_update() {
        return is_force_update;
    }

    public void setIs_force_update(boolean is_force_update) {
        this.is_force_update = is_force_update;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
