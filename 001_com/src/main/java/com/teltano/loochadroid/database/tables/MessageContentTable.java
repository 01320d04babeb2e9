/*
 * Builds the message-content columns as a reusable fragment that other tables, such as
 * PersonalMessagesTable, append to their own definitions. Flags set through the chained setters
 * decide which column groups defineColumns appends, and getUpgradeColumns adds later columns under
 * the same flags. Both methods read the flags at call time, so callers must configure the flags
 * before calling either one. _text_message and _mcontents_buf are appended under every flag
 * combination; only the type of _mcontents_buf changes, between BLOB and TEXT.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class MessageContentTable extends TableSchema {
	
	private boolean titleEnabled = false;
	private boolean voiceEnabled = false;
	private boolean musicEnabled = false;
	private boolean photoEnabled = false;
	private boolean videoEnabled = false;
	private boolean stationeryEnabled = false;
	private boolean replyEnabled = false;
	private boolean contactEnabled = false;
	private boolean fileEnabled = false;
	/**
	 * Unlike the other flags, thumb sizes and second thumbs default to on. So a
	 * default-constructed table with photo enabled gets _thumb_2_url and all four size columns.
	 */
	private boolean thumbSizeEnabled = true;
	private boolean extraContentTypeEnabled = false;
	private boolean secondThumbEnabled = true;
	private boolean blobContents = false;
	
	/**
	 * Keeps every flag at its field default. defineColumns then emits only _text_message and a
	 * TEXT _mcontents_buf.
	 */
	public MessageContentTable() {
	}
	
	/**
	 * Sets the voice, music, photo, video and thumb-size flags to the given value. Every other
	 * flag keeps its field default, including second thumbs, which stay on.
	 */
	public MessageContentTable(boolean enabled) {
		setVoiceEnabled(enabled);
		setMusicEnabled(enabled);
		setPhotoEnabled(enabled);
		setVideoEnabled(enabled);
		setThumbSizeEnabled(enabled);
	}
	
	@Override
	public String getTableName() {
		return "_msg_content";
	}

	@Override
	public int getVersion() {
		// Example: PersonalMessagesTable passes its own oldVersion into getUpgradeColumns, so
		// those thresholds are compared against that caller's version.
		return 1;
	}

	@Override
	public void defineColumns(List<String> columns) {
		// The append order is fixed: title, text, voice, music, photo, video, stationery, reply,
		// contact, file, extra type, then the contents buffer.
		if(isTitleEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_message_title", ColumnType.TEXT));
		}
		columns.add(SqlColumnBuilder.buildColumn("_text_message", ColumnType.TEXT));
		if(isVoiceEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_voice_url", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_voice_duration", ColumnType.TEXT));
		}
		if(isMusicEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_music_count", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_music_name", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_music_size", ColumnType.TEXT));
		}
		// Photo columns nest two flags. With both on, the group is 7 columns: count, two urls and
		// four sizes. With sizes on but second thumb off, it is 4: count, _thumb_1_url, _thumb_1_w
		// and _thumb_1_h. With both off, it is 2.
		if(isPhotoEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_photo_count", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_thumb_1_url",ColumnType.TEXT));
			if(isSecondThumbEnabled()) {
				columns.add(SqlColumnBuilder.buildColumn("_thumb_2_url",ColumnType.TEXT));
			}
			if(isThumbSizeEnabled()) {
				columns.add(SqlColumnBuilder.buildColumn("_thumb_1_w",ColumnType.INTEGER));
				columns.add(SqlColumnBuilder.buildColumn("_thumb_1_h",ColumnType.INTEGER));
				if(isSecondThumbEnabled()) {
					columns.add(SqlColumnBuilder.buildColumn("_thumb_2_w",ColumnType.INTEGER));
					columns.add(SqlColumnBuilder.buildColumn("_thumb_2_h",ColumnType.INTEGER));
				}
			}
		}
		// Video follows the photo layout with _video_ prefixes, so the same flag combinations give
		// the same column counts.
		if(isVideoEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_video_count", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_video_thumb_1_url",ColumnType.TEXT));
			if(isSecondThumbEnabled()) {
				columns.add(SqlColumnBuilder.buildColumn("_video_thumb_2_url",ColumnType.TEXT));
			}
			if(isThumbSizeEnabled()) {
				columns.add(SqlColumnBuilder.buildColumn("_video_thumb_1_w",ColumnType.INTEGER));
				columns.add(SqlColumnBuilder.buildColumn("_video_thumb_1_h",ColumnType.INTEGER));
				if(isSecondThumbEnabled()) {
					columns.add(SqlColumnBuilder.buildColumn("_video_thumb_2_w",ColumnType.INTEGER));
					columns.add(SqlColumnBuilder.buildColumn("_video_thumb_2_h",ColumnType.INTEGER));
				}
			}
		}
		if(isStationeryEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_stationery_name",ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_stationery_font_size",ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_stationery_text_color",ColumnType.TEXT));
		}
		if(isReplyEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_replied_user_id",ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_replied_user_name",ColumnType.TEXT));
		}
		if(isContactEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_contact_count",ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_contact_brief_info",ColumnType.TEXT));
		}
		if(isFileEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_file_count",ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_file_name", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_file_size",ColumnType.TEXT));
		}
		if(isExtraContentTypeEnabled()) {
			columns.add(SqlColumnBuilder.buildColumn("_extra_mcontent_type",ColumnType.TEXT));
		}
		// The column name is the same either way. It is declared BLOB only after
		// setBlobContents(true).
		if(isBlobContents()) {
			columns.add(SqlColumnBuilder.buildColumn("_mcontents_buf", ColumnType.BLOB));
		} else {
			columns.add(SqlColumnBuilder.buildColumn("_mcontents_buf", ColumnType.TEXT));
		}
	}
	
	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> columns = new ArrayList<String>();
		// Thumb 3 columns are added only when oldVersion is below 26 and second thumbs are on.
		// With setSecondThumbEnabled(false), the list stays empty for any oldVersion.
		if(oldVersion < 26) {
			if(isSecondThumbEnabled()) {
				columns.add(SqlColumnBuilder.buildColumn("_thumb_3_url",ColumnType.TEXT));
				columns.add(SqlColumnBuilder.buildColumn("_thumb_3_w",ColumnType.INTEGER));
				columns.add(SqlColumnBuilder.buildColumn("_thumb_3_h",ColumnType.INTEGER));
			}
		}
		return columns;
	}

	private boolean isBlobContents() {
		return blobContents;
	}

	/**
	 * Each setter returns this, so flags can be chained before defineColumns, as
	 * PersonalMessagesTable does.
	 */
	public MessageContentTable setBlobContents(boolean blobContents) {
		this.blobContents = blobContents;
		return this;
	}

	private boolean isTitleEnabled() {
		return titleEnabled;
	}

	public MessageContentTable setTitleEnabled(boolean titleEnabled) {
		this.titleEnabled = titleEnabled;
		return this;
	}

	private boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public MessageContentTable setVoiceEnabled(boolean voiceEnabled) {
		this.voiceEnabled = voiceEnabled;
		return this;
	}

	private boolean isMusicEnabled() {
		return musicEnabled;
	}

	public MessageContentTable setMusicEnabled(boolean musicEnabled) {
		this.musicEnabled = musicEnabled;
		return this;
	}

	private boolean isContactEnabled() {
		return contactEnabled;
	}

	private boolean isPhotoEnabled() {
		return photoEnabled;
	}

	public MessageContentTable setPhotoEnabled(boolean photoEnabled) {
		this.photoEnabled = photoEnabled;
		return this;
	}

	private boolean isVideoEnabled() {
		return videoEnabled;
	}

	public MessageContentTable setVideoEnabled(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
		return this;
	}

	/**
	 * Only the second-thumb, thumb-size and extra-type getters are public; the other flag getters
	 * are private to this class.
	 */
	public boolean isSecondThumbEnabled() {
		return secondThumbEnabled;
	}
	
	public MessageContentTable setSecondThumbEnabled(boolean secondThumbEnabled) {
		this.secondThumbEnabled = secondThumbEnabled;
		return this;
	}

	private boolean isReplyEnabled() {
		return replyEnabled;
	}

	public MessageContentTable setReplyEnabled(boolean replyEnabled) {
		this.replyEnabled = replyEnabled;
		return this;
	}

	private boolean isFileEnabled() {
		return fileEnabled;
	}

	private boolean isStationeryEnabled() {
		return stationeryEnabled;
	}

	public MessageContentTable setStationeryEnabled(boolean stationeryEnabled) {
		this.stationeryEnabled = stationeryEnabled;
		return this;
	}

	public boolean isThumbSizeEnabled() {
		return thumbSizeEnabled;
	}

	public MessageContentTable setThumbSizeEnabled(boolean thumbSizeEnabled) {
		this.thumbSizeEnabled = thumbSizeEnabled;
		return this;
	}

	public MessageContentTable setExtraContentTypeEnabled(boolean extraContentTypeEnabled) {
		this.extraContentTypeEnabled = extraContentTypeEnabled;
		return this;
	}

	public boolean isExtraContentTypeEnabled() {
		return extraContentTypeEnabled;
	}
}
