package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button that shows an image or a text: setting a text hides the image, setting an image hides
 * the text (the popup menu's button shows its single item's text, else its icon).
 */
public class TextImageView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setVisibility(GONE);
        addView(textView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        imageView.setVisibility(TextUtils.isEmpty(text) ? VISIBLE : GONE);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        showImage(drawable != null);
    }

    private void showImage(boolean shown) {
        if (shown) {
            imageView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setTextStyle(int style) {
        textView.setTypeface(Typeface.defaultFromStyle(style));
    }

    /** An image resource; 0 shows none. */
    public void setImage(int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(resId);
        }
        showImage(resId != 0);
    }

    /** The image's size in pixels; a negative value keeps that side wrapped. */
    public void setImageSize(float width, float height) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = width < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(width);
        params.height = height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(height);
        imageView.setLayoutParams(params);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /** A background resource; 0 removes the background. */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }
}
