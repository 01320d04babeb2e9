/*
 * Cursor-backed search view that also shows a hint with result text and a count.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface SearchResultView extends CursorView<Cursor> {

    void showSearchHint(CharSequence hint, CharSequence resultText);

    void showResultCount(int count);
}
