/*
 * Declares a data-loading view driven by three separate boolean setters for refresh, empty and
 * loading flags.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface BooleanStateView extends IViewDataLoading {
    void setRefreshFlag(boolean b);

    void setEmptyFlag(boolean b);

    void setLoadingFlag(boolean b);
}
