/*
 * Binds the view to GroupListView2 and adds two text calls, the second with a where key and a
 * boolean flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView2;
import com.teltano.mvp.presenter.ListLoadingPresenter;

public interface TextFlagPresenter<V extends GroupListView2> extends ListLoadingPresenter<V> {

    public void applyText(String text);

    public void applyTextFlagged(String where, String text, boolean flagged);

}
