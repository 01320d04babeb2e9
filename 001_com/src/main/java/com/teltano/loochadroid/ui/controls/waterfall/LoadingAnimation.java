package com.teltano.loochadroid.ui.controls.waterfall;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * A turning arc drawn in the middle of a view while something loads. Each draw asks the view for
 * the next frame until stop is called.
 */
public class LoadingAnimation {

	/** One full turn takes this long. */
	private static final long TURN_MILLIS = 1000;
	private static final float SWEEP = 270f;

	private final View view;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final long startTime = SystemClock.uptimeMillis();
	private boolean running = true;

	public LoadingAnimation(View view) {
		this.view = view;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xff999999);
	}

	public void draw(Canvas canvas, int width, int height) {
		if (!running || width <= 0 || height <= 0) {
			return;
		}
		// The arc fills half of the shorter side, centred.
		float size = Math.min(width, height) / 2f;
		float stroke = Math.max(2f, size / 10f);
		paint.setStrokeWidth(stroke);
		float left = (width - size) / 2f;
		float top = (height - size) / 2f;
		bounds.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
		long elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS;
		float angle = 360f * elapsed / TURN_MILLIS;
		canvas.drawArc(bounds, angle, SWEEP, false, paint);
		view.postInvalidateOnAnimation();
	}

	public void stop() {
		running = false;
	}
}
