package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface SpaceAnnouncementView extends IViewDataLoading {
    /*CHECK*/ void a(String arg0, boolean arg1);
}
