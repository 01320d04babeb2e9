/*
 * Holds one home-menu entry as a cache row. parserElement copies a server HomeMenu into the
 * fields, fillContentValues runs that copy and then writes the fields under underscore-prefixed
 * column names, and fromCursor reads the same columns back. The class also serves as a tag item,
 * giving its id and name as text, and as a Comparable whose ordering prefers the user's position
 * over the server's. The column names must match between fillContentValues and fromCursor, or a
 * round trip will not restore every field.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.ui.controls.download.TagContainerLayout;

public class CacheHomeMenu implements CacheElement<HomeMenu>, TagContainerLayout.TagItem, Comparable<CacheHomeMenu> {
	/**
	 * Values for flag. parserElement never sets flag, so within this class it only gets a value
	 * from the _flag column in fromCursor.
	 */
	public static final int FLAG_NORMAL = 0;
	public static final int FLAG_DELETE = -1;
	public static final int TYPE_DEFAULT_SELECTED = 2;//默认选中的项目
	public Long id;
	public String name;
	public Integer server_order;// 后台的排序
	public Integer type;
	/**
	 * Starts at -1, which compareTo treats as having no user position. parserElement resets it to
	 * 0 whenever it copies a non-null HomeMenu.
	 */
	public int user_order = -1;// 用户修改后的排序
	public String icon;
	/**
	 * Stored in the _direct column. ios is neither copied, written nor read by any method here.
	 */
	public String android;
	public String ios;
	public String schoolId;
	public Integer flag;
	public String festival_icon;// from the server only, not stored

	public CacheHomeMenu() {
		super();
	}

	public CacheHomeMenu(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, HomeMenu object) {
		if (values == null) {
			values = new ContentValues();
		}
		// The server copy runs first, so the values written are the object's data merged over any
		// fields already set. With a non-null object, user_order is written as 0.
		parserElement(object);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_icon", icon);
		MessageContent.putContentValuesNotNull(values, "_server_position", server_order);
		MessageContent.putContentValuesNotNull(values, "_user_position", user_order);
		MessageContent.putContentValuesNotNull(values, "_direct", android);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_school_id", schoolId);
		MessageContent.putContentValuesNotNull(values, "_flag", flag);
		return values;
	}

	@Override
	public boolean parserElement(HomeMenu homeMenu) {
		if (homeMenu != null) {
			// A null id, name, icon or android keeps the current value. festival_icon,
			// server_order, type and schoolId are overwritten even when the server value is null.
			if (homeMenu.id != null) {
				id = homeMenu.id;
			}
			if (homeMenu.name != null) {
				name = homeMenu.name;
			}
			if (homeMenu.icon != null) {
				icon = homeMenu.icon;
			}
			if (homeMenu.android != null) {
				android = homeMenu.android;
			}
			festival_icon = homeMenu.festival_icon;
			server_order = homeMenu.order;
			type = homeMenu.type;
			schoolId = homeMenu.schoolId;
			// Because this is reset to 0, two freshly parsed entries share a user position, and
			// compareTo orders them by server_order.
			user_order = 0;
			return true;
		}
		// The result is true whether or not homeMenu is null.
		return true;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			// getColumnIndex returns -1 for a column the query did not select, and the matching
			// field then keeps its previous value.
			if (columnIndex != -1) {
				id = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_name");
			if (columnIndex != -1) {
				name = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_icon");
			if (columnIndex != -1) {
				icon = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_direct");
			if (columnIndex != -1) {
				android = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_server_position");
			if (columnIndex != -1) {
				server_order = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_position");
			if (columnIndex != -1) {
				user_order = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_type");
			if (columnIndex != -1) {
				type = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_school_id");
			if (columnIndex != -1) {
				schoolId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_flag");
			if (columnIndex != -1) {
				flag = cursor.getInt(columnIndex);
			}
		}
	}

	@Override
	public int compareTo(CacheHomeMenu another) {
		// User order decides only when neither entry's is -1 and the two differ.
		// Otherwise server_order decides, and both must be non-null to unbox. Example: user orders
		// 2 and 2 with server orders 5 and 7 give -1.
		if (this.user_order != another.user_order && this.user_order != -1 && another.user_order != -1)
			if (this.user_order > another.user_order) {
				return 1;
			} else if (this.user_order < another.user_order) {
				return -1;
			} else {
				return 0;
			}
		else if (this.server_order > another.server_order) {
			return 1;
		} else if (this.server_order < another.server_order) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public String getId() {
		// String.valueOf turns a null id into the text null rather than throwing.
		return String.valueOf(id);
	}

	@Override
	public String getText() {
		return name;
	}

}
