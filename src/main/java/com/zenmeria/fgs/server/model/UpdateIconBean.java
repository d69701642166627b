package com.zenmeria.fgs.server.model;

/**
 * Answer to a profile update.
 */
public class UpdateIconBean {

    /**
     * URL of the stored avatar.
     */
    private String iconUrl;

    /**
     * This is null when the answer carries no iconUrl.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
