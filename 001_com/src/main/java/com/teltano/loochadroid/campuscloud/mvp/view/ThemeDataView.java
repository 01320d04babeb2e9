/*
 * Generic Cursor view for a theme item of type E and its comments of type F, bounded by
 * CacheSpaceBase and CacheThemeComment, with data clearing, edit mode and selection tracked by
 * string key.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.mvp.view.CursorView;

import java.util.Set;

public interface ThemeDataView<E extends CacheSpaceBase, F extends CacheThemeComment> extends CursorView<Cursor> {
	void setItem(E item);
	void setItemComment(E item, F cacheComment);
	void setSelectedIds(Set<String> action);
	void clearData();
	void setEditMode(boolean isEditMode);
	void setItemState(String key, boolean isChecked);
}
