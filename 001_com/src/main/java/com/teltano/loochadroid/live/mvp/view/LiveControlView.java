/*
 * Data-loading view contract with callbacks for cancelling and for stopping control.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LiveControlView extends IViewDataLoading {
    void onCancel();

    void stopControl();
}
