/*
 * Presenter bound to a CursorAwareView that selects an index, sets a text value, and sets a title
 * together with a hint label.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.CursorAwareView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface FieldPresenter<V extends IView> extends BasePresenter<CursorAwareView> {
    public void selectIndex(int position);
    public void setText(String value);

    public void setLabel(String title, String hint);
}
