/*
 * Holds one chat record as a mutable, Serializable bean with plain getters and setters. The same
 * class is filled in several shapes: a short message summary, a full message with its sender and
 * attachments, a chat-room list entry, and a sender profile. Each constructor sets only its own
 * subset of fields. Every other field keeps its Java default (0, false or null), or the empty
 * string given at its declaration. Nothing here checks or converts values, so the getters return
 * whatever the caller passed.
 */
package com.jalribex.achat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every field, so the List held in imageUrl must be a serializable
 * implementation, or writing the object fails with NotSerializableException.
 */
public class AChatModel implements Serializable {

    private String groupId;
    private int xid;
    private int readMessageId;
    private String updateDate;
    private int unReadCnt;
    private int messageId;
    private String messageKey;
    private int type;
    private String profileUrl;
    private int replyUserCnt;
    private String lastCont;
    private String content;
    /**
     * Boxed, so it stays null unless the full-message constructor or setIsOwner gives it a value.
     * Unboxing the getter's result into a boolean would then throw NullPointerException.
     */
    private Boolean isOwner;
    private String sendDate;
    private int isBlock;
    private int isBlockMe;
    private int isBomb;
    private String senderProfileUrl;
    private int isSender;
    /**
     * Set only through setSenderId, because no constructor fills it; isRead, senderLanguage and
     * isDumy are likewise set only by their setters.
     */
    private int senderId;
    private String senderGender;
    private String senderNation;
    private String senderLanguage;
    private String countryCode;
    private int senderAge;
    private int isRead;
    private String nickname;
    /**
     * Held by reference: the constructors and setImageUrl keep the caller's list itself, so later
     * changes to that list show through getImageUrl.
     */
    private List<String> imageUrl;
    private int messageOwnder;
    private String groupName;
    private int isPush;
    private int isLike;
    /**
     * Defaults to false; getIsDumy and isDumy both return this same field.
     */
    private boolean isDumy;
    private int isFriend;
    /**
     * These five strings start as empty rather than null. The full-message constructor overwrites
     * them with whatever it receives, null included.
     */
    private String recordUrl = "";
    private String youtubeUrl = "";
    private int isJoin;
    private int isHidden;
    private String location = "";
    private String channelId = "";
    private String callType = "";

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public AChatModel() {

    }

    /**
     * Builds a short message summary. Only messageId, replyUserCnt, sendDate and isBlock are set,
     * so content, imageUrl and all sender details stay null or 0.
     */
    public AChatModel(int messageId, int replyUserCnt, String sendDate, int isBlock) {
        this.messageId = messageId;
        this.replyUserCnt = replyUserCnt;
        this.sendDate = sendDate;
        this.isBlock = isBlock;
    }

    /**
     * Builds one full message row. The gender, nation and age parameters land in senderGender,
     * senderNation and senderAge, while groupId, readMessageId and the other room fields stay
     * unset.
     */
    public AChatModel(int messageId, String messageKey, String senderProfileUrl, String sendDate, String content, List<String> imageUrl, Boolean isOwner, int isSender, int isBomb, String gender, String nation, int messageOwnder, int type, int age, String recordUrl, String youtubeUrl, String location, String channelId, String callType) {
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.senderProfileUrl = senderProfileUrl;
        this.sendDate = sendDate;
        this.content = content;
        this.imageUrl = imageUrl;
        this.isOwner = isOwner;
        this.isSender = isSender;
        this.isBomb = isBomb;
        this.senderGender = gender;
        this.senderNation = nation;
        this.messageOwnder = messageOwnder;
        this.type = type;
        this.senderAge = age;
        this.recordUrl = recordUrl;
        this.youtubeUrl = youtubeUrl;
        this.location = location;
        this.channelId = channelId;
        this.callType = callType;
    }

    /**
     * Builds a chat-room list entry. The title parameter is stored as groupName and isFavrite as
     * isLike, so they are read back with getGroupName and getIsLike. Message content, isOwner and
     * the sender fields stay unset.
     */
    public AChatModel(String groupId, int xid, int readMessageId, String updateDate, int unReadCnt, int messageId, int type, String profileUrl, int replyUserCnt, String lastCont, List<String> imageUrl, String title, int isPush, int isFavrite, int isFriend) {
        this.groupId = groupId;
        this.xid = xid;
        this.readMessageId = readMessageId;
        this.updateDate = updateDate;
        this.unReadCnt = unReadCnt;
        this.messageId = messageId;
        this.type = type;
        this.profileUrl = profileUrl;
        this.replyUserCnt = replyUserCnt;
        this.lastCont = lastCont;
        this.imageUrl = imageUrl;
        this.groupName = title;
        this.isPush = isPush;
        this.isLike = isFavrite;
        this.isFriend = isFriend;
    }

