/*
 * Draws a progress ring over the ImageView: a white inner ring, a track arc and a progress arc,
 * with a scaled logo and "HOT" text placed where the two arcs meet. initPaints builds the paints
 * and decodes the logo; it runs from each constructor and again on attach if a detach released
 * them. setProgress stores the value and asks for a redraw. onDraw splits the circle by progress
 * against max and places the logo with getPointX and getPointY.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.DensityUtil;

public class HotGroupProgressView extends ImageView {

	public HotGroupProgressView(Context context) {
		super(context);
		initPaints();
	}

	public HotGroupProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private float progress = 0f;
	private float max = 100f;
	private Bitmap logo = null;
	private int padding;
	private float strokeWidth;

	private Paint progressPaint = null;
	private Paint trackPaint = null;
	private Paint textPaint = null;
	private Paint ringPaint = null;

	public void initPaints() {
		// One pixel on top of 2dp makes the track and progress arcs one pixel wider than the white
		// ring, which uses plain 2dp.
		strokeWidth = DensityUtil.dip2px(2f) + 1;
		logo = BitmapFactory.decodeResource(getResources(), R.drawable.hot_group_reco_logo);
		padding = DensityUtil.dip2px(8f);

		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(R.color.hi_classmate_hotset_stroke_color));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

		trackPaint = new Paint();
		trackPaint.setColor(getResources().getColor(R.color.hi_classmate_hotset_bg_color));
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		textPaint.setTypeface(font);
		textPaint.setTextSize(DensityUtil.dip2px(6f));
		textPaint.setStrokeWidth(DensityUtil.dip2px(100f));
		textPaint.setColor(Color.WHITE);

		ringPaint = new Paint();
		ringPaint.setColor(Color.WHITE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(DensityUtil.dip2px(2f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before layout gives the view a size there is nothing to fit the ring into, so only the
		// ImageView content is drawn.
		if (getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on this
		// canvas, including the scaled-down logo.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int width = getWidth();
		int height = getHeight();
		float left = padding;
		RectF oval = new RectF();
		oval.left = left;
		// The top edge is pushed down a further 10dp, so the oval is only a circle when the view
		// is 10dp taller than it is wide.
		oval.top = padding + DensityUtil.dip2px(10f);
		oval.right = width - padding;
		oval.bottom = height - padding;
		
		RectF ringOval = new RectF();
		ringOval.left = oval.left + DensityUtil.dip2px(2f);
		ringOval.top = oval.top + DensityUtil.dip2px(2f);
		ringOval.right = oval.right - DensityUtil.dip2px(2f);
		ringOval.bottom = oval.bottom - DensityUtil.dip2px(2f);
		canvas.drawArc(ringOval, 0, 360, false, ringPaint);
		
		// With progress 25 of max 100, the track starts at -90° (12 o'clock) and sweeps 270°
		// clockwise to 180°. The progress arc starts at 180° and sweeps the remaining 90° back to
		// 12 o'clock, so the filled part always ends at the top.
		canvas.drawArc(oval, 360f * (1f - progress / max) - 90f, 360f * (progress / max), false, progressPaint);
		canvas.drawArc(oval, -90f, 360 * (1f - progress / max), false, trackPaint);
		
		// Half the oval's height is used as the radius for placing the logo.
		float r = (oval.bottom - oval.top) / 2;
		canvas.save();
		
		// Translating between save and restore lets the logo and text be drawn in a local frame
		// whose origin is the anchor point.
		canvas.translate(getPointX(r), getPointY(r));
		
		Rect logoRect_src = new Rect(0, 0, logo.getWidth(), logo.getHeight());
		// Integer division scales the logo to two thirds and truncates, e.g. 45×30 becomes 30×20.
		Rect logoRect_des = new Rect(0, 0, logo.getWidth() * 2 / 3, logo.getHeight() * 2 / 3);
		if (progress > 0){
			canvas.drawBitmap(logo, logoRect_src, logoRect_des, null);
			canvas.drawText("HOT", logoRect_des.left + DensityUtil.dip2px(2f), logoRect_des.top + DensityUtil.dip2px(6f), textPaint);
		}
		canvas.restore();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Uses θ = (1 − progress/max)·2π, with π taken as 3.14, and returns x = r·sinθ + r. For
	 * progress 25 of 100, θ ≈ 3π/2, so x ≈ 0. For progress 0, θ ≈ 2π, so x ≈ r.
	 */
	public float getPointX(float r) {
		return (float) (r * Math.sin((1f - progress / max) * 3.14f * 2f)) + r;
	}

	/**
	 * Uses the same angle as getPointX and returns y = r − r·cosθ + 6dp. At progress 0, y ≈ 6dp.
	 * At progress 25, y ≈ r + 6dp.
	 */
	public float getPointY(float r) {
		return (float) (r - r * Math.cos((1f - progress / max) * 3.14f * 2f)) + DensityUtil.dip2px(6f);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach sets logo to null, so a null logo means the view is being attached again and the
		// bitmap and paints must be rebuilt before the next draw.
		if (logo == null) {
			initPaints();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is recycled here and decoded again by initPaints in onAttachedToWindow.
		logo.recycle();
		logo = null;
		progressPaint = null;
		trackPaint = null;
		textPaint = null;
	}

}
