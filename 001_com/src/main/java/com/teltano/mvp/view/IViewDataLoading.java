package com.teltano.mvp.view;

import com.teltano.loochadroid.model.server.RecommendUser;

/**
 * A view that shows a loading hint, an empty hint, or neither while its data comes in.
 */
public interface IViewDataLoading extends IView {

    /**
     * A null or empty hint shows the view's default loading text.
     */
    void showDataLoading(String hint);

    void showNoData(String hint);

    void dismissDataLoadingView();

    boolean isShowRecommend();

    /**
     * A view that offers recommended users shows them here; the others ignore it.
     */
    default void showRecommendView(RecommendUser recommendUser) {
    }
}
