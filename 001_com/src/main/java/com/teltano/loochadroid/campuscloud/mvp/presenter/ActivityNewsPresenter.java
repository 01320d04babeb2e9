/*
 * Presenter for a list-loading view that receives cached activity news entries one at a time and
 * sets a read flag for a string id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ActivityNewsPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    public void addInfo(CacheActivityNewInfo info);

    public void setRead(String id,boolean read);
}
