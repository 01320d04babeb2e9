/*
 * Loading view that shows one GuidePage and toggles its own loading indicator by flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.GuidePage;
import com.teltano.mvp.view.IViewDataLoading;

public interface GuidePageView extends IViewDataLoading {

    void showGuidePage(GuidePage page);

    void setGuideLoading(boolean loading);
}
