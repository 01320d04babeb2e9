/*
 * Holds one live-stream gift as a cache row. parserElement copies a server LiveGift, and
 * fillContentValues runs that copy and writes the fields, with the gift image stored as PNG bytes.
 * fromCursor reads the fields back and decodes the image at a reduced size. canPayPrice then works
 * out what the gift costs the current user from the credit fields and the profile held by
 * CampusSettings.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.live.model.server.LiveGift;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CacheLiveGift implements CacheElement<LiveGift> {
	public String id;
	public String name;
	public String price;
	public Bitmap bitmap;
	public String fileUrl;
	public int frameDuration;
	public int credit;
	public int creditCost;

	public CacheLiveGift() {
		super();
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, LiveGift object) {
		if (values == null) {
			values = new ContentValues();
		}
		parserElement(object);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_price", price);
		MessageContent.putContentValuesNotNull(values, "_file_url", fileUrl);
		MessageContent.putContentValuesNotNull(values, "_frame_duration", frameDuration);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality argument of 100 does not change the stored bytes. An
			// IOException from close is only printed, and whatever the stream holds is still
			// stored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		MessageContent.putContentValuesNotNull(values, "_drawable", baos.toByteArray());
		MessageContent.putContentValuesNotNull(values, "_credit", credit);
		MessageContent.putContentValuesNotNull(values, "_creditcost", creditCost);
		return values;
	}

	@Override
	public boolean parserElement(LiveGift liveGift) {
		if (liveGift != null) {
			id = liveGift.getId();
			name = liveGift.name;
			price = liveGift.gold;
			bitmap = liveGift.bitmap;
			fileUrl = liveGift.fileUrl;
			// The server sends frameDuration as text, and it is converted to an int here.
			// creditCost is taken from the server's creditGold.
			frameDuration = ConvertUtil.stringToInt(liveGift.frameDuration);
			credit = liveGift.credit;
			creditCost = liveGift.creditGold;
			return true;
		}
		// Returns false only for a null liveGift, and in that case no field is changed.
		return false;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				id = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_name");
			if (columnIndex != -1) {
				name = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_price");
			if (columnIndex != -1) {
				price = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_drawable");
			if (columnIndex != -1) {
				byte[] in = cursor.getBlob(columnIndex);
				if (in != null) {
					try {
						// The blob is decoded toward a 60dp square, in pixels, rather than at full
						// size. A decoding exception is printed and leaves bitmap as it was.
						int pixel = ConvertUtil.convertDpToPixel(60.0F);
						bitmap = BitmapUtils.decodeSampledBitmap(in, pixel, pixel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			columnIndex = cursor.getColumnIndex("_file_url");
			if (columnIndex != -1) {
				fileUrl = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_frame_duration");
			if (columnIndex != -1) {
				frameDuration = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_credit");
			if (columnIndex != -1) {
				credit = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_creditcost");
			if (columnIndex != -1) {
				creditCost = cursor.getInt(columnIndex);
			}
		}
	}

	/**
	 * Returns price minus creditCost when the user's credit sum is at least credit and
	 * creditPayCount is above zero, and the full price otherwise. Example: price 100, credit 50,
	 * creditCost 20, credit sum 80 and creditPayCount 1 give 80. With a credit sum of 40, the
	 * result is 100.
	 */
	public long canPayPrice() {
		return (CampusSettings.getSelfProfile().getCredit_sum() >= this.credit) //
				&& (CampusSettings.creditPayCount > 0) ? ConvertUtil.stringToLong(price) - creditCost : ConvertUtil.stringToLong(price);
	}
}
