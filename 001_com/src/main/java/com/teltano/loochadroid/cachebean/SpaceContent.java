/*
 * Builds the cache record for a say post on top of MessageContent. Parsing a list of MContent
 * fills the first two photo and video thumbnails, the large image, micro video, web link and the
 * raw text, while thumb_sequence records the order in which slots were filled. When a PkContent is
 * attached, each item is offered to it first, and only the items it declines reach the normal
 * parse. fillContentValues and fromCursor write and read this class's columns after the parent's,
 * with the PK content stored as a UTF-8 JSON blob. getBrowseContents and getContentList turn the
 * stored state into display lists that mix text and file objects.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 说说内容接收类
 */
public class SpaceContent extends MessageContent {

	private static final long serialVersionUID = 3119008636119242517L;

	public String original_text;
	private Integer large_width;
	private Integer large_height;
	public String large_image;
	public String micro_video;
	public String web_link;

	/**
	 * Turns on MessageContent's extra-type and stationery-filter settings before any parsing
	 * happens.
	 */
	public SpaceContent() {
		super(true);
		setHasExtraType(true);
		setStationeryFilterOn(true);
	}

	/**
	 * Splits the raw original_text at each CommonTextUtils.NBSP marker and places one file after
	 * each text piece, in list order. Files left over once the markers run out come next, and the
	 * text after the last marker comes last. Example: text a NBSP b with files F1 and F2 gives [a,
	 * F1, F2, b]; text a NBSP b NBSP c with only F1 gives [a, F1, b, c]. Returns an empty list
	 * when there is no MContent, even if text exists.
	 */
	public List<Object> getBrowseContents() {
		List<Object> result = new ArrayList<>();
		if (mMContents != null && mMContents.contentList != null && !mMContents.contentList.isEmpty()) {
			List<SyncFile> temp = mMContents.getSyncFilesByType(3, 4, 5, 6);// 文件
			// A type 34 item's message is used as the thumbnail address of a SyncFile of type 3,
			// given a fixed 320 by 240 thumbnail size and placed after the other files.
			MContent simplePicture = mMContents.getMContentByType(34);
			if (simplePicture != null) {
				SyncFile syncFile = new SyncFile();
				syncFile.type = String.valueOf(3);
				syncFile.sub_uri = simplePicture.getMessage();
				FileMetaData data = new FileMetaData();
				data.thumbnailWidth = 320;
				data.thumbnailHeight = 240;
				syncFile.meta_data = JsonUtil.getJsonString(data);
				temp.add(syncFile);
			}
			String browseContent = CommonTextUtils.removeMentions(original_text);
			int length = 0;
			if (!TextUtils.isEmpty(browseContent)) {
				length = browseContent.length();
			}
			int start = 0;
			int position = 0;
			if (!TextUtils.isEmpty(browseContent)) {
				while (true) {
					int index = browseContent.indexOf(CommonTextUtils.NBSP, start);
					if (index == -1) {
						break;
					}
					result.add(browseContent.substring(start, index).trim());
					// start never passes length; when the marker is the last character, start
					// equals length and no tail piece is added below.
					start = Math.min(length, index + 1);
					if (position < temp.size()) {
						result.add(temp.get(position));
						position++;
					}
				}
			}
			while (position < temp.size()) {
				result.add(temp.get(position));
				position++;
			}
			if (!TextUtils.isEmpty(browseContent) && start < length) {
				result.add(browseContent.substring(start, length).trim());
			}
		}
		return result;
	}

	/**
	 * Adds this class's columns to the parent's values. thumb_sequence is stored so that
	 * getThumbSequence keeps slot order after a reload, and pkContent is written as UTF-8 JSON
	 * only when one is attached.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues contentValues, List<MContent> mContentList) {
		ContentValues values = super.fillContentValues(contentValues, mContentList);
		putContentValuesNotNull(values, "_large_image", large_image);
		putContentValuesNotNull(values, "_large_width", large_width);
		putContentValuesNotNull(values, "_large_height", large_height);
		putContentValuesNotNull(values, "_web_link", web_link);
		putContentValuesNotNull(values, "_micro_video", micro_video);
		putContentValuesNotNull(values, "_original_text", original_text);
		putContentValuesNotNull(values, "_thumb_sequence", thumb_sequence);
		if (pkContent != null) {
			putContentValuesNotNull(values, "_pk_content_buf", JsonUtil.getJsonByte(pkContent, "UTF-8"));
		}
		return values;
	}

	/**
	 * Lists the raw text first, then each item: type 7 files are wrapped as CacheFile with their
	 * local_uri, type 0 items are left out, and any other type is added as the MContent itself.
	 * Type 7 items must carry a SyncFile as their base, or the cast fails.
	 */
	@Override
	public List<Object> getContentList() {
		List<Object> textList = new ArrayList<>();
		if (!TextUtils.isEmpty(original_text)) {
			textList.add(original_text);
		}
		if (mMContents != null && mMContents.contentList != null) {
			for (MContent mContent : mMContents.contentList) {
				int type = ConvertUtil.stringToInt(mContent.getType());
				if (type == 7) {
					SyncFile syncFile = (SyncFile) mContent.getBase();
					CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
					textList.add(cacheFile);
				} else if (type != 0) {
					textList.add(mContent);
				}
			}
		}
		return textList;
	}

