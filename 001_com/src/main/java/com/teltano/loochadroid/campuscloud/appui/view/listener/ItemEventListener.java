package com.teltano.loochadroid.campuscloud.appui.view.listener;

import com.teltano.loochadroid.campuscloud.appui.view.callback.OnAnswerClickListener;

/**
 * Told about the taps inside a chat row: an answer option (onItemClick) and the row's other
 * events, by type with the object they concern.
 */
public interface ItemEventListener extends OnAnswerClickListener {
    void onItemEvent(int type, Object object);
}
