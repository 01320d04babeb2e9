/*
 * Frameless dialog-style activity that shows the layout_gray_translate content and hands its work
 * to a FastRegisterPresenter. Both padding values and both margin values it reports to the base
 * class are zero.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DefaultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FastRegisterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.DetailLoadingView;

public class ActRegisterMiddlePage extends ActSlidingBase<DefaultPresenter<DetailLoadingView>> implements DetailLoadingView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gray_translate);
        // The presenter is attached only after the content view is set, so it starts with the
        // layout already in place.
        setPresenter(new FastRegisterPresenter());
    }

    @Override
    public int getThemeResId() {
        return R.style.CustomDialog_NoFrame;
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }
}
