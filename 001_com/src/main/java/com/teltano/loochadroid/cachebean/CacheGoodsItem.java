/*
 * Caches a server goods item as a local database row, rebuilds it from a cursor, and presents it
 * as a commodity with display strings. parserElement copies the non-null fields of a GoodsItem and
 * turns the string type, time and attribute fields into numbers. fillContentValues calls it, then
 * writes each non-null field under an underscore-prefixed column, with the animation metadata
 * stored as UTF-8 JSON bytes. fromCursor reads the columns back but keeps that blob raw, and
 * getAnimationMetadata decodes it on first use. The commodity getters derive style, credit and
 * title text from the type, the use time and the current profile.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

public class CacheGoodsItem implements CacheElement<GoodsItem>, ICommodity {

	public String id;
	public String name;
	private Integer type;
	private Long time;
	private Long use_time;
	public String src;
	public Integer count;
	public Integer attribute;
	private AnimationMetadata animation_data;
	
	@Override
	public ContentValues fillContentValues(ContentValues values, GoodsItem elements) {
		// A null argument gets a fresh instance, so callers can pass null and use the returned
		// object.
		values = values == null ? new ContentValues() : values;
		// Parsing must run first because the puts below read the fields it sets. Fields the new
		// element leaves null keep whatever an earlier call stored.
		parserElement(elements);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_time", time);
		MessageContent.putContentValuesNotNull(values, "_use_time", use_time);
		MessageContent.putContentValuesNotNull(values, "_src", src);
		MessageContent.putContentValuesNotNull(values, "_count", count);
		MessageContent.putContentValuesNotNull(values, "_attribute", attribute);
		// The "_data" column is written only when metadata exists.
		if(animation_data != null){
			MessageContent.putContentValuesNotNull(values, "_data", JsonUtil.getJsonByte(animation_data, "UTF-8"));
		}
		return values;
	}

	@Override
	public boolean parserElement(GoodsItem elements) {
		// Only a null element gives false. Any non-null element counts as cacheable, even when all
		// its fields are null.
		boolean isCacheable = false;
		if (elements != null) {
			if (elements.getId() != null) {
				id = elements.getId();
			}
			if(elements.name != null){
				name = elements.name;
			}
			if(elements.type != null){
				type = ConvertUtil.stringToInt(elements.type);
			}
			if(elements.time != null){
				time = ConvertUtil.stringToLong(elements.time);
			}
			if(elements.use_time != null){
				use_time = ConvertUtil.stringToLong(elements.use_time);
			}
			if(elements.src != null){
				src = elements.src;
			}
			// Only a positive count replaces the stored one, so zero or negative counts leave the
			// previous value.
			if(elements.count > 0){
				count = elements.count;
			}
			if(elements.animation_data != null){
				animation_data = elements.animation_data;
			}
			if(elements.attribute != null){
				attribute = ConvertUtil.stringToInt(elements.attribute);
			}
			isCacheable = true;
		}
		return isCacheable;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null){
			int index = cursor.getColumnIndex("_id");
			// A column missing from the cursor is skipped and the field keeps its current value;
			// the same holds for each lookup below.
			if(index != -1){
				id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_type");
			if(index != -1){
				type = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_name");
			if(index != -1){
				name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_time");
			if(index != -1){
				time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_use_time");
			if(index != -1){
				use_time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_src");
			if(index != -1){
				src = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_count");
			if(index != -1){
				count = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_attribute");
			if(index != -1){
				attribute = cursor.getInt(index);
			}
			// The blob is kept undecoded here, and getAnimationMetadata converts it to an object
			// when first asked.
			bufData = CursorUtils.getBlob(cursor, "_data", (byte[]) null);
		}
	}
	public int getType(){
		return ConvertUtil.returnInt(type);
	}
	
	public long getTime(){
		return ConvertUtil.returnLong(time);
	}
	
	public long getUseTime(){
		return ConvertUtil.returnLong(use_time);
	}
	
	public int getAttribute(){
		return ConvertUtil.returnInt(attribute);
	}
	
	/**
	 * Returns the held object if one is set; otherwise it decodes bufData. The finally block
	 * clears the buffer whether decoding succeeds or throws, so after a failed decode this call
	 * and later ones return null.
	 */
	public AnimationMetadata getAnimationMetadata(){
		if(animation_data != null){
			return animation_data;
		}
		if(bufData != null){
			try {
				animation_data = JsonUtil.getByteObject(bufData, AnimationMetadata.class, "UTF-8");
				return animation_data;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				bufData = null;
			}
		}
		return null;
	}
	//当缓存离线数据时候缓存的二进制
	@Deprecated
	private byte[] bufData;

	@Override
	public int getCType() {
		return 2;
	}

	@Override
	public int getStyle() {
		// Type 2 gives style 1; every other type value gives 0.
		if (getType() == 2){
			return 1;
		}
		return 0;
	}

	@Override
	public String getContent() {
		return name;
	}

	@Override
	public int getCreditIcon() {
		return R.drawable.ic_little_clock;
	}

	@Override
	public String getCredit() {
		// A zero use time shows the forever label. Otherwise the value is treated as milliseconds
		// and divided by 86,400,000, truncating to whole days: 172,800,000 gives "2", and
		// 129,600,000 (1.5 days) gives "1".
		long time = getUseTime();
		if(time == 0 ){
			return LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.honorary_title_forever);
		}else{
			return LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.day,String.valueOf(time/(24*60*60*1000)));
		}
	}

	@Override
	public String getTitle() {
		String honorary = getContent();
		// The title is "in use" when this item's name equals the honorary title on the self
		// profile, and "use" otherwise.
		if(TextUtils.equals(honorary, CampusSettings.getSelfProfile().honorary_title)){
			return LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.honorary_title_in_use);
		}
		return LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.honorary_title_use);
	}
}
