/*
 * Builds a CompoundButton whose background and text colors come from LoochaBtn attributes. The
 * one- and two-argument constructors chain into the three-argument one, which reads the attributes
 * and then calls initView. initView sets a StateListDrawable that maps every state to one
 * CheckableRoundRectDrawable, plus a ColorStateList keyed on the checked state when checkable, or
 * on pressed otherwise.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.drawable.CheckableRoundRectDrawable;

public class LoochaButton extends CompoundButton {

    /**
     * Replaced with a new drawable each time createBackground runs.
     */
    CheckableRoundRectDrawable bgDrawable;

    private int normalBgColor;
    private int pressedBgColor;
    private int normalTextColor;
    private int pressedTextColor;
    private float cornerRadius;
    private float strokeWidth;
    private boolean checkable;


    public LoochaButton(Context context) {
        this(context, null);
    }

    public LoochaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoochaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With no attributes, every color stays 0 (transparent), the radius and stroke stay 0 and
        // checkable stays false.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoochaBtn);
            normalBgColor = ta.getColor(R.styleable.LoochaBtn_lb_normal_bg_color, 0xffffffff);
            pressedBgColor = ta.getColor(R.styleable.LoochaBtn_lb_pressed_bg_color, 0xffffffff);
            normalTextColor = ta.getColor(R.styleable.LoochaBtn_lb_normal_text_color, 0x00000000);
            pressedTextColor = ta.getColor(R.styleable.LoochaBtn_lb_pressed_text_color, 0xffffffff);
            // Transparent serves as the "unset" marker, so a normal text color left out, or set to
            // fully transparent, falls back to pressedBgColor.
            if (normalTextColor == 0x00000000) {
                normalTextColor = pressedBgColor;
            }
            cornerRadius = ta.getDimension(R.styleable.LoochaBtn_lb_corner_radius, 0);
            strokeWidth = ta.getDimension(R.styleable.LoochaBtn_lb_stroke_width, 0);
            checkable = ta.getBoolean(R.styleable.LoochaBtn_lb_checkable, false);
            ta.recycle();
        }
        initView();
    }

    private void initView() {
        setBackgroundDrawable(createBackground());
        setTextColor(createTextColors(normalTextColor, pressedTextColor));
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /**
     * Every entry holds the same drawable, so the list picks that drawable in every state.
     */
    public StateListDrawable createBackground() {
        StateListDrawable drawable = new StateListDrawable();
        CheckableRoundRectDrawable bgDrawable = getBgDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked, android.R.attr.state_enabled}, bgDrawable);//pressed
        drawable.addState(new int[]{android.R.attr.state_enabled}, bgDrawable);//normal
        drawable.addState(new int[]{}, bgDrawable);//unable
        return drawable;
    }

    private CheckableRoundRectDrawable getBgDrawable() {
        bgDrawable = new CheckableRoundRectDrawable();
        bgDrawable.setCornerRadius(cornerRadius);//圆角
        bgDrawable.setFillColor(pressedBgColor);//填充颜色
        bgDrawable.setBackgroundColor(normalBgColor);
        bgDrawable.setStrokeWidth(strokeWidth);//边框宽度
        bgDrawable.setCheckable(checkable);
        return bgDrawable;
    }

    /**
     * ColorStateList uses the first entry whose states are all present, so the empty set must stay
     * last. When checkable, a checked button gets pressedColor whether or not it is enabled.
     * Otherwise only a pressed and enabled button does, and a pressed but disabled one falls
     * through to normalColor.
     */
    private ColorStateList createTextColors(int normalColor, int pressedColor) {
        int[] colors;
        int[][] states;
        if (checkable) {
            colors = new int[]{
                    pressedColor,
                    pressedColor,
                    normalColor,
                    normalColor,
            };
            states = new int[][]{
                    new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{}
            };
        } else {
            colors = new int[]{
                    pressedColor,
                    normalColor,
                    normalColor,
            };
            states = new int[][]{
                    new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{}
            };
        }
        return new ColorStateList(states, colors);
    }
}
