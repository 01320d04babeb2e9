/*
 * Declares a view-bound presenter that shows a list of string names beside a list of Object
 * values.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;

public interface ListPairPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showPairs(ArrayList<String> names, ArrayList<Object> values);
}
