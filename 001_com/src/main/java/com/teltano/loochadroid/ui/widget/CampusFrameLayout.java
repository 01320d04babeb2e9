/*
 * A FrameLayout that differs only in layout: the constructors pass straight to the framework, and
 * onLayout runs the normal child layout inside a try block.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CampusFrameLayout extends FrameLayout {

    public CampusFrameLayout(Context context) {
        super(context);
    }

    public CampusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampusFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Any Exception from laying out children is caught and dropped, so layout stops at that
        // point for the remaining children instead of propagating up the view hierarchy.
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {

        }

    }
}
