/*
 * Declares a presenter for a list-loading view that binds a database Cursor, a text value, or a
 * key at an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.database.Cursor;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface CursorPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void bindItem(int index, String key);
    void bindCursor(Cursor cursor);
    void bindText(String text);
}
