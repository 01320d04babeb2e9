package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface AppView extends IViewDataLoading {
    /*CHECK*/ void updateProgress(int arg0, int arg1);
    /*CHECK*/ void updateStatus(int arg0);
}
