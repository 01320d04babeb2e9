/*
 * Extends ListLoadingView with a single setter that receives an Android Cursor.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.ListLoadingView;

public interface CursorListView extends ListLoadingView{

	void setCursor(Cursor cursor);

}
