/*
 * Paged-list presenter contract with Object elements and an AdvertListView view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.AdvertListView;

public interface ObjectListPresenter<V extends AdvertListView> extends BasePresenter2<Object, V> {
}
