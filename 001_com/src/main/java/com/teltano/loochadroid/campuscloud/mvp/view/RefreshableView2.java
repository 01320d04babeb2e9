/*
 * EmptyDataLoadingView with one added callback for when refreshing completes.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface RefreshableView2 extends EmptyDataLoadingView {

    void onRefreshComplete();
}
