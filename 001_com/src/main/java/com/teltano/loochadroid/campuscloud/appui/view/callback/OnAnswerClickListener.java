package com.teltano.loochadroid.campuscloud.appui.view.callback;

import android.view.View;

/**
 * Told which answer of a question message was tapped.
 */
public interface OnAnswerClickListener {
    void onItemClick(View view);
}
