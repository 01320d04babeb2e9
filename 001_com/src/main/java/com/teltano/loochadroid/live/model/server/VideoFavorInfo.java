/*
 * Describes a followed user's live video entry and derives its cover, title and description from
 * the mContents list. Each getter scans mContents only while its cached field is empty and keeps
 * what it found. Once a value is cached, later changes to mContents are not reflected.
 */
package com.teltano.loochadroid.live.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoFavorInfo extends BaseServerEntity {
	public static final int STATE_FAVOR = 1;//已关注
	public static final int STATE_NOT_FAVOR = 0;//未关注
	public UserInfo user;
	public UserInfo otherUser;

	public Long userId;
	public Long startTime;
	public Integer pNum;
	public Long lastRoomId;
	public Integer state;
	public List<MContent> mContents;
	public Integer attentState;//已关注数量
	String cover = null;
	String videoName = null;
	String videoMessage = null;

	public String getCover() {
		// Considers contents of type "7" whose SyncFile base has type 3, taking uri before
		// sub_uri. A later match overwrites an earlier one. The cast assumes every type "7"
		// content carries a SyncFile base.
		if(TextUtils.isEmpty(cover) && mContents != null) {
			for (MContent content : mContents) {
				if(!TextUtils.isEmpty(content.getType()) &&
						TextUtils.equals(content.getType(),String.valueOf(7))){
					SyncFile base = (SyncFile) content.getBase();
					if(ConvertUtil.stringToInt(base.type) == 3){
						if(!TextUtils.isEmpty(base.uri)) {
							cover = base.uri;
						}else if(!TextUtils.isEmpty(base.sub_uri)) {
							cover = base.sub_uri;
						}
					}
				}
			}
		}

		return cover;
	}

	public String getVideoName() {
		// Takes the message of the last content of type "12"; it stays null when nothing matches
		// or mContents is null.
		if(TextUtils.isEmpty(videoName)&& mContents != null) {
			for (MContent content : mContents) {
				if(!TextUtils.isEmpty(content.getType()) &&
						TextUtils.equals(content.getType(),String.valueOf(12))){
					videoName = content.getMessage();
				}
			}
		}

		return videoName;
	}

	/**
	 * The last content of type "0" wins, cached separately from getVideoName once it is non-empty.
	 */
	public String getVideoMessage() {
		// Returns null without scanning when mContents is null.
		if(TextUtils.isEmpty(videoMessage)&& mContents != null) {
			for (MContent content : mContents) {
				if(!TextUtils.isEmpty(content.getType()) &&
						TextUtils.equals(content.getType(),String.valueOf(0))){
					videoMessage = content.getMessage();
				}
			}
		}

		return videoMessage;
	}
}
