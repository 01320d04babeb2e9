package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SingleGiftPresenter;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCommdityGiftReturn extends ActSlidingBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gift_empty_bottom_view);
        // The presenter is set after the content view, so the layout exists when it is attached.
        setPresenter(new SingleGiftPresenter());
    }

    @Override
    protected int[] getPadding() {
        // Null: this screen keeps the layout's padding and margins.
        return null;
    }

    @Override
    protected int[] getMargins() {
        return null;
    }
}
