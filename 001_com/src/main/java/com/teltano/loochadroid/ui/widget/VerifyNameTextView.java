package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;

/**
 * A user's name. A verified user (one whose id the app knows) gets a small badge after the name.
 */
public class VerifyNameTextView extends TextView {

    private static final int BADGE_COLOR = 0xFFFF9800;

    public VerifyNameTextView(Context context) {
        super(context);
    }

    public VerifyNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setName(String name) {
        setText(name);
    }

    /**
     * Shows the name and the badge of the user with that id.
     */
    public void setUserName(String name, String userId) {
        setText(name);
        setVerifyName(LoochaCookie.isKnownId(userId));
    }

    public void setVerifyName(boolean verified) {
        GradientDrawable badge = null;
        if (verified) {
            int size = Math.round(getTextSize() * 0.6f);
            badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setColor(BADGE_COLOR);
            badge.setSize(size, size);
            setCompoundDrawablePadding(size / 2);
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
    }
}
