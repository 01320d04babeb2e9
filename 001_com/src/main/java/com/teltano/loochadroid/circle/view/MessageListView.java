package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.mvp.view.BaseView;

import java.util.List;

/**
 * My tasks, sent or accepted.
 */
public interface MessageListView extends BaseView {
    void showMissions(boolean isSend, List<CircleTask> list, boolean isRefresh);
}
