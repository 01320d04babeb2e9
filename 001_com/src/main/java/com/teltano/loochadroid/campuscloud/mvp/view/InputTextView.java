/*
 * Loading view that is given a default text to show.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface InputTextView extends IViewDataLoading {

    void showText(String defText);
}
