package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface MatchView extends IViewDataLoading {
    /*CHECK*/ void showMemberAvatar(int arg0);
}
