/*
 * Holds one chat message record as a mutable bean: the message's own data, its sender's display
 * details, counters, and lists of image URLs, topics and banners. Values arrive through one of
 * seven constructors, each filling a different subset, or through setters. Any field a constructor
 * does not take keeps its Java default of 0, false, 0.0 or null. Several pairs of accessors share
 * one field: getTranceiveType and getReadType, getContents and getmContents, getImageUrl and
 * getmImageUrl, getBanner and getmBanner, and setIsAnimation and setAnimation. A write through one
 * name therefore changes what the other name returns.
 */
package com.jalribex.achat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because this class implements Serializable, an instance can go through Java object serialization
 * only if every object it references is serializable too, including the elements of mBanner,
 * mTopic and mImageUrl. Otherwise writing fails with NotSerializableException.
 */
public class MessageModel implements Serializable {
    /**
     * Written by setIsAnimation, setAnimation and the eleven-argument constructor, which sets it
     * to true. The other constructors leave it false.
     */
    private boolean isAnimation;
    /**
     * No constructor sets this field, so it starts false and changes only through setOdd.
     */
    private boolean odd;
    public boolean isOdd() {
        return odd;
    }

    public void setOdd(boolean odd) {
        this.odd = odd;
    }

    /**
     * Reads the same field as getReadType, so the two getters always return the same value.
     */
    public int getTranceiveType() {
        return tranceiveType;
    }

    public void setTranceiveType(int tranceiveType) {
        this.tranceiveType = tranceiveType;
    }

    private String alertMsg;



    /**
     * Set by the two-argument constructor and by the constructor that takes isChoose, isUse and
     * alertMsg. It is stored as an int, and this class enforces no range on it.
     */
    private int isUse;
    private String notice;

    private int result;         //결과값
    private String resultMessage;
    private int isAchat;
    private int isBad;
    private int unReadCnt;
    /**
     * Starts null and no constructor assigns it. getBanner and getmBanner both return this same
     * reference, so callers must allow for null until setBanner or setmBanner runs.
     */
    private ArrayList<BannerModel> mBanner = null;
    /**
     * Starts null. Only the three constructors that take an ArrayList of TopicModel, plus
     * setmTopic, assign it. The list is kept by reference, so later changes the caller makes to it
     * show through getmTopic.
     */
    private ArrayList<TopicModel> mTopic = null;

    private int replyUserCnt;

    private int uCount;
    private int knowCount;
    private String isJoin;
    private int rank;

    private int optionId;

    private String senderStatus;

    private String location;
    private int age;
    private String city;
    private String nickname;

    private int isChoose;
    private int isFriend;
    private int isNear;

    private String youtubeId;

    /**
     * Only setSeq writes this field, so it stays 0 after any constructor.
     */
    private long seq;



    /**
     * Starts null and stays null until a constructor or setter supplies a list. addImageUrl
     * appends to it directly, so it throws NullPointerException before a list is set, and
     * UnsupportedOperationException if the supplied list is unmodifiable.
     */
    private List<String> mImageUrl = null;


    private String messageKey;
    /**
     * The constructors that take messageId set both it and messageKey. The 27-argument and
     * eleven-argument constructors set only messageKey, which leaves this at 0.
     */
    private int messageId;


    private int type;
    private String mContents;
    private String sendDate;
    private String groupId;
    private int receiveType;
    /**
     * Shared by the TranceiveType and ReadType getters and setters. Every constructor except the
     * no-argument and two-argument ones sets it.
     */
    private int tranceiveType;
    private String countryCode;
    /**
     * Both lat and lon are stored as double, but each has a double setter and a Float setter.
     */
    private double lat;
    private double lon;


    private String profileUrl;
    private String gender;
    private String nation;
    private int likeCount;
    private int readCount;
    private int replyCnt;
    private int badCount;

    private int isReadMessage;
    private int isReplyWhoau;
    private int isPay;
    private int isLike;
    private int isInterception;
    private String parentMessageKey;

    private int interceptionCount;

    private int isRead;

    private String parentContent;

    public String getSenderStatus() {
        return senderStatus;
    }

