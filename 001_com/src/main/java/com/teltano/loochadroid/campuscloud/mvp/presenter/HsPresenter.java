/*
 * Web presenter for a WebContentView that adds a keyword setter and a submit action.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;

public interface HsPresenter<V extends WebContentView> extends WebPresenter<V> {

    void setKeyword(String keyword);

    void onSubmit();
}
