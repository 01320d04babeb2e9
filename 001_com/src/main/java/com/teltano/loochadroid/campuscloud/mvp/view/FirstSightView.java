/*
 * A data-loading view for a paged list of FirstSightLover entries. It takes column count and page
 * size, the page index, refresh and load-more flags, and the result list.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface FirstSightView extends IViewDataLoading {
    void setPageSize(int columns, int pagesize);

    void setLoadingMore(boolean isLoadingMore);

    void setRefreshing(boolean isrefreshing);

    void setPageIndex(int idx);

    void setResultData(List<FirstSightLover> list);

    void getLoadingView();
}
