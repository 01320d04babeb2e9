/*
 * Adds no members of its own: a presenter for input-watching views whose behaviour all comes from
 * BasePresenter2.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.InputWatcherView;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class SearchPresenter<V extends InputWatcherView> extends BasePresenter2<V> implements ListPresenter<V> {

}
