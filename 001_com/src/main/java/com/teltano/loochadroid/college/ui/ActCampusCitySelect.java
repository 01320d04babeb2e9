/*
 * A transparent, title-less city picker drawn over the previous screen. It reads an optional
 * province id from the intent and passes it to a CityControl, which loads and shows the cities.
 * The control's presenter is nested under a base presenter, and a touch-down that reaches the
 * activity closes it.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CityControl;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusCitySelect extends ActSlidingBase{
    private CityControl cityControl;
    private String province ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
		// Read before super.onCreate so the province is available when the control is built below.
		if (intent != null&& intent.hasExtra("province")) {
            province = intent.getStringExtra("province");
		}
		super.onCreate(savedInstanceState);
        setTitleBarHidden(true);
        setBodyBackgroundColor(0);
		if (cityControl == null) {
			cityControl = new CityControl(this);
            cityControl.init(this);
            // The province must be set before loadCities, which uses it to choose what to load;
            // without the extra it stays null.
            cityControl.setProvinceId(province);
			cityControl.loadCities();
            setBody(cityControl);
		}
        cityControl.setVisibility(View.VISIBLE);
        // The control's presenter is added as a sub-presenter so it follows the activity's
        // presenter.
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(cityControl.getPresenter());
	}

    @Override
    protected int getThemeId() {
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int[] getMargins() {
        // Zero margins and padding let the transparent body fill the window.
        return new int[]{0,0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0,0};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-downs arrive here only when no view consumed them, and then the screen closes if a
        // focused view with a window token exists.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