	/**
	 * An empty championId changes nothing. Otherwise an existing PkContent is reset in place
	 * rather than replaced, and items parsed afterwards are offered to it first.
	 */
	public void initPkContent(String championId) {
		if (!TextUtils.isEmpty(championId)) {
			if (pkContent == null) {
				pkContent = new PkContent(championId);
			} else {
				pkContent.resetContent(championId);
			}
		}
	}

	/**
	 * A null list returns false without touching state. thumb_sequence is cleared first because
	 * addThumbSequence only appends; without this, a second parse would repeat entries such as
	 * photo1,photo1,.
	 */
	@Override
	public boolean parserElement(List<MContent> list) {
		if (list == null) {
			return false;
		}
		thumb_sequence = null;
		return super.parserElement(list);
	}

	/**
	 * When non-null, parserMContent hands each item to this object before the normal parse.
	 */
	public PkContent pkContent;

	/**
	 * Collects the part of a PK post whose owner differs from championId, and keeps only the first
	 * photo's thumbnail, large image and thumbnail size.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PkContent extends MessageContent {

		private static final long serialVersionUID = 4691895892909981051L;
		public String championId;
		public String large_image;

		public PkContent() {
			super(true);
			setKeepDoubleThumb(false);
		}

		public PkContent(String championId) {
			this();
			resetContent(championId);
		}

		/**
		 * Sets the champion and zeroes the counter of each media kind whose filter is on, so the
		 * next photo parsed is treated as the first again.
		 */
		public void resetContent(String championId) {
			this.championId = championId;
			if (isMusicFilterOn()) {
				setMusic_count(0);
			}
			if (isPhotoFilterOn()) {
				setPhoto_count(0);
			}
			if (isVideoFilterOn()) {
				setVideo_count(0);
			}
			if (isFileFilterOn()) {
				setFile_count(0);
			}
		}

		public String getThumb() {
			return TextUtils.isEmpty(thumb_1_url) ? video_thumb_1_url : thumb_1_url;
		}

		/**
		 * 解析不属于 championId 的内容
		 * @param item
		 * @return 已解析时为 true
		 */
		public boolean parserMContent(MContent item) {
			// championId must be non-null here, since equals is called on it. Type 0 items are
			// compared by getItem and type 7 files by the SyncFile's user_id; a match, a type 7
			// item without a SyncFile, or any other type returns false and is left to the caller.
			if (item == null) {
				return false;
			} else {
				int type = ConvertUtil.stringToInt(item.getType());
				switch (type) {
					case 0:
						if (!championId.equals(item.getItem())) {
							// Runs the two-argument parse inherited from MessageContent, which
							// PkContent does not override, with a null goods tag set.
							parserMContent(item, null);
							return true;
						}
						break;
					case 7:
						SyncFile syncFile = (SyncFile) item.getBase();
						if (syncFile != null && !championId.equals(syncFile.user_id)) {
							parserMContent(item, null);
							return true;
						}
						break;
				}
			}
			return false;
		}

