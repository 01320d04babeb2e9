/*
 * List-loading view that shows Gift items with a refresh flag, and a separate int count.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.Gift;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface GiftListView extends ListLoadingView {

    void showGifts(List<Gift> gifts, boolean isRefresh);

    void showGiftCount(int size);
}
