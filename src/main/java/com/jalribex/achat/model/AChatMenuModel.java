/*
 * Plain holder filled by the drawer code; which fields matter depends on menuType, and the rest
 * keep their defaults, null for the Strings and 0 for xid.
 */
package com.jalribex.achat.model;

/**
 * One row of the chat room drawer: menuType 1 owner nickname, 2 message text, 4 title, 5 a participant (xid, nickname, profileUrl).
 */
public class AChatMenuModel {
    private int menuType;
    private String nickname;
    private String profileUrl;
    /**
     * Read for participant rows; other rows leave it at 0 unless it is set.
     */
    private int xid;

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }
}
