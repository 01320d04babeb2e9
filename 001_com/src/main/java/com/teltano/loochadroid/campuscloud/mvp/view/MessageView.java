/*
 * Loading view that shows a message with an int type, an int count, or a retry option.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface MessageView extends IViewDataLoading {

    void showMessage(int type, String message);

    void showCount(int count);

    void showRetry();
}
