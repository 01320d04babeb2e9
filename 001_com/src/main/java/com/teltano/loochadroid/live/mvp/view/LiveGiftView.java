/*
 * Gift panel contract that exposes the room id and the gift adapter, and lets a caller clear the
 * gifts.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.ui.adapter.LiveGiftsAdapter;
import com.teltano.mvp.view.IView;

public interface LiveGiftView extends IView {
    String getRoomId();

    void clearGifts();

    LiveGiftsAdapter getGiftAdapter();
}
