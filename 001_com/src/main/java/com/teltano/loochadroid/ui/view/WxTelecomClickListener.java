/*
 * Holds one WxTelecomView and passes every click, with the clicked view, to its onRetryClicked;
 * the private constructor leaves create as the only way to build one.
 */
package com.teltano.loochadroid.ui.view;

import android.view.View;

// Forwards clicks to WxTelecomView.onRetryClicked
final class WxTelecomClickListener implements View.OnClickListener {
    private final WxTelecomView view;

    private WxTelecomClickListener(final WxTelecomView view) {
        super();
        this.view = view;
    }

    public static View.OnClickListener create(final WxTelecomView view) {
        return new WxTelecomClickListener(view);
    }

    @Override
    public void onClick(final View v) {
        this.view.onRetryClicked(v);
    }

}
