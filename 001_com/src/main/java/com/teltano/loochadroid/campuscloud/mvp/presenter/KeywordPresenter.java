/*
 * Presenter for a PMSendView whose single own member runs a search for a keyword string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.PMSendView;
import com.teltano.mvp.presenter.BasePresenter;

public interface KeywordPresenter<V extends PMSendView> extends BasePresenter<V> {
    void search(String Keyword);
}
