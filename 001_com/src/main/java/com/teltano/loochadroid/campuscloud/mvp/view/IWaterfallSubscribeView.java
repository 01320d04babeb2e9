package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface IWaterfallSubscribeView extends IViewDataLoading {
    void hideSubscription();
}
