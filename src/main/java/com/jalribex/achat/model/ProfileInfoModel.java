/*
 * Plain holder for the member's own profile fields, filled through the setters and read back as
 * stored, with no checks or conversion. Strings stay null and counts stay 0 until their setters
 * run, so readers must handle both when a reply left a field out.
 */
package com.jalribex.achat.model;

/**
 * The member's own profile as the server keeps it (stored into SessionManager).
 */
public class ProfileInfoModel {
    private String profileUrl;
    private String nation;
    private String gender;
    private String nickname;
    /**
     * The four counters below are separate plain ints; nothing here keeps them consistent with
     * each other or stops a negative value.
     */
    private int achatCnt;
    private int likeCount;
    private int reportCnt;
    private int friendCnt;
    /**
     * An integer code, not a language name; its meaning is decided wherever it is read or sent.
     */
    private int receiveLanguage;
    /**
     * Held as the text received, never parsed here, so a malformed value only shows up where it is
     * later turned into a date.
     */
    private String birthday;
    /**
     * Two independent city strings; each is set and read on its own and nothing keeps them in
     * step.
     */
    private String cityKO;
    private String cityEN;

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAchatCnt() {
        return achatCnt;
    }

    public void setAchatCnt(int achatCnt) {
        this.achatCnt = achatCnt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReportCnt() {
        return reportCnt;
    }

    public void setReportCnt(int reportCnt) {
        this.reportCnt = reportCnt;
    }

    public int getFriendCnt() {
        return friendCnt;
    }

    public void setFriendCnt(int friendCnt) {
        this.friendCnt = friendCnt;
    }

    public int getReceiveLanguage() {
        return receiveLanguage;
    }

    public void setReceiveLanguage(int receiveLanguage) {
        this.receiveLanguage = receiveLanguage;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCityKO() {
        return cityKO;
    }

    public void setCityKO(String cityKO) {
        this.cityKO = cityKO;
    }

    public String getCityEN() {
        return cityEN;
    }

    public void setCityEN(String cityEN) {
        this.cityEN = cityEN;
    }
}
