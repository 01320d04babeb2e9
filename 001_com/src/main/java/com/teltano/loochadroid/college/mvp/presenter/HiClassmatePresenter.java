package com.teltano.loochadroid.college.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.mvp.view.HotGroupView;
import com.teltano.mvp.presenter.IPresenter;

/**
 * The "hi classmates" tab: hot groups, and the entries to groups, anonymous chat and nearby people.
 */
public interface HiClassmatePresenter<V extends HotGroupView> extends IPresenter<Context, V> {

    void loadHotGroups();

    void onViewClick(int viewId);

    void openGroup(Long groupId);
}