    public void setSenderStatus(String senderStatus) {
        this.senderStatus = senderStatus;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public ArrayList<TopicModel> getmTopic() {
        return mTopic;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setmTopic(ArrayList<TopicModel> mTopic) {
        this.mTopic = mTopic;
    }

    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getIsAchat() {
        return isAchat;
    }

    public void setIsAchat(int isAchat) {
        this.isAchat = isAchat;
    }

    public int getReplyUserCnt() {
        return replyUserCnt;
    }

    public void setReplyUserCnt(int replyUserCnt) {
        this.replyUserCnt = replyUserCnt;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsNear() {
        return isNear;
    }

    public void setIsNear(int isNear) {
        this.isNear = isNear;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getParentContent() {
        return parentContent;
    }

    public void setParentContent(String parentContent) {
        this.parentContent = parentContent;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsInterception() {
        return isInterception;
    }

    public void setIsInterception(int isInterception) {
        this.isInterception = isInterception;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getInterceptionCount() {
        return interceptionCount;
    }

    public void setInterceptionCount(int interceptionCount) {
        this.interceptionCount = interceptionCount;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public int getIsReplyWhoau() {
        return isReplyWhoau;
    }

    public void setIsReplyWhoau(int isReplyWhoau) {
        this.isReplyWhoau = isReplyWhoau;
    }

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

    public int getIsReadMessage() {
        return isReadMessage;
    }

    public void setIsReadMessage(int isReadMessage) {
        this.isReadMessage = isReadMessage;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns mContents, the same value getmContents returns.
     */
    public String getContents() {
        return mContents;
    }

    /**
     * Returns the stored list itself, not a copy, so it may be null. Changing the returned list
     * changes this model.
     */
    public List<String> getImageUrl() {
        return mImageUrl;
    }

    /**
     * A primitive float or double argument binds to this overload, because Java tries widening
     * before boxing. For example, setLat(1.5f) lands here and stores 1.5. The Float overload is
     * chosen only when the argument is a Float object.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setContents(String mContents) {
        this.mContents = mContents;
    }

    /**
     * Appends to whatever list was last stored, so any other holder of that list sees the new
     * entry. It needs a non-null, mutable list from a constructor, setImageUrl or setmImageUrl
     * first.
     */
    public void addImageUrl(String mImageUrl) {
        this.mImageUrl.add(mImageUrl);
    }

    /**
     * Accepts only an ArrayList, while setmImageUrl accepts any List. Both replace the same field
     * and keep the caller's list by reference.
     */
    public void setImageUrl(ArrayList<String> mImageUrlList) {
        this.mImageUrl = mImageUrlList;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public int getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Unboxes the argument and widens it to double, so a null Float throws NullPointerException. A
     * Float of 37.5f stores exactly 37.5, but 0.1f becomes 0.10000000149011612 because the float
     * rounding carries over.
     */
    public void setLat(Float lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Unboxes and widens the argument just as setLat(Float) does, including the
     * NullPointerException on null.
     */
    public void setLon(Float lon) {
        this.lon = lon;
    }

    public int getuCount() {
        return uCount;
    }

    public void setuCount(int uCount) {
        this.uCount = uCount;
    }

    public int getKnowCount() {
        return knowCount;
    }

    public void setKnowCount(int knowCount) {
        this.knowCount = knowCount;
    }

    /**
     * Returns tranceiveType rather than a separate field. setReadType writes that same field, so a
     * value set through either name reads back through both.
     */
    public int getReadType() {
        return tranceiveType;
    }

    public void setReadType(int readType) {
        this.tranceiveType = readType;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    /**
     * Leaves every field at its default: numbers 0, booleans false, strings and lists null.
     */
    public MessageModel() {

    }

    public List<String> getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(List<String> mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmContents() {
        return mContents;
    }

    public void setmContents(String mContents) {
        this.mContents = mContents;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getParentMessageKey() {
        return parentMessageKey;
    }

    public void setParentMessageKey(String parentMessageKey) {
        this.parentMessageKey = parentMessageKey;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getBadCount() {
        return badCount;
    }

    public void setBadCount(int badCount) {
        this.badCount = badCount;
    }

    public int getReplyCnt() {
        return replyCnt;
    }

    public void setReplyCnt(int replyCnt) {
        this.replyCnt = replyCnt;
    }

    public int getIsBad() {
        return isBad;
    }

    public void setIsBad(int isBad) {
        this.isBad = isBad;
    }

    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public ArrayList<BannerModel> getBanner() {
        return mBanner;
    }

    public void setBanner(ArrayList<BannerModel> mBanner) {
        this.mBanner = mBanner;
    }

    /**
     * Sets only isUse and alertMsg, leaving everything else at its default.
     */
    public MessageModel(int isUse, String alertMsg){
        this.isUse = isUse;
        this.alertMsg = alertMsg;
    }

    /**
     * Copies each argument into the matching field. Fields it does not take, such as messageId,
     * mTopic, youtubeId and nickname, stay 0 or null. The image list is kept by reference.
     */
    public MessageModel(int isReadMessage,String messageKey,int type,String mContents,List<String> mImageUrl,String sendDate,int receiveType,String  countryCode,double lat,double lon,int uCount,int knowCount,int tranceiveType,String isJoin,String profileUrl,String gender,String nation,int rank,int isReplyWhoau,int isPay,int likeCount,int interceptionCount,int isLike,int isInterception,String parentMessageKey,String parentContent,int readCount){
        this.isReadMessage = isReadMessage;
        this.messageKey = messageKey;
        this.type = type;
        this.mContents = mContents;
        this.mImageUrl = mImageUrl;
        this.sendDate = sendDate;
        this.receiveType = receiveType;
        this.countryCode = countryCode;
        this.lat = lat;
        this.lon = lon;
        this.uCount = uCount;
        this.knowCount = knowCount;
        this.tranceiveType = tranceiveType;
        this.isJoin = isJoin;
        this.profileUrl = profileUrl;
        this.gender = gender;
        this.nation = nation;
        this.rank = rank;
        this.isReplyWhoau = isReplyWhoau;
        this.isPay = isPay;
        this.likeCount = likeCount;
        this.interceptionCount = interceptionCount;
        this.isLike = isLike;
        this.isInterception = isInterception;
        this.parentMessageKey = parentMessageKey;
        this.parentContent = parentContent;
        this.readCount = readCount;

    }

    /**
     * Unlike the next two overloads, this one takes isUse and alertMsg but not youtubeId, optionId
     * or senderStatus. Runs of int parameters, such as badCount, likeCount, readCount, replyCnt
     * and replyUserCnt, can be swapped without a compile error, so arguments must follow the
     * signature exactly.
     */
    public MessageModel(int messageId,String messageKey,String parentMessageKey, int type, String mContents, List<String> mImageUrl, String  sendDate, int receiveType, String countryCode, double lat, double lon, String location, int tranceiveType, String profileUrl, String gender,String nation, int badCount, int likeCount, int readCount, int replyCnt, int replyUserCnt, int isAchat, int isBad, int isLike, int isRead, int unReadCnt, ArrayList<TopicModel> mTopic, int age, String city, String notice, String nickname, int isChoose, int isFriend, int isNear,int isUse,String  alertMsg){
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.parentMessageKey = parentMessageKey;
        this.type = type;
        this.mContents = mContents;
        this.mImageUrl = mImageUrl;
        this.sendDate = sendDate;
        this.receiveType = receiveType;
        this.countryCode = countryCode;
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        this.tranceiveType = tranceiveType;
        this.profileUrl = profileUrl;
        this.gender = gender;
        this.nation = nation;
        this.likeCount = likeCount;
        this.isLike = isLike;
        this.readCount = readCount;
        this.replyUserCnt = replyUserCnt;
        this.badCount = badCount;
        this.replyCnt = replyCnt;
        this.isAchat = isAchat;
        this.isBad = isBad;
        this.isRead = isRead;
        this.unReadCnt = unReadCnt;
        this.mTopic = mTopic;
        this.age = age;
        this.city = city;
        this.notice = notice;
        this.nickname = nickname;
        this.isChoose = isChoose;
        this.isFriend = isFriend;
        this.isNear = isNear;
        this.isUse = isUse;
        this.alertMsg = alertMsg;
    }


    /**
     * Java tells this overload apart from the next one by the argument that follows age: here it
     * is an int (optionId), there a String (city). This one sets optionId and leaves isChoose at
     * 0, and the next does the reverse.
     */
    public MessageModel(int messageId,String messageKey,String parentMessageKey, int type, String mContents, List<String> mImageUrl,String youtubeId, String  sendDate, int receiveType, String countryCode, double lat, double lon, String location, int tranceiveType, String profileUrl, String gender, String nation, int badCount, int likeCount, int readCount, int replyCnt, int replyUserCnt, int isAchat, int isBad, int isLike, int isRead, int unReadCnt, ArrayList<TopicModel> mTopic,int age,int optionId,String city,String notice,String nickname,int isFriend,int isNear,String senderStatus){
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.parentMessageKey = parentMessageKey;
        this.type = type;
        this.mContents = mContents;
        this.mImageUrl = mImageUrl;
        this.youtubeId = youtubeId;
        this.sendDate = sendDate;
        this.receiveType = receiveType;
        this.countryCode = countryCode;
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        this.tranceiveType = tranceiveType;
        this.profileUrl = profileUrl;
        this.gender = gender;
        this.nation = nation;
        this.likeCount = likeCount;
        this.isLike = isLike;
        this.readCount = readCount;
        this.replyUserCnt = replyUserCnt;
        this.badCount = badCount;
        this.replyCnt = replyCnt;
        this.isAchat = isAchat;
        this.isBad = isBad;
        this.isRead = isRead;
        this.unReadCnt = unReadCnt;
        this.mTopic = mTopic;
        this.age = age;
        this.optionId = optionId;
        this.city = city;
        this.notice = notice;
        this.nickname = nickname;
        this.isFriend = isFriend;
        this.isNear = isNear;
        this.senderStatus = senderStatus;
    }

    /**
     * Neither this overload nor the previous one sets isUse or alertMsg, so those stay 0 and null.
     */
    public MessageModel(int messageId,String messageKey,String parentMessageKey, int type, String mContents, List<String> mImageUrl,String youtubeId, String  sendDate, int receiveType, String countryCode, double lat, double lon, String location, int tranceiveType, String profileUrl, String gender, String nation, int badCount, int likeCount, int readCount, int replyCnt, int replyUserCnt, int isAchat, int isBad, int isLike, int isRead, int unReadCnt, ArrayList<TopicModel> mTopic,int age,String city,String notice,String nickname,int isChoose,int isFriend,int isNear,String senderStatus){
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.parentMessageKey = parentMessageKey;
        this.type = type;
        this.mContents = mContents;
        this.mImageUrl = mImageUrl;
        this.youtubeId = youtubeId;
        this.sendDate = sendDate;
        this.receiveType = receiveType;
        this.countryCode = countryCode;
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        this.tranceiveType = tranceiveType;
        this.profileUrl = profileUrl;
        this.gender = gender;
        this.nation = nation;
        this.likeCount = likeCount;
        this.isLike = isLike;
        this.readCount = readCount;
        this.replyUserCnt = replyUserCnt;
        this.badCount = badCount;
        this.replyCnt = replyCnt;
        this.isAchat = isAchat;
        this.isBad = isBad;
        this.isRead = isRead;
        this.unReadCnt = unReadCnt;
        this.mTopic = mTopic;
        this.age = age;
        this.city = city;
        this.notice = notice;
        this.nickname = nickname;
        this.isChoose = isChoose;
        this.isFriend = isFriend;
        this.isNear = isNear;
        this.senderStatus = senderStatus;
    }

    //isAnimation 인자와 관계없이 항상 애니메이션 대상으로 표시
    public MessageModel(String messageKey,String mContents,List<String> mImageUrl,int receiveType,String countryCode,String gender,String nation,int tranceiveType,int type,boolean isAnimation,int isPay){
        // Sets only the message, routing and sender display fields it takes. messageId, sendDate,
        // lat, lon and all counters stay at their defaults.
        this.messageKey = messageKey;
        this.mContents = mContents;
        this.mImageUrl = mImageUrl;
        this.receiveType = receiveType;
        this.countryCode = countryCode;
        this.gender = gender;
        this.nation = nation;
        this.tranceiveType = tranceiveType;
        this.type = type;
        this.isAnimation = true;
        this.isPay = isPay;
    }



    public ArrayList<BannerModel> getmBanner() {
        return mBanner;
    }

    public void setmBanner(ArrayList<BannerModel> mBanner) {
        this.mBanner = mBanner;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
