package com.teltano.loochadroid.college.appui.view.listener;

import android.view.View;

/**
 * Told of a click on one item of a list or page.
 */
public interface ItemClickListener {

    void onItemClick(View v);
}
