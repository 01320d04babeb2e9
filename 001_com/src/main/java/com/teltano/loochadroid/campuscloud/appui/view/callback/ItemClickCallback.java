package com.teltano.loochadroid.campuscloud.appui.view.callback;

import android.view.View;

/**
 * Told of a short tap on an item that was not dragged.
 */
public interface ItemClickCallback {
    void onItemClick(View view);
}
