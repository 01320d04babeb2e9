/*
 * Click listener that passes each clicked view straight to the guide pager adapter's
 * onSkipClicked.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.view.View;

final class GuideClickListener implements View.OnClickListener {

    private final ActGuide.GuidePagerAdapter adapter;

    private GuideClickListener(ActGuide.GuidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The constructor is private, so listeners are made only here, one new instance per call, each
     * bound to the given adapter.
     */
    public static View.OnClickListener create(ActGuide.GuidePagerAdapter adapter) {
        return new GuideClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        this.adapter.onSkipClicked(v);
    }
}
