/*
 * Maps a server Commodity onto flat cache fields and back. parserElement copies each non-null
 * server field, turning numeric strings into Integer or Long and picking a cover image from the
 * animation data. fillContentValues runs parserElement and then writes every non-null field into
 * "_"-prefixed columns, and fromCursor reads the same columns back. Animation metadata is saved as
 * a UTF-8 JSON blob in "_data", but fromCursor keeps only the raw bytes, which
 * getAnimationMetadata parses on first use. The nested CacheCondition is filled, saved and loaded
 * in step with the commodity, using the same entity, ContentValues and Cursor.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

public class CacheCommodity implements CacheElement<Commodity>, ICommodity {
	public String id;
	public String name;
    /**
     * Always non-null, so the three mapping methods can delegate to it without checks.
     */
    public CacheCondition condition = new CacheCondition();
    /**
     * Boxed so that null means never set; putContentValuesNotNull is handed the boxed value, and
     * the getters unbox through ConvertUtil.returnInt or returnLong.
     */
    private Integer type;
    private Integer gtype;
	private Long time;
    private Long update_time;
    public String src;
    private AnimationMetadata animation_data;
    public String cover;
    public String default_desc;
    public Integer attribute;
    public String self_bg;
    public String self_credit;

    /**
     * Raw bytes of the "_data" column as read by fromCursor, held until getAnimationMetadata
     * parses them into animation_data.
     */
    @Deprecated
    private byte[] bufData;
	
	public CacheCommodity() {
		super();
	}
	
	@Override
	public ContentValues fillContentValues(ContentValues values, Commodity entity) {
		if(values == null) {
			values = new ContentValues();
		}
		// Merging the entity first means a null entity writes the values already held, for example
		// ones loaded by fromCursor.
		parserElement(entity);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_gtype", gtype);
		MessageContent.putContentValuesNotNull(values, "_time", time);
        MessageContent.putContentValuesNotNull(values, "_update_time", update_time);
		MessageContent.putContentValuesNotNull(values, "_src", src);
		MessageContent.putContentValuesNotNull(values, "_cover", cover);
        MessageContent.putContentValuesNotNull(values, "_attribute", attribute);
        MessageContent.putContentValuesNotNull(values, "_default_desc", default_desc);
        MessageContent.putContentValuesNotNull(values, "_self_bg", self_bg);
        MessageContent.putContentValuesNotNull(values, "_self_credit", self_credit);

        // Only written when metadata is in memory; a commodity loaded from a cursor whose blob was
        // never parsed writes no "_data" column here.
        if(animation_data != null){
            MessageContent.putContentValuesNotNull(values, "_data", JsonUtil.getJsonByte(animation_data, "UTF-8"));
        }
        // Passing null makes the condition write its current values, which parserElement has just
        // refreshed from the same entity.
        condition.fillContentValues(values, null);
		return values;
	}

	/**
	 * Copies only non-null fields, so a partial entity leaves earlier values in place; returns
	 * false only for a null entity.
	 */
	@Override
	public boolean parserElement(Commodity entity) {
		boolean hasData = false;
		if(entity != null) {
			hasData = true;
			if(entity.getId() != null) {
				this.id = entity.getId();
			}
			if(entity.name != null) {
				this.name = entity.name;
			}
            if(entity.type != null) {
                this.type = ConvertUtil.stringToInt(entity.type);
            }
            if(entity.gtype != null) {
                this.gtype = ConvertUtil.stringToInt(entity.gtype);
            }
			if(entity.time != null) {
				this.time = ConvertUtil.stringToLong(entity.time);
			}
            if(entity.update_time != null) {
                this.update_time = ConvertUtil.stringToLong(entity.update_time);
            }
			if(entity.src != null) {
				this.src = entity.src;
			}
            if(entity.animation_data != null){
                this.animation_data = entity.animation_data;
                // Prefers the GIF cover and falls back to the frame source when gifCover is null
                // or empty; for example gifCover "" and frameSrc "a.png" gives cover "a.png".
                this.cover = TextUtils.isEmpty(entity.animation_data.gifCover) ? entity.animation_data.frameSrc : entity.animation_data.gifCover;
            }
            if(entity.default_desc != null){
                this.default_desc = entity.default_desc;
            }
            if(entity.attribute != null){
                this.attribute = ConvertUtil.stringToInt(entity.attribute);
            }
            if(entity.self_bg != null){
                this.self_bg = entity.self_bg;
            }
            if(entity.self_credit != null){
                this.self_credit = entity.self_credit;
            }

            // Resolves to CacheCondition's Commodity overload, which reads the commodity's
            // condition_* fields and credit.
            condition.parserElement(entity);
		}
		return hasData;
	}
	
	/**
	 * Each column is read only if the cursor has it, so a partial projection leaves the other
	 * fields untouched.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null) {
            int index = 0;
            if ((index = cursor.getColumnIndex("_id")) != -1) {
                this.id = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_type")) != -1) {
                this.type = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex("_gtype")) != -1) {
                this.gtype = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex("_name")) != -1) {
                this.name = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_time")) != -1) {
                this.time = cursor.getLong(index);
            }
            if ((index = cursor.getColumnIndex("_update_time")) != -1) {
                this.update_time = cursor.getLong(index);
            }
            if ((index = cursor.getColumnIndex("_src")) != -1) {
                this.src = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_cover")) != -1) {
                this.cover = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_default_desc")) != -1) {
                this.default_desc = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_attribute")) != -1) {
                this.attribute = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex("_self_bg")) != -1) {
                this.self_bg = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_self_credit")) != -1) {
                this.self_credit = cursor.getString(index);
            }
            // The current buffer is passed as getBlob's third argument; animation_data itself is
            // not touched here, so stale parsed metadata can outlive a new blob.
            bufData = CursorUtils.getBlob(cursor, "_data",bufData);
            condition.fromCursor(cursor);
		}
	}

    public int getType(){
        return ConvertUtil.returnInt(this.type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGType() {
        return ConvertUtil.returnInt(this.gtype);
    }

    public long getTime(){
        return ConvertUtil.returnLong(this.time);
    }

    public long getUpdateTime(){
        return ConvertUtil.returnLong(this.update_time);
    }

    public int getAttribute(){
        return ConvertUtil.returnInt(this.attribute);
    }

    /**
     * Returns in-memory metadata first; otherwise parses bufData and clears it on success, so
     * later calls reuse the parsed object. On a parse failure the trace is printed, bufData is
     * kept and null is returned, so the next call tries again.
     */
    public AnimationMetadata getAnimationMetadata() {
        if(animation_data != null){
            return animation_data;
        }
        else if(bufData!=null){
            // lazily parse the blob loaded from the cursor
            try {
                animation_data = JsonUtil.getByteObject(bufData,AnimationMetadata.class, "UTF-8");
                bufData =null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return animation_data;
    }

    /**
     * Null is ignored, so this cannot clear the metadata.
     */
    public void setAnimationMetadata(AnimationMetadata animationMetadata) {
        if(animationMetadata!=null){
            animation_data = animationMetadata;
        }
    }

    /**
     * Type 0 to 10 gives 2, 21 to 30 gives 1, and anything else, including 11 to 20 and negatives,
     * gives 0; for example type 23 gives 1.
     */
    @Override
    public int getCType() {
        int type = getType();
        if (type >= 0 && type <= 10) {
            return 2;
        } else if (type >= 21 && type <= 30) {
            return 1;
        }
        return 0;
    }

    /**
     * Only types 2 and 23 give style 1.
     */
    @Override
    public int getStyle() {
        int type = getType();
        if(type == 2 || type == 23) {
            return 1;
        }
        return 0;
    }

    /**
     * Types 0 to 10 show the name, types 21 to 30 show cover or src when cover is null or empty,
     * and other types give an empty string.
     */
    @Override
    public String getContent() {
        int type = getType();
        if(type >= 0 && type <= 10){
            return name;
        }else if(type >= 21 && type <= 30){
            return TextUtils.isEmpty(cover)?src:cover;
        }
        return "";
    }

    @Override
    public int getCreditIcon() {
        return R.drawable.ic_credit_cost;
    }

    /**
     * need_credit is filled from the commodity's credit field by CacheCondition's Commodity
     * overload.
     */
    @Override
    public String getCredit() {
        return condition.need_credit;
    }

    /**
     * Uses the same ranges as getContent: "Buy" for 0 to 10, the name for 21 to 30, and an empty
     * string otherwise.
     */
    @Override
    public String getTitle() {
        int type = getType();
        if(type >= 0 && type <= 10){
            return "Buy";
        }else if(type >= 21 && type <= 30){
            return name;
        }
        return "";
    }
}
