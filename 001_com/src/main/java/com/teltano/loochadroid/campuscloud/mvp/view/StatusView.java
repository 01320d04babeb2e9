/*
 * A plain view with a refreshing flag and a call that clears its state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

public interface StatusView extends IView {

    void setRefreshing(boolean refreshing);

    void clearState();
}
