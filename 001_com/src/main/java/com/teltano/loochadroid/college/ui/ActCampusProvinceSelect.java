/*
 * Province picker shown with a transparent, title-less theme, zero padding and margins, and slide
 * mode 0. It hosts a ProvinceControl set up from the "show_return" and "name" extras, with the
 * control's presenter chained under a BasePresenter. A touch-down that reaches the activity
 * finishes it when the focused view has a window token.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.ProvinceControl;

public class ActCampusProvinceSelect extends ActSlidingBase {

    private ProvinceControl provinceControl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showHead();
        this.setSlideMode(0);
        if(provinceControl==null){
            provinceControl = new ProvinceControl(this);
            // Both options are set before initViews, so the views can be built with them.
            provinceControl.setShowReturn(this.getIntent().getBooleanExtra("show_return", false));
            provinceControl.setName(getIntent().getStringExtra("name"));
            provinceControl.initViews(this);
            // The control's onResume is called once here. This activity does not forward its own
            // onResume to the control.
            provinceControl.onResume();
            setBody(provinceControl);
        }
        provinceControl.setVisibility(View.VISIBLE);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(provinceControl.getPresenter());
    }

    @Override
    public int getThemeId()
    {
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int[] getPadding()
    {
        return new int[]{0,0};
    }

    @Override
    protected int[] getMargins()
    {
        return new int[]{0,0};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent receives only touches that no view consumed. It finishes on
        // ACTION_DOWN only when a focused view with a window token exists.
        if(event.getAction()==MotionEvent.ACTION_DOWN&&getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
