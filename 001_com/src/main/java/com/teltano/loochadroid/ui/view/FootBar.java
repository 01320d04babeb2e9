package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom bar of a sliding screen. Its items are the child views that its layout holds; a click
 * on one reports the item's view id to the listener.
 */
public class FootBar extends LinearLayout implements View.OnClickListener {

    public interface OnFootBarItemClickListener {
        void onFootBarItemClick(int resId);
    }

    private OnFootBarItemClickListener listener;

    public FootBar(Context context) {
        super(context);
    }

    public FootBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFootBarOnItemClickListener(OnFootBarItemClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onFootBarItemClick(v.getId());
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
