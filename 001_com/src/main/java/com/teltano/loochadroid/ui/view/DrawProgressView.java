/*
 * The bar width is progress/max of the view width, drawn in a color and corner radius read from
 * XML, with a fallback color resource when none is given.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;

/**
 * Bar filled from the left in proportion to the progress.
 */
public class DrawProgressView extends View {

	Paint paint;
	/**
	 * Fixed at 100 with no setter, so progress is read as a percentage; it is not clamped.
	 */
	int max = 100;
	int progress;
	float cornerRadius = 0;

	public DrawProgressView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public DrawProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	void initAttributes(Context context, AttributeSet attrs) {
		// -1 marks "no color given". A color attribute equal to -1 (opaque white) is therefore
		// also replaced by the fallback resource.
		int progressColor = -1;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawProgressView);
			if (ta != null) {
				// Indices 1 and 0 are positions in the DrawProgressView styleable array, for color
				// and corner radius.
				progressColor = ta.getColor(1, -1);
				cornerRadius = ta.getDimension(0, 0);
				ta.recycle();
			}
		}
		if (progressColor == -1) {
			progressColor = getResources().getColor(com.teltano.loochadroid.college.R.color.color_chat_voice_progress);
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(progressColor);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void reset() {
		this.progress = 0;
		this.invalidate();
	}

	public int getMax() {
		return max;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int viewWidth = this.getMeasuredWidth() == 0 ? this.getWidth() : getMeasuredWidth();
		int viewHeight = this.getMeasuredHeight() == 0 ? getHeight() : getMeasuredHeight();
		float drawWidth = viewWidth * (progress * 1.0f / max);
		RectF drawRect = new RectF(0, 0, drawWidth, viewHeight);
		if (cornerRadius > 0) {
			canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
		} else {
			canvas.drawRect(drawRect, paint);
		}
	}
}
