/*
 * List-loading presenter with three string-based calls: one with one argument and two with two.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface StringPairPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {


    public void selectItem(String position);

    public void selectItemIn(String input, String position);

    /**
     * Takes two strings, text and input, in the opposite order from selectItemIn's input-first
     * parameters.
     */
    public void removeItem(String text, String input);
}
