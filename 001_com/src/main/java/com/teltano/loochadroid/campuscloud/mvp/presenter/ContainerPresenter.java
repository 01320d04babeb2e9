/*
 * Presenter contract with no members of its own that limits the view type to VideoListView2.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.VideoListView2;
import com.teltano.mvp.presenter.BasePresenter;

public interface ContainerPresenter<V extends VideoListView2> extends BasePresenter<V>{
}
