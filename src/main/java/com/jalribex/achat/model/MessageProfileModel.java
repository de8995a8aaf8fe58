/*
 * Flat mutable holder with a private field and a getter/setter pair per value, so a parser or
 * screen can fill any subset in any order. Nothing is validated or derived: ints default to 0,
 * Strings to null, and each setter just overwrites.
 */
package com.jalribex.achat.model;

/**
 * A member's profile card with the message it was opened from. viewType, messageOwnder, topId and messageType come from the screen that opens it, not from the server.
 */
public class MessageProfileModel {
    /**
     * Free Strings; no set of allowed values is enforced here.
     */
    private String gender;
    private String nation;
    /**
     * Stored apart from birthday, and nothing here keeps the two consistent, so update both
     * together.
     */
    private int age;
    private String profileUrl;
    private String messageKey;
    /**
     * Plain counters next to isLike and isBad; changing a flag through its setter does not adjust
     * the matching count, so callers change both.
     */
    private int likeCnt;
    private int badCnt;
    /**
     * The is* fields are ints rather than booleans, so whatever value the server or caller sets is
     * kept as given.
     */
    private int isLike;
    private int isBad;
    /**
     * Counts default to 0, so an unset count looks the same as a real zero.
     */
    private int messageCnt;
    private String city;
    private String nickname;
    private int friendCnt;
    /**
     * targetId and senderId are separate fields, and the class does not require them to match.
     */
    private int targetId;
    private int isFriend;
    private int isRequest;
    private int isMe;
    private int isBookmark;
    /**
     * birthday and sendDate are kept as the raw Strings given and are never parsed, so their
     * format is whatever the source supplied.
     */
    private String birthday;
    private int isMessage;
    /**
     * Setting one of messageId, body, senderId or sendDate does not reset the others when the
     * object is reused for another message.
     */
    private int messageId;
    private String body;
    private int senderId;
    private String sendDate;
    private int achatCnt;
    /**
     * A separate value from messageType; both are plain ints with no meaning assigned here.
     */
    private int type;
    private int topId;
    /**
     * Field and accessors keep this spelling, getMessageOwnder and setMessageOwnder, so a rename
     * must update every caller.
     */
    private int messageOwnder;
    private int messageType;
    private int viewType;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public int getBadCnt() {
        return badCnt;
    }

    public void setBadCnt(int badCnt) {
        this.badCnt = badCnt;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsBad() {
        return isBad;
    }

    public void setIsBad(int isBad) {
        this.isBad = isBad;
    }

    public int getMessageCnt() {
        return messageCnt;
    }

    public void setMessageCnt(int messageCnt) {
        this.messageCnt = messageCnt;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFriendCnt() {
        return friendCnt;
    }

    public void setFriendCnt(int friendCnt) {
        this.friendCnt = friendCnt;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public int getIsMe() {
        return isMe;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public int getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(int isBookmark) {
        this.isBookmark = isBookmark;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsMessage() {
        return isMessage;
    }

    public void setIsMessage(int isMessage) {
        this.isMessage = isMessage;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public int getAchatCnt() {
        return achatCnt;
    }

    public void setAchatCnt(int achatCnt) {
        this.achatCnt = achatCnt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTopId() {
        return topId;
    }

    public void setTopId(int topId) {
        this.topId = topId;
    }

    public int getMessageOwnder() {
        return messageOwnder;
    }

    public void setMessageOwnder(int messageOwnder) {
        this.messageOwnder = messageOwnder;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
