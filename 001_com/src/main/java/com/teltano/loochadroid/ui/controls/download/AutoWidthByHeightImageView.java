package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose width follows its measured height at the aspect ratio of its image. Without an
 * image, or with an image of no size, it measures as a plain image view.
 */
public class AutoWidthByHeightImageView extends ImageView {

	public AutoWidthByHeightImageView(Context context) {
		super(context);
	}

	public AutoWidthByHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoWidthByHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int height = getMeasuredHeight();
		// For example, a 200x100 image shown 60 high is 120 wide.
		int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
		setMeasuredDimension(width, height);
	}
}
