package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The circle home: my circles, the local ones, the recommended schools and the notice count.
 */
public interface CircleListView extends ListLoadingView {
    void showTitle(String schoolName);

    void markAsRead(CircleCommunity circleInfo);

    void showNoticeCount(String text);

    void showSelfCircles(List<CircleCommunity> circles, boolean append);

    /** isSchool: the user looks at a school station; user is its manager. */
    void showAdminState(boolean isSchool, UserEntity user);

    void showRecommendSchools(List<RecommendSchool> schools, boolean append);

    void showCircles(List<CircleCommunity> circles, boolean append);
}
