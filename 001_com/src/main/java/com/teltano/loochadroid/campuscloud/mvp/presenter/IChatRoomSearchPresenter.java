package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.database.Cursor;

public interface IChatRoomSearchPresenter<V extends IView> extends BaseViewPresenter<V> {
    void bindCursor(Cursor cursor);
    void bindItem(int viewId, final String filter);
    void bindText(final String filter);
}
