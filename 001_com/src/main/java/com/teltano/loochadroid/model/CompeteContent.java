/*
 * Carries one competition entry as a serializable record: where it was posted, who published it,
 * its text and photo count, a challenge part with its own text and photo count, two thumbnails
 * with their sizes, and the pk status, total score and champion id. A single constructor fills
 * every field in one call, and each accessor then reads or writes one field without checks.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class CompeteContent implements Serializable{
	  /**
	   * Fixed serialization identifier; changing it makes instances serialized under the old value
	   * fail to deserialize.
	   */
	  private static final long serialVersionUID = -4633665300626756027L;
	  private String spaceId;
	  private String ownerId;
	  private String spaceType;
	  private String messageType;
	  private String publisherId;
	  private String publisherName;
	  private String publisherAvatar;
	  /**
	   * Times are kept as Strings and never parsed here, so their format is whatever the
	   * constructor or setters receive.
	   */
	  private String createTime;
	  private String updateTime;
	  private String textMessage;
	  private int photoCount;
	  private String challengeText;
	  private int challengePhotoCount;
	  private String thumbUrl1;
	  private String thumbUrl2;
	  /**
	   * Each width and height pair belongs to thumbUrl1 or thumbUrl2 by its digit; nothing ties
	   * photoCount or challengePhotoCount to how many thumbnails are set.
	   */
	  private int thumb1W;
	  private int thumb1H;
	  private int thumb2W;
	  private int thumb2H;
	  private int pk_status;
	  private int total_score;
      private String champion_id;
	  /**
	   * This is the only constructor, so every instance needs all 22 values. The long run of
	   * String parameters and the ints from thumb1W through total_score compile in any order, so
	   * swapped arguments land silently in the wrong fields.
	   */
	  public CompeteContent(String spaceId, String ownerId, String spaceType,
							String messageType, String publisherId, String publisherName,
							String publisherAvatar, String createTime, String updateTime,
                            String textMessage, int photoCount, String challengeText,
                            int challengePhotoCount, String thumbUrl1, String thumbUrl2,
                            int thumb1W, int thumb1H, int thumb2W, int thumb2H, int pk_status,
                            int total_score, String champion_id) {
	   	  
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
	  
	  public String getSpaceId() {
			return spaceId;
		}

		public void setSpaceId(String spaceId) {
			this.spaceId = spaceId;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}

		public String getSpaceType() {
			return spaceType;
		}

		public void setSpaceType(String spaceType) {
			this.spaceType = spaceType;
		}

		public String getMessageType() {
			return messageType;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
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

		/**
		 * updateTime is independent of createTime; no setter refreshes it automatically.
		 */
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

		public int getPhotoCount() {
			return photoCount;
		}

		public void setPhotoCount(int photoCount) {
			this.photoCount = photoCount;
		}

		public String getChallengeText() {
			return challengeText;
		}

		public void setChallengeText(String challengeText) {
			this.challengeText = challengeText;
		}

		public int getChallengePhotoCount() {
			return challengePhotoCount;
		}

		public void setChallengePhotoCount(int challengePhotoCount) {
			this.challengePhotoCount = challengePhotoCount;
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

		public int getThumb1W() {
			return thumb1W;
		}

		/**
		 * The parameter differs from the field only by case (thumb1w vs thumb1W), so the bare name
		 * assigns the field without needing this.
		 */
		public void setThumb1W(int thumb1w) {
			thumb1W = thumb1w;
		}

		public int getThumb1H() {
			return thumb1H;
		}

		public void setThumb1H(int thumb1h) {
			thumb1H = thumb1h;
		}

		public int getThumb2W() {
			return thumb2W;
		}

		public void setThumb2W(int thumb2w) {
			thumb2W = thumb2w;
		}

		public int getThumb2H() {
			return thumb2H;
		}

		public void setThumb2H(int thumb2h) {
			thumb2H = thumb2h;
		}
	  
	    public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		/**
		 * pk_status and total_score are plain ints with no range checks; their setters store
		 * whatever value they receive.
		 */
		public int getPk_status() {
			return pk_status;
		}
		
		public void setPk_status(int pk_status) {
			this.pk_status = pk_status;
		}
		public int getTotal_score() {
			return total_score;
		}
		
		public void setTotal_score(int total_score) {
			this.total_score = total_score;
		}

        /**
         * champion_id is a String and is not checked against publisherId or ownerId.
         */
        public String getChampion_id() {
            return champion_id;
        }

        public void setChampion_id(String champion_id) {
            this.champion_id = champion_id;
        }

}
