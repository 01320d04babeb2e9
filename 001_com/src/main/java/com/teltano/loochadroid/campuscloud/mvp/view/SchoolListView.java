/*
 * Loading view that renders a List of School items along with an isPaused flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface SchoolListView extends IViewDataLoading {

    void showSchools(List<School> items, boolean isPaused);
}
