package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface AppView extends IViewDataLoading {
    void updateProgress(int progress, int arg1);
    void updateStatus(int status);
}
