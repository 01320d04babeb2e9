/*
 * Binds CursorView to a list of CacheGroup rather than a Cursor. It adds calls for the no-groups
 * state, a message and hiding the loading-more state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface GroupListView extends CursorView<List<CacheGroup>> {

	public void showNoGroups();

	public void showMessage(String msg);

	public void hideLoadingMore();
}
