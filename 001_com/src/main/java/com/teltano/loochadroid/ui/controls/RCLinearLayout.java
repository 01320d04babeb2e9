package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * The LinearLayout twin of RCRelativeLayout: a code-built screen body that inflates
 * getInflateLayout() into itself when its host calls init, and hears the host's activity results.
 */
public class RCLinearLayout extends LinearLayout {

    private boolean viewsInflated = false;

    public RCLinearLayout(Context context) {
        super(context);
    }

    public RCLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout inflated into this control; 0 inflates nothing.
     */
    public int getInflateLayout() {
        return 0;
    }

    /**
     * Inflates the layout once; later calls keep the views already there.
     */
    public void init(Context context) {
        if (!viewsInflated && getInflateLayout() != 0) {
            LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
        }
        viewsInflated = true;
    }

    public void initViews(Context context) {
        init(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }
}
