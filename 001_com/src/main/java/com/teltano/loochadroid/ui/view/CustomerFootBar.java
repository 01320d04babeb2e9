/*
 * A bottom bar that hides itself as soon as a registered view is touched.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 当触摸指定的view时隐藏自身的底栏
 */

public class CustomerFootBar extends RelativeLayout implements View.OnTouchListener{
    public CustomerFootBar(Context context) {
        super(context);
    }

    public CustomerFootBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerFootBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchDismissView(View dismissView) {
        if (dismissView != null) {
            // This replaces any touch listener the view already had.
            dismissView.setOnTouchListener(this);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // It hides on any touch action, including the first down, and never shows itself again.
        this.setVisibility(GONE);
        // Returning false lets the touched view still handle the event.
        return false;
    }
}
