/*
 * One class covers every row kind; unset ints stay 0 and unset Strings null, so a title row can
 * leave targetId, topId and profileUrl unset.
 */
package com.jalribex.achat.model;

/**
 * One row of the friend list: type 0 friend, 1 bookmark, 2 request, 3 group title (nickname holds the title).
 */
public class FriendModel {
    private int type;
    private int targetId;
    private int topId;
    private String nickname;
    private String profileUrl;

    public int getType() {
        return type;
    }

    /**
     * No check is made here, so any int is stored; only the values listed in the class comment
     * have a meaning.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTopId() {
        return topId;
    }

    public void setTopId(int topId) {
        this.topId = topId;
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
}
