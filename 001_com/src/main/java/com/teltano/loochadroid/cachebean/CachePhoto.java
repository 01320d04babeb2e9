package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;

import java.util.List;

/**
 * A photo of a user's photo wall (message type 1603), kept in _space_photo with the url of the
 * full picture beside its thumbnail.
 */
public class CachePhoto extends CacheSendSMsg<SpaceMessage, CachePhoto.PhotoContent> {

	private static final long serialVersionUID = 1L;

	public CachePhoto() {
		super();
	}

	public CachePhoto(boolean isForHome) {
		super(isForHome);
	}

	public static boolean isCommonType(int spaceType, int messageType) {
		return messageType == 1603;
	}

	@Override
	public boolean isSpecialSubject() {
		return false;
	}

	@Override
	public PhotoContent newMessageContent() {
		return new PhotoContent();
	}

	public static class PhotoContent extends MessageContent {
		private static final long serialVersionUID = 1L;
		public String photo_url;

		public PhotoContent() {
			super(false);
			setPhotoFilterOn(true);
			setKeepDoubleThumb(false);
		}

		@Override
		protected void parserPhoto(SyncFile sync_file) {
			if (getPhoto_count() == 0) {
				photo_url = sync_file.uri;
			}
			super.parserPhoto(sync_file);
		}

		@Override
		public ContentValues fillContentValues(ContentValues cv, List<MContent> contentList) {
			cv = super.fillContentValues(cv, contentList);
			putContentValuesNotNull(cv, "_photo_url", photo_url);
			return cv;
		}

		@Override
		public void fromCursor(Cursor cursor) {
			super.fromCursor(cursor);
			int index;
			if (cursor != null && (index = cursor.getColumnIndex("_photo_url")) != -1) {
				photo_url = cursor.getString(index);
			}
		}
	}
}
