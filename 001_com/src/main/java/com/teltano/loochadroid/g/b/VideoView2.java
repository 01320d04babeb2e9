package com.teltano.loochadroid.g.b;

import android.net.Uri;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * View side of the video screen; the presenter pushes the title, the thumbnail and the resolved
 * uri.
 */
public interface VideoView2 extends IViewDataLoading {

    void showVideoUri(Uri uri);

    void showTitle(String title);

    void showThumb(String thumb);
}
