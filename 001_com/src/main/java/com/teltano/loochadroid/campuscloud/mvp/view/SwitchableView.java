/*
 * Loading view with boolean switches for loading, the empty state and the footer.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface SwitchableView extends IViewDataLoading {

    void setLoadingEnabled(boolean enabled);

    void setEmptyVisible(boolean visible);

    void setFooterVisible(boolean visible);
}
