package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface FriendRecommendView extends ListLoadingView {
    /**
     * Shows the login, city or network hint: needRefresh when the recommendations wait for a login
     * or a network, cityEmpty when the user's profile has no home city.
     */
    void updateState(boolean needRefresh, boolean cityEmpty, boolean networkConnected);

    /**
     * The recommended students of one query: 0 the schoolmates, 1 the fellow townspeople.
     */
    void setRecommendStudents(List<RecommendStudent> students, int queryType);
}
