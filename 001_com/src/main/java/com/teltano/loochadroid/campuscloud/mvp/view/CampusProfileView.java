package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.cachebean.CacheStudent;

public interface CampusProfileView extends IViewDataLoading {
    void bindStudent(CacheStudent student);
}
