/*
 * Loading view with one hook that shows a text value.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface TextValueView extends IViewDataLoading {

    void showValue(String text);
}
