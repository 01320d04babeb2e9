/*
 * List-loading view that can show quit and be handed an Android Intent.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.content.Intent;

import com.teltano.mvp.view.ListLoadingView;

public interface IntentView extends ListLoadingView {

    void showQuit();

    void handleIntent(Intent intent);
}
