package com.teltano.mvp.view;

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
}
