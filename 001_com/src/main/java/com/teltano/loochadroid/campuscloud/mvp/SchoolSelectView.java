package com.teltano.loochadroid.campuscloud.mvp;

import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

/**
 * School picker: nearby schools under a title, or the results of a name search. Each show method
 * leaves one panel visible.
 */
public interface SchoolSelectView extends IViewDataLoading {

    void showLocationUnknown();

    void showSearchResult();

    void showSearchTitle();

    void showSchools(List<SchoolNew> schools, boolean isRefresh);

    void appendSchools(List<SchoolNew> schools, boolean isRefresh);
}