    /**
     * Builds a sender profile view, where the sender-prefixed parameters map onto shorter fields:
     * senderNickName to nickname, isSenderPush to isPush, isSenderFavrite to isLike and
     * isSenderJoin to isJoin.
     */
    public AChatModel(String content, List<String> imageUrl, int type, int isOwner, int isBlock, int isBlockMe, int isBomb, int isSender, String senderProfileUrl, String senderGender, String senderNation, String countryCode, String senderNickName, int senderAge, int isSenderPush, int isSenderFavrite, int isSenderJoin, int isHidden) {
        this.content = content;
        this.imageUrl = imageUrl;
        this.type = type;
        this.replyUserCnt = isOwner;
        this.isBlock = isBlock;
        this.isBlockMe = isBlockMe;
        this.isBomb = isBomb;
        this.isSender = isSender;
        this.senderProfileUrl = senderProfileUrl;
        this.senderGender = senderGender;
        this.senderNation = senderNation;
        this.countryCode = countryCode;
        this.nickname = senderNickName;
        this.senderAge = senderAge;
        this.isPush = isSenderPush;
        this.isLike = isSenderFavrite;
        this.isJoin = isSenderJoin;
        this.isHidden = isHidden;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    /**
     * Shared by the room and sender constructors, so a room entry and a sender profile both keep
     * their push flag here.
     */
    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

    /**
     * Holds isFavrite from the room constructor or isSenderFavrite from the sender constructor; it
     * reads 0 on message objects unless setIsLike is called.
     */
    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public boolean getIsDumy() {
        return isDumy;
    }

    public void setIsDumy(boolean isDumy) {
        this.isDumy = isDumy;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    /**
     * Returns null for objects built by the no-argument or summary constructor unless setImageUrl
     * has been called.
     */
    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getMessageOwnder() {
        return messageOwnder;
    }

    public void setMessageOwnder(int messageOwnder) {
        this.messageOwnder = messageOwnder;
    }

    public boolean isDumy() {
        return isDumy;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Set only by the room constructor or setXid, so it reads 0 on message objects and sender
     * profiles.
     */
    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }

    /**
     * Like xid, filled only by the room constructor or its setter.
     */
    public int getReadMessageId() {
        return readMessageId;
    }

    public void setReadMessageId(int readMessageId) {
        this.readMessageId = readMessageId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public int getReplyUserCnt() {
        return replyUserCnt;
    }

    public void setReplyUserCnt(int replyUserCnt) {
        this.replyUserCnt = replyUserCnt;
    }

    /**
     * Filled only by the room constructor; message and sender objects carry their text in content
     * instead.
     */
    public String getLastCont() {
        return lastCont;
    }

    public void setLastCont(String lastCont) {
        this.lastCont = lastCont;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getSenderProfileUrl() {
        return senderProfileUrl;
    }

    public void setSenderProfileUrl(String senderProfileUrl) {
        this.senderProfileUrl = senderProfileUrl;
    }

    /**
     * Set by the summary and full-message constructors. It is null for room entries and sender
     * profiles unless setSendDate is called.
     */
    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Set by the full-message and sender constructors; a room entry keeps its latest text in
     * lastCont and leaves this null.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean owner) {
        isOwner = owner;
    }

    public int getIsSender() {
        return isSender;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    /**
     * Returns 0 until setSenderId is called, since no constructor sets it.
     */
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsBlockMe() {
        return isBlockMe;
    }

    public void setIsBlockMe(int isBlockMe) {
        this.isBlockMe = isBlockMe;
    }

    public int getIsBomb() {
        return isBomb;
    }

    public void setIsBomb(int isBomb) {
        this.isBomb = isBomb;
    }

    public String getSenderGender() {
        return senderGender;
    }

    public void setSenderGender(String senderGender) {
        this.senderGender = senderGender;
    }

    public String getSenderNation() {
        return senderNation;
    }

    public void setSenderNation(String senderNation) {
        this.senderNation = senderNation;
    }

    /**
     * Returns 0 until setIsRead is called, since no constructor sets it.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getSenderAge() {
        return senderAge;
    }

    public void setSenderAge(int senderAge) {
        this.senderAge = senderAge;
    }

    /**
     * Returns null until setSenderLanguage is called, since no constructor sets it.
     */
    public String getSenderLanguage() {
        return senderLanguage;
    }

    public void setSenderLanguage(String senderLanguage) {
        this.senderLanguage = senderLanguage;
    }

    /**
     * Filled by the room constructor from its title parameter. It is null for objects built any
     * other way unless setGroupName is called.
     */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Set only by the sender constructor or setIsJoin, and 0 otherwise.
     */
    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }
}
