/*
 * A floating, transparent activity that hosts a CityControl for choosing a city within the
 * province passed in the "province" extra. The control's presenter is added as a sub-presenter of
 * a plain BasePresenter. A touch-down that no view handles closes the screen when a focused view
 * with a window token exists.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CityControl;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusCitySelect extends ActSlidingBase {
    private CityControl cityControl;
    private String province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("province")) {
            // When the extra is missing, province stays null and null is passed on to
            // setProvinceId.
            province = intent.getStringExtra("province");
        }
        super.onCreate(savedInstanceState);
        setFloating(true);
        setForegroundColor(0);
        // The control is created and added only once, even if this code runs again.
        if (cityControl == null) {
            cityControl = new CityControl(this);
            cityControl.initViews(this);
            cityControl.setProvinceId(province);
            cityControl.onResume();
            setBody(cityControl);
        }
        cityControl.setVisibility(View.VISIBLE);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(cityControl.getPresenter());
    }

    @Override
    public int getThemeResId() {
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so taps handled by
        // the control do not close the screen.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
