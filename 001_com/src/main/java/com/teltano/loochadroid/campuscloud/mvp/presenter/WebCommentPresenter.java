/*
 * Presenter contract for a ListLoadingView that exposes a CacheSpaceBase, takes a CacheComment and
 * content text, and accepts refresh requests.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface WebCommentPresenter<V extends ListLoadingView> extends BasePresenter<V> {

	CacheSpaceBase getSpace();

	void setComment(CacheComment en);

	void refresh();

    void setContent(String content);
}
