/*
 * A cursor view fed with lists of cloud coin history entries, which can also return such a list.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.VideoCloudCoinHis;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface CloudCoinHistoryView extends CursorView<List<VideoCloudCoinHis>> {

    List<VideoCloudCoinHis> getCoinHistory();
}
