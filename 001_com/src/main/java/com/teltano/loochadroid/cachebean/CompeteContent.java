/*
 * Serializable holder for one compete post in a space. It keeps the publisher details, times, text
 * and photo count, challenge text and photo count, two thumbnail URLs with their sizes, and
 * pk_status, total_score and champion_id. Every field is public and mutable. The one constructor
 * fills all 22 fields from its arguments, in declaration order.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

public class CompeteContent implements Serializable {

	private static final long serialVersionUID = -4633665300626756027L;
	public String spaceId;
	public String ownerId;
	public String spaceType;
	public String messageType;
	public String publisherId;
	public String publisherName;
	public String publisherAvatar;
	/**
	 * Times stay as the Strings given; nothing here parses or checks their format.
	 */
	public String createTime;
	public String updateTime;
	public String textMessage;
	public int photoCount;
    public String challengeText;
	public int challengePhotoCount;
	public String thumbUrl1;
	public String thumbUrl2;
	public int thumb1W;
	public int thumb1H;
	public int thumb2W;
	public int thumb2H;
	public int pk_status;
	public int total_score;
	public String champion_id;

	/**
	 * Arguments are positional and many share a type, so swapping two of them, such as thumb1W and
	 * thumb1H, still compiles; keep call sites in this exact order.
	 */
	public CompeteContent(String spaceId, String ownerId, String spaceType, String messageType, String publisherId,
			String publisherName, String publisherAvatar, String createTime, String updateTime, String textMessage,
			int photoCount, String challengeText, int challengePhotoCount, String thumbUrl1, String thumbUrl2,
                          int thumb1W, int thumb1H, int thumb2W, int thumb2H,int pk_status, int total_score,String champion_id) {
		super();
		this.spaceId = spaceId;
		this.ownerId = ownerId;
		this.spaceType = spaceType;
		this.messageType = messageType;
		this.publisherId = publisherId;
		this.publisherName = publisherName;
		this.publisherAvatar = publisherAvatar;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.textMessage = textMessage;
		this.photoCount = photoCount;
        this.challengeText = challengeText;
        this.challengePhotoCount = challengePhotoCount;
		this.thumbUrl1 = thumbUrl1;
		this.thumbUrl2 = thumbUrl2;
        this.thumb1W = thumb1W;
        this.thumb1H = thumb1H;
        this.thumb2W = thumb2W;
        this.thumb2H = thumb2H;
		this.pk_status = pk_status;
		this.total_score = total_score;
		this.champion_id = champion_id;
	}
}
