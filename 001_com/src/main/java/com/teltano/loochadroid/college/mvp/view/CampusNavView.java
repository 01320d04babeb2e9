package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The launcher's nav page: it shows one of the server's guide pages, then moves on to the main
 * screen.
 */
public interface CampusNavView extends IViewDataLoading {

    /**
     * Shows page index of guidePages (wrapped to their count); null pages keep the default wait.
     */
    void showGuidePage(GuidePages guidePages, int index);
}
