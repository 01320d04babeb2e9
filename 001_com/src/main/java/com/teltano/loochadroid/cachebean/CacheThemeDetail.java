/*
 * Caches a theme's full message. On top of the superclass data it keeps tags, an anonymous flag,
 * reward counts and an ExtraInfo holding author and vote details. Tags are stored comma-joined,
 * while ExtraInfo and RewardCount are written as UTF-8 JSON blobs and decoded again in fromCursor.
 * ThemeContent, the content type made by newMessageContent, tracks a separate large image, decides
 * which photos fill the two thumbnail slots, and splits the text into an ordered list of text
 * parts and files for browsing.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RewardCount;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TopicVote;
import com.teltano.loochadroid.model.server.campus.ThemeMessage;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CacheThemeDetail extends
		CacheSendSMsg<ThemeMessage, CacheThemeDetail.ThemeContent> {

	private static final long serialVersionUID = -1179079557487374855L;
	/**
	 * Derived, not parsed: set after parsing or reading, true when the publisher id is the string
	 * "0".
	 */
	public boolean anonymous = false;
	public long tagId;
	private List<String> tags;
	public Integer template;
	public RewardCount rewardCount;

	/**
	 * Created lazily by getExtraInfo, so callers of the getter never see null. The field itself
	 * stays null until then, or until a blob is decoded.
	 */
	private CacheThemeDetail.ExtraInfo extraInfo;

	public CacheThemeDetail() {
		super();
	}

	public CacheThemeDetail(boolean newContent) {
		super(newContent);
	}

	@Override
	public ThemeContent newMessageContent() {
		return new ThemeContent();
	}

	@Override
	public boolean isSpecialSubject() {
		return true;
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, ThemeMessage t) {
		values = super.fillContentValues(values, t);
		if (tags != null) {
			MessageContent.putContentValuesNotNull(values,
					"_tags", TextUtils.join(",", tags));
		}
		// Serialized as UTF-8 JSON bytes; fromCursor decodes _extra_info_buf and _reward_count
		// back with the same charset.
		if (extraInfo != null) {
			MessageContent.putContentValuesNotNull(values,
					"_extra_info_buf", JsonUtil.getJsonByte(extraInfo, "UTF-8"));
		}
		if (rewardCount != null) {
			MessageContent.putContentValuesNotNull(values,
					"_reward_count", JsonUtil.getJsonByte(rewardCount, "UTF-8"));
		}
		return values;
	}

	@Override
	public boolean parserElement(ThemeMessage t) {
		// Tags arrive as one comma-separated string and are kept as a fixed-size list from
		// Arrays.asList.
		if (t != null && t.getTag() != null) {
			String tag = t.getTag();
			String[] tagStrs = tag.split(",");
			setTags(Arrays.asList(tagStrs));
		}
		// Each ExtraInfo field is replaced only by a non-null server value; voteSupport is copied
		// every time.
		if (t.level != null) {
			getExtraInfo().level = t.level;
		}
		if (t.honoraryTitle != null) {
			getExtraInfo().honoraryTitle = t.honoraryTitle;
		}
		if (t.message_type != null) {
			getExtraInfo().messageType = t.message_type;
		}
		if (t.gender != null) {
			getExtraInfo().gender = t.gender;
		}
		if (t.birthday != null) {
			getExtraInfo().birthday = t.birthday;
		}
		if (t.constellation != null) {
			getExtraInfo().constellation = t.constellation;
		}
		if (t.school != null) {
			getExtraInfo().school = t.school;
		}
		getExtraInfo().voteSupport = t.voteSupport;
		if (t.voteList != null) {
			getExtraInfo().voteList = t.voteList;
		}
		if (t.hasVote != null) {
			getExtraInfo().hasVote = t.hasVote;
		}
		// The anonymous check runs after the superclass parse, so it sees whatever publisher that
		// parse leaves. The method returns true whatever the superclass reports.
		super.parserElement(t);
		if (getPublisher() != null) {
			anonymous = TextUtils.equals("0", getPublisher().publisher_id);
		}
		return true;
	}

	@Override
	public void fromCursor(Cursor c) {
		if (c != null) {
			super.fromCursor(c);
			int index = -1;
			index = c.getColumnIndex("_tags");
			if (index != -1) {
				String value = c.getString(index);
				if (value != null) {
					String[] valueArrays = value.split(",");
					List<String> values = Arrays.asList(valueArrays);
					setTags(values);
				}
			}
			// A blob that fails to decode is logged and skipped, leaving extraInfo as it was; the
			// reward count below is handled the same way.
			byte[] extraInfoBuf = CursorUtils.getBlob(c, "_extra_info_buf", (byte[])null);
			if (extraInfoBuf != null) {
				try {
					extraInfo = JsonUtil.getByteObject(extraInfoBuf, CacheThemeDetail.ExtraInfo.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			byte[] rewardCountBuf = CursorUtils.getBlob(c, "_reward_count",(byte[])null);
			if (rewardCountBuf != null) {
				try {
					rewardCount = JsonUtil.getByteObject(rewardCountBuf, RewardCount.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recomputed as in parserElement, so rows read from the database get the same flag.
			if (getPublisher() != null) {
				anonymous = TextUtils.equals("0", getPublisher().publisher_id);
			}
		}
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public CacheThemeDetail.ExtraInfo getExtraInfo() {
		if (extraInfo == null) {
			extraInfo = new CacheThemeDetail.ExtraInfo();
		}
		return extraInfo;
	}

	/**
	 * Copies only the message id, owner id and content from another space entry. Tags, extra info
	 * and reward counts are left unchanged.
	 */
	public void fromCacheSpace(CacheSpaceBase cacheSpace) {
		setMessage_id(cacheSpace.getMessage_id());
		setOwner_id(cacheSpace.getOwner_id());
		getCache_content().copyContent(cacheSpace.getCache_content());
	}

	public static class ExtraInfo implements Serializable {
		public String honoraryTitle;
		public String messageType;
		public String level;
		private static final long serialVersionUID = 1778290117597427364L;
		public String gender;
		public String birthday;
		public String constellation;
		public String school;
		public boolean voteSupport;
		public List<TopicVote> voteList;
		public String hasVote;
	}

	public static class ThemeContent extends MessageContent {

		private static final long serialVersionUID = 69705867441722329L;
		public String large_image;
		private Integer large_width;
		private Integer large_height;
		/**
		 * Item key of the first content entry whose type is 41. It is found in parserElement and
		 * matched in parserMContent and parserPhoto.
		 */
		@Deprecated
		private String largeImageItem;

		public ThemeContent() {
			super(true);
			setTitleFilterOn(true);
			setKeepDoubleThumb(false);
		}

		@Override
		public ContentValues fillContentValues(ContentValues values,
											   List<MContent> t) {
			values = super.fillContentValues(values, t);
			putContentValuesNotNull(values,
					"_large_image", large_image);
			putContentValuesNotNull(values,
					"_large_width", large_width);
			putContentValuesNotNull(values,
					"_large_height", large_height);
			return values;
		}

		@Override
		public boolean parserElement(List<MContent> t) {
			// The scan runs before the superclass parse, so largeImageItem is already set if that
			// parse calls parserMContent or parserPhoto. Only the first match is kept, and if none
			// matches an earlier value stays.
			if (t != null) {
				for (MContent e : t) {
					if (41 == ConvertUtil.stringToInt(e.getType())) {
						largeImageItem = e.getItem();
						break;
					}
				}
				return super.parserElement(t);
			}
			return false;
		}

		@Override
		protected void parserMContent(MContent t, Set<GoodsItem> mCoupons) {
			super.parserMContent(t, mCoupons);
			// For the matching entry, its base is cast to SyncFile and its full uri and source
			// size become the large image. Metadata that is empty or fails to parse leaves the
			// size unchanged.
			if (largeImageItem != null && largeImageItem.equals(t.getItem())) {
				SyncFile photo = (SyncFile) t.getBase();
				large_image = photo.uri;
				if (!TextUtils.isEmpty(photo.meta_data)) {
					FileMetaData metaData = JsonUtil.getObject(
							photo.meta_data, FileMetaData.class);
					if (metaData != null) {
						setLarge_width(metaData.srcWidth);
						setLarge_height(metaData.srcHeight);
					}
				}
			}
		}

		@Override
		protected void parserPhoto(SyncFile t) {
			// Photos are only handled while the photo filter is on. The first photo fills
			// thumbnail slot 1, the second fills slot 2, and later ones only raise the count.
			if (isPhotoFilterOn()) {
				if (getPhoto_count() == 0) {
					thumb_1_url = t.sub_uri;
					if (isNeedThumbSizeInfo()) {
						if (!TextUtils.isEmpty(t.meta_data)) {
							FileMetaData metaData = JsonUtil.getObject(
									t.meta_data, FileMetaData.class);
							if (metaData != null) {
								setThumb_1_w(metaData.thumbnailWidth);
								setThumb_1_h(metaData.thumbnailHeight);
								// With no large image yet, the first photo's full uri and source
								// size stand in for it. This only happens when thumbnail size info
								// is needed and the metadata parses.
								if (TextUtils.isEmpty(large_image)) {
									large_image = t.uri;
									setLarge_width(metaData.srcWidth);
									setLarge_height(metaData.srcHeight);
								}
							}
						}
					}
				} else if (getPhoto_count() == 1) {
					thumb_2_url = t.sub_uri;
					if (isNeedThumbSizeInfo()) {
						if (!TextUtils.isEmpty(t.meta_data)) {
							FileMetaData metaData = JsonUtil.getObject(
									t.meta_data, FileMetaData.class);
							if (metaData != null) {
								setThumb_2_w(metaData.thumbnailWidth);
								setThumb_2_h(metaData.thumbnailHeight);
							}
						}
					}
				}
				setPhoto_count(getPhoto_count() + 1);
				// the large image is not counted as a photo
				if (!TextUtils.isEmpty(largeImageItem)
						&& TextUtils.equals(t.uri, large_image)) {
					// Example: if large_image is "u1" and a photo with uri "u1" arrives at count
					// 0, the count goes to 1 and straight back to 0, so the next photo fills slot
					// 1 again. The clamp keeps the count at zero or above.
					int temp = getPhoto_count() - 1;
					setPhoto_count(temp < 0 ? 0 : temp);
				}
			}
		}

		@Override
		public void fromCursor(Cursor c) {
			super.fromCursor(c);
			int index = -1;
			index = c.getColumnIndex("_large_image");
			if (index != -1) {
				large_image = c.getString(index);
			}
			index = c.getColumnIndex("_large_width");
			if (index != -1) {
				setLarge_width(c.getInt(index));
			}
			index = c.getColumnIndex("_large_height");
			if (index != -1) {
				setLarge_height(c.getInt(index));
			}
		}

		/**
		 * Splits the text at each separator and places the next image after every text part;
		 * images left over come before the remaining text.
		 */
		public List<Object> getBrowseContents() {
			int fileIndex = 0;
			List<Object> contents = new ArrayList<Object>();
			if (mMContents != null && mMContents.contentList != null
					&& !mMContents.contentList.isEmpty()) {
				// Only the files this filter call returns for types 3, 4, 5 and 6 are placed. The
				// text has mentions removed before splitting, and empty text yields just the
				// files.
				List<SyncFile> syncFiles = mMContents.getSyncFilesByTypeFilterCover(3, 4, 5, 6);
				String clearTxt = CommonTextUtils.removeMentions(text_message);
				int textLength = 0;
				if (!TextUtils.isEmpty(clearTxt)) {
					textLength = clearTxt.length();
				}
				int startIndex = 0;
				if (!TextUtils.isEmpty(clearTxt)) {
					int indexBegin;
					while ((indexBegin = clearTxt.indexOf(
							CommonTextUtils.NBSP, startIndex)) != -1) {
						// Example, with | standing for the NBSP separator. Text A|B|C with one
						// file f gives A, f, B, then C after the leftover files, so the result is
						// [A, f, B, C]. Text A|B with three files gives [A, f1, f2, f3, B]. Parts
						// are trimmed and can be empty when separators are adjacent.
						contents.add(clearTxt.substring(startIndex, indexBegin)
								.trim());
						startIndex = Math.min(textLength, indexBegin + 1);
						if (fileIndex < syncFiles.size()) {
							contents.add(syncFiles.get(fileIndex));
							fileIndex++;
						}
					}
				}
				for (; fileIndex < syncFiles.size(); fileIndex++) {
					contents.add(syncFiles.get(fileIndex));
				}
				// A trailing separator leaves startIndex equal to textLength, so no final empty
				// part is added.
				if (!TextUtils.isEmpty(clearTxt) && startIndex < textLength) {
					contents.add(clearTxt.substring(startIndex, textLength)
							.trim());
				}
			}
			return contents;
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
		 * Falls back to the first thumbnail's width when no positive large width is known;
		 * getSrcHeight does the same for height.
		 */
		public int getSrcWidth() {
			int srcWidth = getLarge_width();
			return srcWidth <= 0 ? getThumb_1_w() : srcWidth;
		}

		public int getSrcHeight() {
			int srcHeight = getLarge_height();
			return srcHeight <= 0 ? getThumb_1_h() : srcHeight;
		}

	}

}
