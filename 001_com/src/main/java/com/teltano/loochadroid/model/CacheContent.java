/*
 * A serializable record of one space message as kept in a cache. It holds the ids and types of the
 * space and message, details of the publisher, counts and URLs for attachments, like and share
 * state, and display data. The eight-argument constructor sets only the ids, types, publisher
 * fields and create time. The long constructor sets the core fields, and the longest one chains to
 * it and adds stationery. Everything else starts at Java defaults and is filled in through setters
 * after construction. No setter or constructor validates or converts its input.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;

import java.io.Serializable;

public class CacheContent implements Serializable{
    /**
     * The ids and types are kept as the strings supplied, and none is checked here.
     */
    private String spaceId;
    private String ownerId;
    private String spaceType;
    private String messageType;
    private String publisherId;
    private String publisherName;
    private String publisherAvatar;
    private String createTime;
    /**
     * The comment count is a String, unlike the int counts below, so any arithmetic on it needs
     * parsing by the caller.
     */
    private String commentCount;
    private String updateTime;
    /**
     * The voice URL and its duration go together, and the duration is also kept as a string.
     */
    private String voiceUrl;
    private String voiceDuration;
    private String textMessage;
    /**
     * The music count, name and size are set together by the long constructor. The size is a long,
     * so it holds byte counts beyond the int range.
     */
    private int musicCount;
    private String musicName;
    /**
     * The contact, photo, video and file counts are plain ints, left at 0 by the eight-argument
     * constructor.
     */
    private int contactCount;
    private int photoCount;
    private int videoCount;
    private int fileCount;
    private long musicSize;

    /**
     * Two thumbnail URLs, filled in only by the long constructors or the setters.
     */
    private String thumbUrl1;
    private String thumbUrl2;
    private String enterpriseId;
    private String title;

    /**
     * This capitalized field is reached through getPhotoUrl1 and setPhotoUrl1. The setter can
     * assign it without "this." because the parameter differs in the case of its first letter.
     */
    private String PhotoUrl1;
    /**
     * Each count is paired with a boolean flag. The long constructors set both, and they change
     * independently through setters afterwards.
     */
    private int preferCount;
    private boolean prefered;
    private int sharecount;
    private boolean shared;

    /**
     * The array is stored and returned by reference, so changes a caller makes to it show through
     * this object.
     */
    private byte[] contentBytes;
    /**
     * The large image URL and its pixel size are set only through setters, and the size stays 0
     * until then.
     */
    private String largeImage;
    private int imageWidth;
    private int imageHeight;
    /**
     * The user level, honorary title, official flag and flag value have no constructor argument,
     * so they keep Java defaults until set.
     */
    private int userLevel;
    private String userHonorary;
    private boolean official;
    private int  flag;

    /**
     * The field isHome is read through isHome() and written through setHome(boolean).
     */
    private boolean isHome;

    /**
     * Set by the longest constructor or setStationery, and otherwise null.
     */
    private Stationery stationery;
    /**
     * The pair state, pair number and rush flag are set only through setters.
     */
    private boolean isPair;
    private int pairNumber;
    private boolean canRush;

    private String sharedMessage;//表示分享的消息
    /**
     * Like the shared message above, this string is set only through its setter.
     */
    private String shareAttachMessage;
    /**
     * The parsed message content and the web link are both set only through setters, and are
     * otherwise null.
     */
    private SpaceMessageContent spaceMessageContent;
    private String webLink;

    /**
     * The publisher id comes third, before spaceType, which is not the order of the fields. All
     * three are Strings, so arguments passed in the wrong order still compile.
     */
    public CacheContent(String spaceId, String ownerId, String publisherId, String spaceType, String messageType, String publisherName, String publisherAvatar, String createTime) {
        this.spaceId = spaceId;
        this.ownerId = ownerId;
        this.spaceType = spaceType;
        this.messageType = messageType;
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.publisherAvatar = publisherAvatar;
        this.createTime = createTime;
    }

    /**
     * Takes the same arguments as the constructor below, plus a trailing Stationery.
     */
    public CacheContent(String spaceId,String ownerId,String publisherId,String spaceType, String messageType,
                        String publisherName,String publisherAvatar,
                        String commentCount,String updateTime,
                        String textMessage,String voiceUrl,String voiceDuration,
                        int musicCount,String musicName,long musicSize,
                        int contactCount,
                        int photoCount,int videoCount,
                        String thumbUrl1,String thumbUrl2,
                        int fileCount,String enterpriseId,
                        String createTime,
                        int preferCount,boolean prefered,
                        int sharecount,boolean shared,Stationery stationery){
        // The chained constructor sets the core fields first, and stationery is added after it
        // returns.
        this(spaceId, ownerId, publisherId, spaceType, messageType,
                publisherName, publisherAvatar, commentCount, updateTime,
                textMessage, voiceUrl, voiceDuration, musicCount, musicName,
                musicSize, contactCount, photoCount, videoCount, thumbUrl1,
                thumbUrl2, fileCount, enterpriseId, createTime, preferCount,
                prefered, sharecount, shared);
        this.stationery = stationery;
    }

    /**
     * Sets the core fields only. Title, large image, user details, pair state, share messages and
     * web link all stay null, 0 or false.
     */
    public CacheContent(String spaceId,String ownerId,String publisherId,String spaceType, String messageType,
                        String publisherName,String publisherAvatar,
                        String commentCount,String updateTime,
                        String textMessage,String voiceUrl,String voiceDuration,
                        int musicCount,String musicName,long musicSize,
                        int contactCount,
                        int photoCount,int videoCount,
                        String thumbUrl1,String thumbUrl2,
                        int fileCount,String enterpriseId,
                        String createTime,
                        int preferCount,boolean prefered,
                        int sharecount,boolean shared){
        this.spaceId = spaceId;
        this.ownerId = ownerId;
        this.spaceType = spaceType;
        this.messageType = messageType;

        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.publisherAvatar = publisherAvatar;

        this.commentCount = commentCount;
        this.updateTime = updateTime;

        this.textMessage = textMessage;
        this.voiceUrl = voiceUrl;
        this.voiceDuration = voiceDuration;

        this.musicCount = musicCount;
        this.musicName = musicName;
        this.musicSize = musicSize;


        this.contactCount = contactCount;

        this.photoCount = photoCount;
        this.videoCount = videoCount;


        this.thumbUrl1 = thumbUrl1;
        this.thumbUrl2 = thumbUrl2;

        this.fileCount = fileCount;


        this.enterpriseId = enterpriseId;

        this.createTime = createTime;

        this.preferCount = preferCount;
        this.prefered = prefered;
        this.sharecount = sharecount;
        this.shared = shared;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * The matching setOwnerId appears further down, among the enterprise accessors.
     */
    public String getOwnerId() {
        return ownerId;
    }


    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public void setPublisherAvatar(String publisherAvatar) {
        this.publisherAvatar = publisherAvatar;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getThumbUrl1() {
        return thumbUrl1;
    }

    public void setThumbUrl1(String thumbUrl1) {
        this.thumbUrl1 = thumbUrl1;
    }

    public String getThumbUrl2() {
        return thumbUrl2;
    }

    public void setThumbUrl2(String thumbUrl2) {
        this.thumbUrl2 = thumbUrl2;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }


    public int getContactCount() {
        return contactCount;
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }


    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }


    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    /**
     * Changes the owner id after construction. No other field is updated along with it.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPreferCount() {
        return preferCount;
    }

    public boolean isPrefered() {
        return prefered;
    }

    public int getSharecount() {
        return sharecount;
    }

    public boolean isShared() {
        return shared;
    }

    public void setPreferCount(int preferCount) {
        this.preferCount = preferCount;
    }

    public void setPrefered(boolean prefered) {
        this.prefered = prefered;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getPhotoUrl1() {
        return PhotoUrl1;
    }

    public void setPhotoUrl1(String photoUrl1) {
        PhotoUrl1 = photoUrl1;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public long getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserHonorary() {
        return userHonorary;
    }

    public void setUserHonorary(String userHonorary) {
        this.userHonorary = userHonorary;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * The getter is named isHome, matching the field, while the setter is named setHome.
     */
    public boolean isHome()
    {
        return isHome;
    }

    public void setHome(boolean isHome)
    {
        this.isHome = isHome;
    }


    public Stationery getStationery() {
        return stationery;
    }

    public void setStationery(Stationery stationery) {
        this.stationery = stationery;
    }

    /**
     * Returns false until setPair is called, since no constructor sets it.
     */
    public boolean isPair() {
        return isPair;
    }

    public void setPair(boolean isPair) {
        this.isPair = isPair;
    }

    public int getPairNumber() {
        return pairNumber;
    }

    public void setPairNumber(int pairNumber) {
        this.pairNumber = pairNumber;
    }

    public boolean isCanRush() {
        return canRush;
    }

    public void setCanRush(boolean canRush) {
        this.canRush = canRush;
    }

    public String getSharedMessage() {
        return sharedMessage;
    }

    public void setSharedMessage(String sharedMessage) {
        this.sharedMessage = sharedMessage;
    }

    public String getShareAttachMessage() {
        return shareAttachMessage;
    }

    public void setShareAttachMessage(String shareAttachMessage) {
        this.shareAttachMessage = shareAttachMessage;
    }

    public SpaceMessageContent getSpaceMessageContent() {
        return spaceMessageContent;
    }

    public void setSpaceMessageContent(SpaceMessageContent spaceMessageContent) {
        this.spaceMessageContent = spaceMessageContent;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
