/*
 * View-bound presenter that exposes group names as strings and adds a cached group to a selection,
 * or removes it, depending on a boolean flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface GroupListPresenter<V extends IView> extends BaseViewPresenter<V> {
    public List<String> getGroupNames();
    public void setGroupSelection(boolean add,CacheGroup group);
}
