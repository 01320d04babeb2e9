/*
 * Activity with no visible head and a translucent no-title theme. It creates a
 * SpaceMessageResendPresenter and immediately asks it to reload its data.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageResendPresenter;

public class ActResendSpaceMessageConfirm extends ActSlidingBase<LoadingPresenter> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHead();
        // setPresenter must run first, because getPresenter() on the next line reads the presenter
        // stored here.
        setPresenter(new SpaceMessageResendPresenter());
        getPresenter().reloadData();
    }

    @Override
    public int getThemeResId() {
        return R.style.TransNoTitleBar;
    }

}
