package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title of a screen's title bar: a title (or a title and a subtitle side by side) with optional
 * icons, an arrow when it opens a menu, and a notice mark.
 */
public class TitleMenuButton extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView expandView;
    /** Shown when there is news behind the menu. */
    public View noticeView;
    private boolean expandable = true;

    public TitleMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setSingleLine();
        addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setSingleLine();
        subtitleView.setVisibility(GONE);
        addView(subtitleView);
        expandView = new ImageView(context);
        addView(expandView);
        // a small red dot beside the title
        noticeView = new View(context);
        noticeView.setBackgroundColor(0xffe53935);
        noticeView.setVisibility(GONE);
        int dot = Math.round(6 * getResources().getDisplayMetrics().density);
        addView(noticeView, new LayoutParams(dot, dot));
    }

    public void setTextSizeWithUnit(int unit, float size) {
        titleView.setTextSize(unit, size);
        subtitleView.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
    }

    public void setTextStyle(int style) {
        titleView.setTypeface(Typeface.defaultFromStyle(style));
        subtitleView.setTypeface(Typeface.defaultFromStyle(style));
    }

    public void setTitle(CharSequence title, int drawableLeft, int drawableRight) {
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, drawableRight, 0);
        subtitleView.setVisibility(GONE);
    }

    public void setTitleAndSubtitle(CharSequence title, CharSequence subtitle, int drawableLeft, int drawableRight) {
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
        subtitleView.setText(subtitle);
        subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /** The arrow after the title. */
    public void setExpandImage(int resId) {
        expandView.setImageResource(resId);
        expandView.setVisibility(expandable ? VISIBLE : GONE);
    }

    /** Whether the title opens a menu (and so shows its arrow). */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        expandView.setVisibility(expandable ? VISIBLE : GONE);
    }
}
