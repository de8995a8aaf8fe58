/*
 * Holds a user's profile and settings as a mutable bean: nickname, gender, birthday, age, level,
 * access token, update date and several int flags such as isPush, isSpam and isPosition. Each
 * field has one getter and one setter that store and return the value unchanged. There is no
 * explicit constructor, so a new instance starts with ints at 0 and strings null.
 */
package com.jalribex.achat.model;

//회원정보
public class UserModel {
    private String nickname;
    private int isFriend;
    private String gender;
    /**
     * birthday and age are stored separately, and setting one does not update the other, so
     * callers must keep them consistent.
     */
    private String birthday;

    /**
     * These is-prefixed flags are ints rather than booleans. This class puts no range on them, so
     * any int value is kept as given.
     */
    private int isPosition;
    private int isNickName;
    private int isPush;
    private int isAchatPush;
    private int isSpam;
    private int isNewcomer;
    private int age;
    private int isSend;
    /**
     * Held as a plain String and returned unchanged by getAccessToken.
     */
    private String accessToken;
    private int level;

    /**
     * A String rather than a date type, so no parsing or format check happens here.
     */
    private String updateDate;
    private int isAnotherLang;

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getIsAnotherLang() {
        return isAnotherLang;
    }

    public void setIsAnotherLang(int isAnotherLang) {
        this.isAnotherLang = isAnotherLang;
    }

    public int getIsNickName() {
        return isNickName;
    }

    public void setIsNickName(int isNickName) {
        this.isNickName = isNickName;
    }

    public int getIsSpam() {
        return isSpam;
    }

    public void setIsSpam(int isSpam) {
        this.isSpam = isSpam;
    }

    public int getIsPosition() {
        return isPosition;
    }

    public void setIsPosition(int isPosition) {
        this.isPosition = isPosition;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }



    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

    public int getIsAchatPush() {
        return isAchatPush;
    }

    public void setIsAchatPush(int isAchatPush) {
        this.isAchatPush = isAchatPush;
    }

    public int getIsNewcomer() {
        return isNewcomer;
    }

    public void setIsNewcomer(int isNewcomer) {
        this.isNewcomer = isNewcomer;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
