/*
 * View contract for a cover list that can be cleared or reset. getDataCount lets a caller ask how
 * many covers the view already holds.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface LiveCoverView extends IView {
    void showCovers(List<CoverInfo> data, boolean clearAll);

    void showCoverUrl(String url, boolean reset);

    int getDataCount();
}
