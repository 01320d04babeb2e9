package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.cache.CircleNoticeEntry;
import com.teltano.loochadroid.circle.view.CircleNoticeView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * The notices of the circles: join requests are agreed or refused from the list.
 */
public interface CircleNoticeContract<V extends CircleNoticeView> extends ListPresenter<V> {
    void setShowJoinable(boolean showJoinable);

    void applyToNotice(CircleNoticeEntry entry, boolean agree);
}
