package com.teltano.loochadroid.college.ui.control;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view of the college main screen with a page's lifecycle: it builds its content once in
 * initControl, and its host tells it when it shows, hides, pauses and goes.
 */
public abstract class AbsMainPageControl extends FrameLayout {

    /** Told when a page starts and ends loading, so that the screen's refresh icon turns meanwhile. */
    public interface OnRefreshStatusListener {
        void onRefreshStart();

        void onRefreshEnd();
    }

    private boolean initDone;

    public AbsMainPageControl(Context context) {
        super(context);
    }

    public AbsMainPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the content; true when this call built it. */
    public boolean initControl() {
        return false;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    /** The width of one of the control's two columns of items. */
    public int getItemWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width / 2;
    }

    public void onShow() {
        onResume();
    }

    public void onHide() {
        onPause();
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRelease();

    public abstract boolean isVisible();

    public abstract void setFragmentRef(Fragment fragment);

    public abstract Fragment getFragment();
}
