/*
 * WebViewPresenter contract that also returns the FullscreenChromeClient nested in
 * BaseWebPresenter and accepts an int progress value.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BaseWebPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;

public interface WebPagePresenter<V extends WebContentView> extends WebViewPresenter<V> {
    BaseWebPresenter.FullscreenChromeClient getChromeClient();
    void setProgress(int progress);
}
