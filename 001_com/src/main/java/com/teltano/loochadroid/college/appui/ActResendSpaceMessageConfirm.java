/*
 * Shows a transparent, title-less resend screen whose behaviour comes from the attached resend
 * presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.ResendMessagePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ResendMessagePresenterImpl;

/**
 * 重发
 */
public class ActResendSpaceMessageConfirm extends ActSlidingBase<ResendMessagePresenter>{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentMode(true);
        attachPresenter(new ResendMessagePresenterImpl());
    }

    @Override
    public int getThemeId() {
        // Returned through getThemeId so that the base applies this theme, which matches the
        // transparent mode set in onCreate.
        return R.style.TransNoTitleBar;
    }
}
