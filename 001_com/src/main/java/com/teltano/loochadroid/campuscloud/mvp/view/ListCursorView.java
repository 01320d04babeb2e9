/*
 * A cursor view with a swappable cursor and a load-more indicator it can show or hide. It also
 * supports selecting an item by id and moving to a list position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface ListCursorView extends CursorView<Cursor> {

	void swapCursor(Cursor cursor);

	void showLoadMore();

	void hideLoadMore();

	void selectItem(long id);

	void setListPosition(int position);
}
