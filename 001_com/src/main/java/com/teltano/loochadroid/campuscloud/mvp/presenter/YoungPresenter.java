package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.ActivityListView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;

/**
 * A young-activity waterfall: the screen passes its activity, its action and enroll clicks, and the
 * praise and enroll states that its actions change.
 */
public interface YoungPresenter<V extends ActivityListView> extends BasePresenter2<Object, V> {
    void setHasPraised(boolean hasPraised);
    void setHasEnrolled(boolean hasEnrolled);
    void setActivity(ActivityInfo classify);
    void onActionClick(int titleId);
    boolean isEnrollType();
    boolean hasDeleteAuthority();
    void onEnrollClick();
}
