/*
 * Holds the user record returned by login, registration or a profile read: numeric id, session
 * token, account id, email, nickname, avatar address, point total and user type. It is a plain
 * holder with getters and setters, and no value is checked or derived here.
 */
package com.zenmeria.fgs.server.model;

/**
 * A signed-in or guest user as login, registration and the profile return it.
 */
public class User {

    /**
     * The API methods shown take userId as a String, so this int has to be converted before it is
     * sent.
     */
    private int userId;
    private String session;
    private String accountId;
    private String email;
    private String nickName;
    /**
     * URL of the avatar.
     */
    private String icon;
    /**
     * A snapshot of the total as sent; nothing in this class adds points awarded later.
     */
    private int totalPoint;
    /**
     * 0 for a guest, 1 for a registered member.
     */
    private int userType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
