/*
 * Binds CursorView to Cursor and adds list-based group methods. These clear groups, show
 * CacheGroup lists with a refresh flag and set group name strings.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface GroupCursorView extends CursorView<Cursor> {

	public void clearGroups();
	public void showGroups(List<CacheGroup> groups,boolean refresh);
	public void setGroupNames(List<String> groupNames);
}
