/*
 * Carries one photo record with a marked region and its owner's profile, and moves it between a
 * server PhotoInfo, ContentValues rows, Cursor rows and Parcels. The region is held as two points
 * that are parsed from and written back to an "x,y;x,y" string in the "_locate" column.
 * fillContentValues parses the given PhotoInfo into this object before writing, so the row mixes
 * the new element with any fields it left null. Display helpers derive a thumbnail rectangle, a
 * distance label and a capped count from the stored values.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CachePersonalPhoto implements Parcelable, CacheElement<PhotoInfo>{
	public long id;
	public int type;
	public String count;
	public int pGender;
	public String distance;
	/**
	 * Corners in source-image coordinates; getDisplayThumbRect scales them to thumbnail size.
	 */
	public Point lt_point;
	public Point rb_point;
	public String src;
	/**
	 * Boxed so a missing size can stay null; the int getters below read these through
	 * ConvertUtil.returnInt.
	 */
	public Integer srcWidth;
	public Integer srcHeight;
	public String thumb;
	public Integer thumbWidth;
	public Integer thumbHeight;

	//user
	public String uId;
	public String uName;
	public String uBirthday;
	public String uGender;
	public String uConstellation;
	public String uSchoolName;
	public String uAvatar;


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds an empty instance and fills it with readFromParcel, so it depends on the same field
	 * order.
	 */
	public static final Parcelable.Creator<CachePersonalPhoto> CREATOR = new Parcelable.Creator<CachePersonalPhoto>() {
		@Override
		public CachePersonalPhoto createFromParcel(Parcel source) {
			CachePersonalPhoto cachePersonalPhoto = new CachePersonalPhoto();
			cachePersonalPhoto.readFromParcel(source);
			return cachePersonalPhoto;
		}

		@Override
		public CachePersonalPhoto[] newArray(int size) {
			return new CachePersonalPhoto[size];
		}
	};

	@Override
	public ContentValues fillContentValues(ContentValues map, PhotoInfo photoInfo) {
		if(map == null){
			map = new ContentValues();
		}
		this.parserElement(photoInfo);
		// id, type and pGender are primitives and so always have a value to write; the other
		// fields may be null.
		MessageContent.putContentValuesNotNull(map, "_id", id);
		MessageContent.putContentValuesNotNull(map, "_type", type);
		MessageContent.putContentValuesNotNull(map, "_count", count);
		MessageContent.putContentValuesNotNull(map,"_photo_gender",pGender);
		MessageContent.putContentValuesNotNull(map,"_distance",distance);
		// getLocate gives null unless both corner points are set.
		MessageContent.putContentValuesNotNull(map,"_locate",getLocate());
		MessageContent.putContentValuesNotNull(map,"_src",src);
		MessageContent.putContentValuesNotNull(map,"_src_width",srcWidth);
		MessageContent.putContentValuesNotNull(map,"_src_height",srcHeight);
		MessageContent.putContentValuesNotNull(map,"_thumb",thumb);
		MessageContent.putContentValuesNotNull(map,"_thumb_width",thumbWidth);
		MessageContent.putContentValuesNotNull(map,"_thumb_height",thumbHeight);

		MessageContent.putContentValuesNotNull(map,"_user_id",uId);
		MessageContent.putContentValuesNotNull(map,"_user_name",uName);
		MessageContent.putContentValuesNotNull(map,"_user_birthday",uBirthday);
		MessageContent.putContentValuesNotNull(map,"_user_gender",uGender);
		MessageContent.putContentValuesNotNull(map,"_user_constellation",uConstellation);
		MessageContent.putContentValuesNotNull(map,"_user_school_name",uSchoolName);
		MessageContent.putContentValuesNotNull(map,"_user_avatar",uAvatar);
		return map;
	}

	@Override
	public boolean parserElement(PhotoInfo element) {
		boolean result = false;
		if(element!=null){
			// id and pGender are converted every time; the other fields change only when the
			// element has a value, so earlier ones survive.
			this.id = ConvertUtil.stringToLong(element.getId());
			this.type = element.type;
			if(element.count!=null) this.count = element.count;
			this.pGender = ConvertUtil.stringToInt(element.pGender);
			if(element.distance!=null) this.distance = element.distance;
			// A malformed locate string leaves the current points unchanged.
			if(element.locate!=null) setRectPoints(element.locate);
			if(element.src!=null) this.src = element.src;
			if(element.srcWidth!=null) this.srcWidth = ConvertUtil.stringToInt(element.srcWidth);
			if(element.srcHeight!=null) this.srcHeight = ConvertUtil.stringToInt(element.srcHeight);
			if(element.thumb!=null) this.thumb = element.thumb;
			if(element.thumbWidth!=null) this.thumbWidth = ConvertUtil.stringToInt(element.thumbWidth);
			if(element.thumbHeight!=null) this.thumbHeight = ConvertUtil.stringToInt(element.thumbHeight);

			if(element.uId!=null) this.uId = element.uId;
			if(element.uName!=null) this.uName = element.uName;
			if(element.uBirthday!=null) this.uBirthday = element.uBirthday;
			if(element.uGender!=null) this.uGender = element.uGender;
			if(element.uConstellation!=null) this.uConstellation = element.uConstellation;
			if(element.uSchoolName!=null) this.uSchoolName = element.uSchoolName;
			if(element.uAvatar!=null) this.uAvatar = element.uAvatar;

			result = true;
		}
		return result;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor!=null){
			int columnIndex = cursor.getColumnIndex("_id");
			if(columnIndex!=-1){
				this.id = cursor.getLong(columnIndex);
			}
			columnIndex  = cursor.getColumnIndex("_type");
			if(columnIndex!=-1){
				this.type = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_count");
			if(columnIndex!=-1){
				this.count = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_photo_gender");
			if(columnIndex!=-1){
				this.pGender = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_distance");
			if(columnIndex!=-1){
				this.distance = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_locate");
			if(columnIndex!=-1){
				// Re-parses the stored "x,y;x,y" string into the two points.
				setRectPoints(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_src");
			if(columnIndex!=-1){
				this.src = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_src_width");
			if(columnIndex!=-1){
				this.srcWidth = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_src_height");
			if(columnIndex!=-1){
				this.srcHeight = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_thumb");
			if(columnIndex!=-1){
				this.thumb = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_thumb_width");
			if(columnIndex!=-1){
				this.thumbWidth = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_thumb_height");
			if(columnIndex!=-1){
				this.thumbHeight = cursor.getInt(columnIndex);
			}
			// user
			columnIndex = cursor.getColumnIndex("_user_id");
			if(columnIndex!=-1){
				this.uId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_name");
			if(columnIndex!=-1){
				this.uName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_birthday");
			if(columnIndex!=-1){
				this.uBirthday = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_gender");
			if(columnIndex!=-1){
				this.uGender = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_constellation");
			if(columnIndex!=-1){
				this.uConstellation = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_school_name");
			if(columnIndex!=-1){
				this.uSchoolName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_avatar");
			if(columnIndex!=-1){
				this.uAvatar = cursor.getString(columnIndex);
			}
		}

	}
	public int getThumbWidth(){
		return ConvertUtil.returnInt(thumbWidth);
	}
	public int getThumbHeight(){
		return ConvertUtil.returnInt(thumbHeight);
	}
	public int getSrcWidth(){
		return ConvertUtil.returnInt(srcWidth);
	}
	public int getSrcHeight(){
		return ConvertUtil.returnInt(srcHeight);
	}
	/**
	 * Example: "10,20;110,220" gives lt_point (10,20) and rb_point (110,220). It needs exactly two
	 * parts split on ";", each with exactly two parts split on ","; otherwise both points stay as
	 * they were.
	 */
	public void setRectPoints(String locate){
		if(locate!=null) {
			String[] locateSplit = locate.split(";");
			if (locateSplit != null && locateSplit.length == 2) {
				String[] left_top = locateSplit[0].split(",");
				String[] right_bottom = locateSplit[1].split(",");
				if (left_top != null && left_top.length == 2 && right_bottom != null && right_bottom.length == 2) {
					lt_point = new Point(ConvertUtil.stringToInt(left_top[0]), ConvertUtil.stringToInt(left_top[1]));
					rb_point = new Point(ConvertUtil.stringToInt(right_bottom[0]), ConvertUtil.stringToInt(right_bottom[1]));
				}
			}
		}
	}
	/**
	 * Inverse of setRectPoints in the same format, so a value written to "_locate" parses back to
	 * the same points.
	 */
	public String getLocate(){

		if(lt_point!=null&&rb_point!=null){
			return lt_point.x+","+lt_point.y+";"+rb_point.x+","+rb_point.y;
		}
		return null;
	}
	/**
	 * Cached on first use and not reset when points or sizes change afterwards.
	 */
	public Rect displayThumbRect;
	/**
	 * Scales each corner by thumb size over source size, multiplying before the integer division.
	 * Example: lt (100,200), rb (300,400), source 1000x800, thumb 500x400 gives
	 * Rect(50,100,150,200). Returns null when a source dimension is 0 or a point is missing.
	 */
	public Rect getDisplayThumbRect(){
		if(getSrcWidth()==0||getSrcHeight()==0||lt_point==null||rb_point==null) {
			return null;
		}
		if(displayThumbRect==null) {
			int display_left = lt_point.x*getThumbWidth() / getSrcWidth();
			int display_top = lt_point.y*getThumbHeight()/ getSrcHeight();
			int display_right = rb_point.x*getThumbWidth()/getSrcWidth();
			int display_bottom = rb_point.y*getThumbHeight()/ getSrcHeight();
			displayThumbRect = new Rect(display_left, display_top, display_right, display_bottom);
		}
		return displayThumbRect;
	}
	/**
	 * Below 500 and below 1000 map to fixed string resources; larger values are divided by 1000
	 * and truncated, so "2500" shows "2km". Null or empty distance gives null.
	 */
	public String getDisplayDistance(){
		if(TextUtils.isEmpty(distance)){
			return null;
		}
		Context context = AppContext.getInstance();
		long intDistance =  ConvertUtil.stringToLong(distance);
		if(intDistance < 500) {
			return context.getString(R.string.distance_in_500);
		}else if(intDistance<1000){
			return context.getString(R.string.distance_in_1km);
		}else{
			return (intDistance/1000)+"km";
		}
	}
	public String getDisplayCount(){
		// Example: "12345" shows "9999+" and "42" shows "42".
		int countStr = ConvertUtil.stringToInt(this.count);
		if(countStr>9999){
			return "9999+";
		}else{
			return String.valueOf(countStr);
		}
	}
	public int getDisplayWidth(){
		// Both points must be set; after readFromParcel they always are.
		return rb_point.x-lt_point.x;
	}
	public int getDisplayHeight(){
		return rb_point.y-lt_point.y;
	}
	/**
	 * Write order must match readFromParcel exactly. A point that is not set is written as
	 * (0,0).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeString(count);
		dest.writeInt(pGender);
		dest.writeString(distance);
		dest.writeIntArray(lt_point != null ? new int[]{lt_point.x, lt_point.y} : new int[2]);
		dest.writeIntArray(rb_point != null ? new int[]{rb_point.x, rb_point.y} : new int[2]);
		dest.writeString(src);
		// Sizes go through the getters, so after a parcel round trip these fields are always
		// non-null Integers.
		dest.writeInt(getSrcWidth());
		dest.writeInt(getSrcHeight());
		dest.writeString(thumb);
		dest.writeInt(getThumbWidth());
		dest.writeInt(getThumbHeight());
		dest.writeString(uId);
		dest.writeString(uName);
		dest.writeString(uBirthday);
		dest.writeString(uGender);
		dest.writeString(uConstellation);
		dest.writeString(uSchoolName);
		dest.writeString(uAvatar);
	}

	public void readFromParcel(Parcel in){
		this.id = in.readLong();
		this.type = in.readInt();
		this.count = in.readString();
		this.pGender = in.readInt();
		this.distance = in.readString();
		int [] lt_points=new int[2];
		in.readIntArray(lt_points);
		// Points are always created on read, so an object sent with no region comes back with
		// (0,0) corners and getLocate then returns "0,0;0,0" instead of null.
		lt_point = new Point();
		lt_point.set(lt_points[0],lt_points[1]);
		int [] rb_points=new int[2];
		in.readIntArray(rb_points);
		rb_point = new Point();
		rb_point.set(rb_points[0],rb_points[1]);
		this.src = in.readString();
		this.srcWidth = in.readInt();
		this.srcHeight = in.readInt();
		this.thumb = in.readString();
		this.thumbWidth = in.readInt();
		this.thumbHeight = in.readInt();
		this.uId = in.readString();
		this.uName = in.readString();
		this.uBirthday = in.readString();
		this.uGender = in.readString();
		this.uConstellation = in.readString();
		this.uSchoolName = in.readString();
		this.uAvatar = in.readString();
	}
}
