package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SingleGiftPresenter;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.view.ListLoadingView;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCommdityGiftReturn extends ActSlidingBase implements ListLoadingView {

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

    // The gift presenter's view: the gift dialog is the whole screen, so its list states show nothing here.
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showRetry() {
    }

    @Override
    public void showMessage(String info) {
        ApplicationUtil.showToast(info);
    }
}
