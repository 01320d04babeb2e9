package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * A root layout that tells when the soft keyboard opens or closes, from the change of its own
 * height, and hands the listener its scroll view so the page can scroll the focused part into
 * sight.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_INIT = -1;

    public interface OnKeyboardStateChangedListener {
        void onKeyboardStateChanged(ScrollView scrollView, int state);
    }

    /** The same listener under the name the college pages use. */
    public interface KeyboardStateListener extends OnKeyboardStateChangedListener {
    }

    private OnKeyboardStateChangedListener listener;
    private boolean hasInit = false;
    private boolean hasKeyboard = false;
    private int initHeight;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first full height is taken as the height without a keyboard.
        if (!hasInit) {
            hasInit = true;
            initHeight = b - t;
            notifyState(KEYBOARD_STATE_INIT);
            return;
        }
        int height = b - t;
        if (height > initHeight) {
            initHeight = height;
        }
        if (!hasKeyboard && height < initHeight) {
            hasKeyboard = true;
            notifyState(KEYBOARD_STATE_SHOW);
        } else if (hasKeyboard && height == initHeight) {
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onKeyboardStateChanged(findScrollView(this), state);
        }
    }

    private static ScrollView findScrollView(View view) {
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ScrollView found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
