/*
 * Extends SeekBar so that a text string can be drawn on top of its thumb. Each non-null thumb
 * passed to setThumb is wrapped in ThumbTextDrawable. The wrapper draws the original thumb, then
 * draws the text centred on it. It also forwards bounds, state, alpha, colour filter and sizes to
 * the wrapped drawable. setText and getText reach the text through the current wrapper, so until a
 * thumb is set they do nothing or return null.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.R;

public class MoveBar extends SeekBar {
	/**
	 * Current wrapper around the thumb; it is null until a non-null thumb is set, and each
	 * setThumb call with a thumb replaces it.
	 */
	private ThumbTextDrawable thumbDrawable;

	public MoveBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoveBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveBar(Context context) {
		super(context);
	}

	/**
	 * The text is stored in the wrapper, not here. A value set before any thumb exists is dropped,
	 * and replacing the thumb starts again with no text.
	 */
	public void setText(String text) {
		if (thumbDrawable != null) {
			thumbDrawable.setText2(text);
		}
	}

	public String getText() {
		return thumbDrawable != null ? thumbDrawable.getText2() : null;
	}

	@Override
	public void setThumb(Drawable thumb) {
		// Detaches the old wrapper so it no longer invalidates this view.
		if (thumbDrawable != null && thumb != thumbDrawable) {
			thumbDrawable.setCallback(null);
			thumbDrawable = null;
		}
		// A null thumb leaves thumbDrawable null, so the SeekBar is given no thumb at all.
		if (thumb != null) {
			thumbDrawable = new ThumbTextDrawable(thumb);
			thumbDrawable.setCallback(this);
		}
		super.setThumb(thumbDrawable);
	}

	/**
	 * Draws the wrapped thumb and then the text, in white, at a size taken from a dimension
	 * resource.
	 */
	private static class ThumbTextDrawable extends Drawable {

		private String text;
		private TextPaint textPaint;
		private Drawable thumb;

		public ThumbTextDrawable(Drawable thumb) {
			super();
			this.thumb = thumb;
			textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.theme_dimen_text_small));
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTypeface(Typeface.DEFAULT);
		}

		public void setText2(String text) {
			this.text = text;
			invalidateSelf();
		}

		public String getText2() {
			return text;
		}

		@Override
		public void draw(Canvas canvas) {
			if (thumb != null) {
				thumb.draw(canvas);
				if (!TextUtils.isEmpty(text)) {
					Rect thumbBounds = thumb.getBounds();
					if (thumbBounds != null) {
						// Horizontal centre minus half the measured text width: bounds 10 to 50
						// give 10 + 20 = 30, and text 16 wide starts at 22.
						float left = thumbBounds.left + (thumbBounds.right - thumbBounds.left) / 2 - textPaint.measureText(text) / 2;
						Rect padding = new Rect();
						thumb.getPadding(padding);
						Rect outRect = new Rect();
						textPaint.getTextBounds(text, 0, text.length(), outRect);
						// Centres the text bounds within the height minus padding, from the bounds'
						// top; outRect.top is negative (the ascent). Top 0, height 40, padding 4
						// and 4, text top -12 and bottom 0 gives 0 + 4 + 16 + 6 = 26.
						float top = thumbBounds.top + padding.top + (thumbBounds.height() - padding.top - padding.bottom) / 2 - (outRect.top + outRect.bottom) / 2f;
						canvas.drawText(text, left, top, textPaint);
					}
				}
			}
		}

		@Override
		public int getIntrinsicHeight() {
			return thumb != null ? thumb.getIntrinsicHeight() : super.getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return thumb != null ? thumb.getIntrinsicWidth() : super.getIntrinsicWidth();
		}

		@Override
		public void jumpToCurrentState() {
			super.jumpToCurrentState();
			if (thumb != null) {
				thumb.jumpToCurrentState();
			}
		}

		@Override
		public boolean isStateful() {
			return thumb != null ? thumb.isStateful() : super.isStateful();
		}

		@Override
		public boolean setState(int[] stateSet) {
			return thumb != null ? thumb.setState(stateSet) : super.setState(stateSet);
		}

		/**
		 * Both setBounds forms copy the bounds onto the thumb, because draw places the text using
		 * the thumb's own bounds.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
			if (thumb != null) {
				thumb.setBounds(left, top, right, bottom);
			}
		}

		@Override
		public void setBounds(Rect bounds) {
			super.setBounds(bounds);
			if (thumb != null) {
				thumb.setBounds(bounds);
			}
		}

		/**
		 * Alpha and colour filter go only to the thumb; the text paint keeps its own colour.
		 */
		@Override
		public void setAlpha(int alpha) {
			if (thumb != null) {
				thumb.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			if (thumb != null) {
				thumb.setColorFilter(cf);
			}
		}

		@Override
		public int getOpacity() {
			// Without a thumb nothing is drawn, so the opacity is reported as unknown.
			return thumb != null ? thumb.getOpacity() : PixelFormat.UNKNOWN;
		}
	}
}
