package com.teltano.loochadroid.live.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A live room as the server sends it: its anchor, state, stream addresses and contents (the
 * cover picture and the title message).
 */
@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRoom implements ServerEntity<String> {

	// named so that the ignored getId (the entity's text id) leaves the field read
	@JsonProperty
	public Long id;
	public Integer state;
	public UserInfo user;
	public Long messageId;
	public Integer favorState;
	public Integer recomState;
	public Integer totalGift;
	public Integer maxMember;
	public Integer pNum;
	public Long startTime;
	public Long endTime;
	public String token;
	public String url;
	public String medUrl;
	public String lowUrl;
	public String historyUrl;
	public String qrcode;
	public String anchorMoney;
	public String cityName;
	public List<MContent> content;

	@JsonIgnore
	@Override
	public String getId() {
		return id == null ? null : String.valueOf(id);
	}

	@JsonIgnore
	@Override
	public String getDisabled() {
		return null;
	}

	/**
	 * The first picture (sync file of type 3) of the contents: its uri, else its sub_uri; "" when
	 * the room has none.
	 */
	@JsonIgnore
	public String getCoverPath() {
		if (content != null) {
			List<SyncFile> files = new MContents(content).getSyncFilesByType(3);
			if (files != null) {
				for (SyncFile file : files) {
					if (!TextUtils.isEmpty(file.uri)) {
						return file.uri;
					}
					if (!TextUtils.isEmpty(file.sub_uri)) {
						return file.sub_uri;
					}
				}
			}
		}
		return "";
	}

	/**
	 * The text of the title content (type 12), or null.
	 */
	@JsonIgnore
	public String getTitleMessage() {
		if (content != null) {
			for (MContent item : content) {
				if (item != null && item.getBaseType() == MContent.TYPE_MESSAGE_TITLE) {
					return item.getMessage();
				}
			}
		}
		return null;
	}
}
