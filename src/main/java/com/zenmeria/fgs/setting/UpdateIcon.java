package com.zenmeria.fgs.setting;

/**
 * Event bus message with the user's avatar URL and nickname for the views that show them; either
 * may be null.
 */
public class UpdateIcon {

    private String icon;
    private String nickName;

    /**
     * Either argument may be null, and subscribers decide what to do with a null.
     */
    public UpdateIcon(String icon, String nickName) {
        this.icon = icon;
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickName() {
        return nickName;
    }
}
