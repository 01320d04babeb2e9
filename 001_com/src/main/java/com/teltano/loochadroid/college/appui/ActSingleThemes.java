/*
 * Shows a theme-sorted view under the classmate-meet title. A plain BasePresenter is attached
 * first, so getPresenter can then take the view's presenter as a sub-presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;

public class ActSingleThemes extends ActSlidingBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeSortedView themeView = new ThemeSortedView(this);
        setTitle(R.string.classmate_meet);
        setBody(themeView);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(themeView.getPresenter());
    }
}
