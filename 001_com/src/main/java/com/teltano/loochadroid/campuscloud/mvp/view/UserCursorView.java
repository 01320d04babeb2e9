/*
 * Declares a Cursor view that is also handed a single CacheUser to display.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.view.CursorView;

public interface UserCursorView extends CursorView<Cursor> {
	void setUser(CacheUser user);
}
