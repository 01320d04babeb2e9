package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * A row of the debug demo list (ActDemo) that no other code opens: nothing in the tree tells what
 * it showed, so it opens as an empty page.
 */
public class ActWebSubmit extends ActSlidingBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new BasePresenter());
    }
}
