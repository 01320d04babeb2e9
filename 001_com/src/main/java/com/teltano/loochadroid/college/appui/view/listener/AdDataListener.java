package com.teltano.loochadroid.college.appui.view.listener;

import android.view.View;

/**
 * Told of a click on an advert; the clicked view carries the advert as its tag.
 */
public interface AdDataListener {

    void onAdViewClick(View view);
}
