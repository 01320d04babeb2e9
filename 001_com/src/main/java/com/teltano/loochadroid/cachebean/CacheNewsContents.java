/*
 * Caches a news item: it merges a server NewsContents into its fields, writes those fields as
 * database columns, and rebuilds itself from a query cursor. fillContentValues always runs
 * parserElement first, so the columns reflect the source merged over whatever the object already
 * held. The whole image list is stored as a UTF-8 JSON blob, while the first image's url and size
 * and the image count get columns of their own. The nested realtime and classify holders read and
 * write their own parts through the same values and cursor.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheNewsContents implements CacheElement<NewsContents> {
	/**
	 * Boxed, so these stay null until a setter runs; parserElement and fromCursor call the setters
	 * only when the source field or the column exists.
	 */
	private Integer messageType;
	private Integer imageCount;
	private Integer image_h;
	private Integer image_w;
	private static final long serialVersionUID = 9004403661662628487L;
	public String id;
	public String title;
	public String content;
	/**
	 * Holds the full image list, which is written whole into the _images_buf column and parsed
	 * back from it.
	 */
	public NewsImageContent images = new NewsImageContent();
	public String image_url;
	public String time;
	public CacheRealtimeInfo realtimeInfo = new CacheRealtimeInfo();
	public CacheSmallClassify cacheSmallClassify = new CacheSmallClassify();

	/**
	 * Wraps the image list so it can be turned into JSON bytes and back as one object.
	 */
	public static class NewsImageContent implements Serializable {
		private static final long serialVersionUID = 2275583150711444483L;
		public List<NewsImage> allimg;

		public void setAllimg(List<NewsImage> allimg) {
			this.allimg = allimg;
		}

		/**
		 * Treats a null list the same as an empty one, so callers need no separate null check.
		 */
		public boolean isEmpty() {
			if (null == allimg || allimg.isEmpty()) {
				return true;
			}
			return false;
		}
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, NewsContents source) {
		// A null values argument gets a fresh ContentValues, so callers may pass null and use the
		// returned object.
		if (values == null) {
			values = new ContentValues();
		}
		// Merges the source first; a null source leaves the fields unchanged, so the earlier
		// values are the ones written.
		parserElement(source);

		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_message_type", messageType);
		MessageContent.putContentValuesNotNull(values, "_title", title);
		MessageContent.putContentValuesNotNull(values, "_content", content);
		MessageContent.putContentValuesNotNull(values, "_image_url", image_url);
		MessageContent.putContentValuesNotNull(values, "_image_w", image_w);
		MessageContent.putContentValuesNotNull(values, "_image_h", image_h);
		MessageContent.putContentValuesNotNull(values, "_image_count", imageCount);
		// No _images_buf entry is added when the list is null or empty.
		if (images != null && !images.isEmpty()) {
			MessageContent.putContentValuesNotNull(values, "_images_buf", JsonUtil.getJsonByte(images, "UTF-8"));
		}
		MessageContent.putContentValuesNotNull(values, "_time", time);
		// Stamped with the wall-clock time of this call, not the news time.
		MessageContent.putContentValuesNotNull(values, "_LOCAL_TIME", System.currentTimeMillis());

		realtimeInfo.fillContentValues(values, null);
		// This _classify_id column is the one fromCursor reads back with getLong.
		MessageContent.putContentValuesNotNull(values, "_classify_id", cacheSmallClassify.id);
		MessageContent.putContentValuesNotNull(values, "_type", cacheSmallClassify.type);
		MessageContent.putContentValuesNotNull(values, "_name", cacheSmallClassify.name);
		MessageContent.putContentValuesNotNull(values, "_template", cacheSmallClassify.template);
		MessageContent.putContentValuesNotNull(values, "_subscribe", cacheSmallClassify.subcribe);

		return values;
	}

	@Override
	public boolean parserElement(NewsContents source) {
		boolean isSuccess = false;
		if (source != null) {
			if (source.getId() != null) {
				id = source.getId();
			}
			if (source.cid != null) {
				// 转换一下类型
				setMessageType(ConvertUtil.stringToInt(source.cid));
			}
			if (source.title != null) {
				title = source.title;
			}
			if (source.content != null) {
				content = source.content;
			}
			if (source.addtime != null)
				time = source.addtime;

			if (source.realtimeInfo != null) {
				realtimeInfo.parserElement(source.realtimeInfo);
			}

			// The first image supplies image_url, width and height; for example, three images give
			// imageCount 3 and the url and size of index 0. A null or empty list leaves all four
			// image fields unchanged.
			if (source.allimg != null && !source.allimg.isEmpty()) {
				List<NewsImage> newsImages = source.allimg;
				images.setAllimg(newsImages);
				setImageCount(newsImages.size());
				if (!newsImages.isEmpty()) {
					NewsImage news = newsImages.get(0);
					image_url = news.img;
					setImage_w(ConvertUtil.stringToInt(news.img_w));
					setImage_h(ConvertUtil.stringToInt(news.img_h));
				}

			}
			if (source.smallClassify != null) {
				cacheSmallClassify.parserElement(source.smallClassify);
			}
			isSuccess = true;
		}

		return isSuccess;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// Each column is read only if the cursor has it, since getColumnIndex returns -1 for a
		// missing column; an absent column leaves its field unchanged.
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				id = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_message_type");
			if (columnIndex != -1) {
				setMessageType(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_title");
			if (columnIndex != -1) {
				title = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_content");
			if (columnIndex != -1) {
				content = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_image_url");
			if (columnIndex != -1) {
				image_url = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_image_w");
			if (columnIndex != -1) {
				setImage_w(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_image_h");
			if (columnIndex != -1) {
				setImage_h(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_image_count");
			if (columnIndex != -1) {
				setImageCount(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1) {
				time = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_images_buf");
			if (columnIndex != -1) {
				// A blob that fails to parse, or parses to null, keeps the current images instead
				// of aborting the rest of the read.
				try {
					NewsImageContent newsObj = JsonUtil.getByteObject(cursor.getBlob(columnIndex), NewsImageContent.class, "UTF-8");
					if (newsObj != null) {
						images = newsObj;
					}
				} catch (Exception e) {
				}
			}
			realtimeInfo.fromCursor(cursor);
			// fromCursorPre runs before the _classify_id read, so that column then sets the
			// classify id as a long.
			cacheSmallClassify.fromCursorPre(cursor);
			columnIndex = cursor.getColumnIndex("_classify_id");
			if (columnIndex != -1) {
				cacheSmallClassify.id = cursor.getLong(columnIndex);
			}

		}
	}

	public int getMessageType() {
		return ConvertUtil.returnInt(this.messageType);
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setImage_w(int image_w) {
		this.image_w = image_w;
	}

	public void setImage_h(int image_h) {
		this.image_h = image_h;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	/**
	 * Builds display items in the order title, each image, content, skipping an empty title or
	 * content; for example, title "A", two images and empty content give ["A", img0, img1].
	 */
	public List<Object> getBrowseContents() {
		List<Object> browseContents = new ArrayList<Object>();
		if (!TextUtils.isEmpty(title)) {
			browseContents.add(title);
		}
		if (!this.images.isEmpty()) {
			browseContents.addAll(this.images.allimg);
		}
		if (!TextUtils.isEmpty(content)) {
			browseContents.add(content);
		}
		return browseContents;
	}
}
