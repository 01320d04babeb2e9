package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The circles of a school station.
 */
public interface CircleMembersView extends ListLoadingView {
    void showCircles(List<CircleCommunity> communities, boolean append);
}
