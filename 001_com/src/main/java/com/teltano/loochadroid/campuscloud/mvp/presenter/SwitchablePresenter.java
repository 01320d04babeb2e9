/*
 * Presenter bound to a GroupCategoryView with open and close actions and a setter that takes a
 * value, a tag and an enabled flag together.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.GroupCategoryView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface SwitchablePresenter<V extends IView> extends BasePresenter<GroupCategoryView> {
    public void open();

    public void setEnabledWithValue(String value, String tag, boolean enabled);

    public void close();
}