		/**
		 * Only the first photo sets the thumbnail, the large image and the thumbnail size; later
		 * photos are only counted.
		 */
		@Override
		protected void parserPhoto(SyncFile syncFile) {
			if (getPhoto_count() == 0) {
				thumb_1_url = syncFile.sub_uri;
				large_image = syncFile.uri;
				if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(syncFile.meta_data)) {
					FileMetaData metadata = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
					if (metadata != null) {
						setThumb_1_w(metadata.thumbnailWidth);
						setThumb_1_h(metadata.thumbnailHeight);
					}
				}
			}
			setPhoto_count(getPhoto_count() + 1);
		}
	}

	/** -----------------文件处理----------------- **/

	@Override
	protected void parserPhoto(SyncFile syncFile) {
		// The first photo fills slot 1, the large image, and both thumbnail and source sizes. The
		// second fills slot 2 with thumbnail size only, and from the third on only the count
		// grows. Each filled slot is appended to thumb_sequence, so mixed media keep their arrival
		// order; for example, a video then a photo gives video1,photo1,.
		if (getPhoto_count() == 0) {
			thumb_1_url = syncFile.sub_uri;
			large_image = syncFile.uri;
			if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(syncFile.meta_data)) {
				FileMetaData metadata = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
				if (metadata != null) {
					setThumb_1_w(metadata.thumbnailWidth);
					setThumb_1_h(metadata.thumbnailHeight);
					setLarge_width(metadata.srcWidth);
					setLarge_height(metadata.srcHeight);
				}
			}
			addThumbSequence("photo1");
		} else if (getPhoto_count() == 1) {
			thumb_2_url = syncFile.sub_uri;
			if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(syncFile.meta_data)) {
				FileMetaData metadata = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
				if (metadata != null) {
					setThumb_2_w(metadata.thumbnailWidth);
					setThumb_2_h(metadata.thumbnailHeight);
				}
			}
			addThumbSequence("photo2");
		}
		setPhoto_count(getPhoto_count() + 1);
	}

	/**
	 * 视频文件操作
	 *
	 * @param syncFile
	 */
	@Override
	protected void parserVideo(SyncFile syncFile) {
		// Same slot scheme as photos: the first video sets video_thumb_1 and micro_video, the
		// second sets only video_thumb_2, and later videos are only counted.
		if (getVideo_count() == 0) {
			video_thumb_1_url = syncFile.sub_uri;
			micro_video = syncFile.uri;
			if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(syncFile.meta_data)) {
				FileMetaData metadata = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
				if (metadata != null) {
					setVideo_thumb_1_w(metadata.thumbnailWidth);
					setVideo_thumb_1_h(metadata.thumbnailHeight);
				}
			}
			addThumbSequence("video1");
		} else if (getVideo_count() == 1) {
			video_thumb_2_url = syncFile.sub_uri;
			if (isNeedThumbSizeInfo() && !TextUtils.isEmpty(syncFile.meta_data)) {
				FileMetaData metadata = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
				if (metadata != null) {
					setVideo_thumb_2_w(metadata.thumbnailWidth);
					setVideo_thumb_2_h(metadata.thumbnailHeight);
				}
			}
			addThumbSequence("video2");
		}
		setVideo_count(getVideo_count() + 1);
	}

	@Override
	protected void parserTextShow(MContent mContent) {
		super.parserTextShow(mContent);
		// Marks the post with extra type 28 after the parent's handling.
		setExtra_mcontent_type(28);
	}

	@Override
	protected void parserMContent(MContent item, Set<GoodsItem> goodsTags) {
		// Items that the PkContent claims never reach the parent parse.
		if (pkContent == null || !pkContent.parserMContent(item)) {
			super.parserMContent(item, goodsTags);
		}
	}

	@Override
	protected void useGoodsItems(Set<GoodsItem> goodsTags) {
		// original_text keeps the raw message with its NBSP markers for getBrowseContents. The
		// shown text has goods tags expanded through NetIconLoader, the markers removed, and
		// surrounding space trimmed.
		original_text = text_message;
		if (text_message != null) {
			setTextMessage(NetIconLoader.expandGoodsTags(text_message, goodsTags).replace(CommonTextUtils.NBSP, "").trim());
		}
	}

	@Override
	protected void unresolvedMContent(int type, MContent item) {
		// Handles item types the parent does not resolve: 53 supplies the web link, and 14, 61, 34
		// and 63 set the extra type. A type 34 picture takes photo slot 1 and the large image only
		// when no photo has been counted yet, and then sets the count to 1.
		if (type == 53) {
			web_link = item.getMessage();
		} else if (type == 14) {
			setExtra_mcontent_type(14);
		} else if (type == 61) {
			setExtra_mcontent_type(61);
		} else if (type == 34) {
			if (this.getPhoto_count() == 0) {
				large_image = item.getMessage();
				thumb_1_url = item.getMessage();
				setPhoto_count(1);
				addThumbSequence("photo1");
			}
			setExtra_mcontent_type(34);
		} else if (type == 63) {
			setExtra_mcontent_type(63);
		}
	}

	/**
	 * 游标转换
	 * @param cursor
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		// cursor must be non-null: after the parent call, getColumnIndex is called on it directly.
		super.fromCursor(cursor);

		int large_imageColumnIndex = cursor.getColumnIndex("_large_image");
		if (large_imageColumnIndex != -1) {
			large_image = cursor.getString(large_imageColumnIndex);
		}
		int large_widthColumnIndex = cursor.getColumnIndex("_large_width");
		if (large_widthColumnIndex != -1) {
			setLarge_width(cursor.getInt(large_widthColumnIndex));
		}

		int large_heightColumnIndex = cursor.getColumnIndex("_large_height");
		if (large_heightColumnIndex != -1) {
			setLarge_height(cursor.getInt(large_heightColumnIndex));
		}

		int web_linkColumnIndex = cursor.getColumnIndex("_web_link");
		if (web_linkColumnIndex != -1) {
			web_link = cursor.getString(web_linkColumnIndex);
		}

		int micro_videoColumnIndex = cursor.getColumnIndex("_micro_video");
		if (micro_videoColumnIndex != -1) {
			micro_video = cursor.getString(micro_videoColumnIndex);
		}

		int original_textColumnIndex = cursor.getColumnIndex("_original_text");
		if (original_textColumnIndex != -1) {
			original_text = cursor.getString(original_textColumnIndex);
		}

		int thumb_sequenceColumnIndex = cursor.getColumnIndex("_thumb_sequence");
		if (thumb_sequenceColumnIndex != -1) {
			thumb_sequence = cursor.getString(thumb_sequenceColumnIndex);
		}

		// A blob that fails to decode is logged, and pkContent keeps its previous value.
		byte[] pk_content_buf = CursorUtils.getBlob(cursor, "_pk_content_buf", null);
		if (pk_content_buf != null) {
			try {
				pkContent = JsonUtil.getByteObject(pk_content_buf, PkContent.class, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers the photo thumbnail and falls back to the first video thumbnail when the photo
	 * thumbnail is empty.
	 */
	public String getThumb() {
		return TextUtils.isEmpty(thumb_1_url) ? video_thumb_1_url : thumb_1_url;
	}

	public int getLarge_width() {
		return ConvertUtil.returnInt(large_width);
	}

	public void setLarge_width(int large_width) {
		this.large_width = large_width;
	}

	public int getLarge_height() {
		return ConvertUtil.returnInt(large_height);
	}

	public void setLarge_height(int large_height) {
		this.large_height = large_height;
	}

	/**
	 * Falls back to the thumbnail width when the large width is zero or negative; for example, a
	 * large width of 0 with a thumbnail width of 320 gives 320.
	 */
	public int getSrcWidth() {
		int result = getLarge_width();
		return result <= 0 ? getThumb_1_w() : result;
	}

	public int getSrcHeight() {
		int result = getLarge_height();
		return result <= 0 ? getThumb_1_h() : result;
	}

	/**
	 * Comma-terminated list of filled slots, such as photo1,video1,; null or empty means no order
	 * was recorded.
	 */
	private String thumb_sequence;

	public void addThumbSequence(String addThumb) {
		if (thumb_sequence == null) {
			thumb_sequence = "";
		}
		thumb_sequence = thumb_sequence + addThumb + ",";
	}

	/**
	 * With a recorded sequence, split drops the trailing empty piece, so photo1,video1, yields two
	 * names. Otherwise a fixed two-entry array is filled with photos first, then videos: 1 photo
	 * and 3 videos give [photo1, video1], and no media at all gives [null, null].
	 */
	public String[] getThumbSequence() {
		String[] result;
		if (thumb_sequence != null && !thumb_sequence.isEmpty()) {
			result = thumb_sequence.split(",");
		} else {
			result = new String[2];
			int position = 0;
			for (int index = 0; index < getPhoto_count(); index++) {
				if (2 > position) {
					result[position] = "photo" + (index + 1);
					position++;
				} else {
					break;
				}
			}
			if (2 > position) {
				for (int index = 0; index < getVideo_count(); index++) {
					if (2 > position) {
						result[position] = "video" + (index + 1);
						position++;
					} else {
						break;
					}
				}
			}
		}
		return result;
	}
}
