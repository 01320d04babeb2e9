/*
 * Caches a space message whose content describes a test item. The nested content class takes its
 * test id, images and links from server MContent in unresolvedMContent, writes them after the base
 * columns in fillContentValues and reads them back in fromCursor, so the five column names must
 * match in both methods.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.TestContent;

import java.util.List;

public class CacheFunnyTest extends CacheSpaceBase<SpaceMessage, CacheFunnyTest.FunnyTestContent> {

	private static final long serialVersionUID = 8729783577043331824L;

	public CacheFunnyTest() {
		// Both arguments go to CacheSpaceBase unchanged; 7 is also the type that isCommonType
		// accepts.
		super(7, 3001);
	}

	/**
	 * Only the type decides and subType is ignored, so (7, anything) gives true and (8, 3001)
	 * gives false.
	 */
	public static boolean isCommonType(int type, int subType){
		return 7 == type;
	}

	@Override
	public FunnyTestContent newMessageContent() {
		return new FunnyTestContent();
	}


	@Override
	public boolean isSpecialSubject() {
		return true;
	}

	@Override
	protected boolean isPublisherOn() {
		return false;
	}

	public static class FunnyTestContent extends MessageContent {

		private static final long serialVersionUID = 4240446706950208784L;

		public String testId;
		public String logo;
		public String cover;
		public String testUrl;
		public String shortUrl;


		public FunnyTestContent() {
			super(false);
			setNeedThumbSizeInfo(false);
			setKeepDoubleThumb(false);
			setTitleFilterOn(true);
		}

		@Override
		public ContentValues fillContentValues(ContentValues values, List<MContent> contents) {
			// Base columns are filled first, and the test columns are added to the ContentValues
			// that super returns.
			values = super.fillContentValues(values, contents);
			putContentValuesNotNull(values, "_test_id", testId);
			putContentValuesNotNull(values, "_logo", logo);
			putContentValuesNotNull(values, "_cover", cover);
			putContentValuesNotNull(values, "_test_url", testUrl);
			putContentValuesNotNull(values, "_short_url", shortUrl);
			return values;
		}

		@Override
		protected void unresolvedMContent(int type, MContent mContent) {
			// Only MContent type 33 is handled; any other type leaves this content unchanged.
			if (type == 33) {
				testId = mContent.getItem();
				TestContent testContent = (TestContent) mContent.getBase();
				// Each field is copied only when the server value is non-null, so a missing value
				// keeps whatever was set before.
				if(testContent!=null) {
					if (testContent.title != null) {
						message_title = testContent.title;
					}
					if (testContent.cover != null) {
						cover = testContent.cover;
					}
					if (testContent.logo != null) {
						logo = testContent.logo;
					}
					if (testContent.url != null) {
						testUrl = testContent.url;
					}
					if (testContent.short_url != null) {
						shortUrl = testContent.short_url;
					}
				}
			}
		}

		@Override
		public void fromCursor(Cursor cursor) {
			// A null cursor changes nothing. A column absent from the query has index -1, and its
			// field keeps its current value.
			if (cursor != null) {
				super.fromCursor(cursor);

				int test_id_index = cursor.getColumnIndex("_test_id");
				if (test_id_index != -1) {
					testId = cursor.getString(test_id_index);
				}

				int logo_index = cursor.getColumnIndex("_logo");
				if(logo_index!=-1){
					logo = cursor.getString(logo_index);
				}

				int cover_index = cursor.getColumnIndex("_cover");
				if(cover_index!=-1){
					cover = cursor.getString(cover_index);
				}

				int test_url_index = cursor.getColumnIndex("_test_url");
				if(test_url_index!=-1){
					testUrl = cursor.getString(test_url_index);
				}

				int short_url_index = cursor.getColumnIndex("_short_url");
				if(short_url_index!=-1){
					shortUrl = cursor.getString(short_url_index);
				}
			}

		}
	}

}
