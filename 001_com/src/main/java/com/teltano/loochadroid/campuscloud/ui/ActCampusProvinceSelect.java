/*
 * Hosts a ProvinceControl as the whole body of a transparent, title-less sliding screen with zero
 * padding and margins. onCreate passes the intent's "show_return" and "name" extras to the
 * control. It then adds the control's presenter as a sub-presenter of a plain BasePresenter. A
 * touch-down that no view consumes closes the screen.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.ProvinceControl;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusProvinceSelect extends ActSlidingBase {

    private ProvinceControl provinceControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHead();
        setSlideMode(0);
        if (provinceControl == null) {
            provinceControl = new ProvinceControl(this);
            provinceControl.setShowReturn(getIntent().getBooleanExtra("show_return", false));
            provinceControl.setName(getIntent().getStringExtra("name"));
            provinceControl.attachActivity(this);
            // The control's onResume is called once, by hand, right after it is attached.
            provinceControl.onResume();
            setBody(provinceControl);
        }
        provinceControl.setVisibility(View.VISIBLE);
        setPresenter(new BasePresenter());
        // This must follow setPresenter, because getPresenter returns the BasePresenter installed
        // on the line above.
        getPresenter().addSubPresenter(provinceControl.getPresenter());
    }

    @Override
    public int getThemeResId() {
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int[] getPadding() {
        // Zero padding and zero margins replace the base class values, so the control fills the
        // window.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only receives touches that no view consumed. A down event there finishes
        // the screen, but only while some view holds focus and has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }
}
