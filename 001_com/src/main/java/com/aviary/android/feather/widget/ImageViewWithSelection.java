/*
 * Draws a selection drawable behind the image of an ImageView, sized to where the image lands on
 * screen and grown by per-side insets. readAttributes takes the drawable and four insets from the
 * styled attributes. onLayout and setPadding keep the left and top padding cached, and onDraw maps
 * the drawable bounds through the image matrix and that padding before drawing.
 */
package com.aviary.android.feather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aviary.android.feather.R;

public class ImageViewWithSelection extends ImageView {
	private Rect insets;
	private Drawable selectionDrawable;
	private RectF drawBounds;
	private boolean selected;
	private int paddingLeftCache = 0, paddingTopCache = 0;

	public ImageViewWithSelection( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.readAttributes( context, attrs, -1 );
	}

	public ImageViewWithSelection( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		this.readAttributes( context, attrs, defStyle );
	}

	private void readAttributes( Context context, AttributeSet attrs, int defStyle ) {
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ImageViewWithSelection, defStyle, 0 );

		selectionDrawable = a.getDrawable( 0 );
		int l, t, r, b;
		l = a.getDimensionPixelSize( 1, 0 );
		t = a.getDimensionPixelSize( 2, 0 );
		r = a.getDimensionPixelSize( 3, 0 );
		// Insets missing from the attributes default to 0, which leaves the selection exactly the
		// size of the image.
		b = a.getDimensionPixelSize( 4, 0 );
		insets = new Rect( l, t, r, b );
		a.recycle();
		drawBounds = new RectF();
	}

	@Override
	public void setSelected( boolean selected ) {
		super.setSelected( selected );
		// Kept apart from the base selected state so that onDraw can read it, and invalidate
		// redraws the selection at once.
		this.selected = selected;
		invalidate();
	}

	public boolean getSelected() {
		return selected;
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );
		paddingLeftCache = getPaddingLeft();
		paddingTopCache = getPaddingTop();
	}

	@Override
	public void setPadding( int left, int top, int right, int bottom ) {
		paddingLeftCache = left;
		paddingTopCache = top;
		super.setPadding( left, top, right, bottom );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		Drawable drawable = getDrawable();
		if ( drawable != null ) {
			Rect bounds = drawable.getBounds();
			drawBounds.set( bounds );
			if ( getImageMatrix() != null ) {
				getImageMatrix().mapRect( drawBounds );
				// The image matrix works in the content area, so the padding offset moves the
				// result into view coordinates. For example, bounds 0,0,100,50 scaled by 2 become
				// 0,0,200,100, and padding of 10 left and 5 top gives 10,5,210,105.
				drawBounds.offset( paddingLeftCache, paddingTopCache );
				// Each side grows outward by its own inset. For example, left 2 and right 4 widen
				// the left side by 2 and the right side by 4, so the width grows by 6.
				drawBounds.set( drawBounds.left - insets.left, drawBounds.top - insets.top, drawBounds.right + insets.right,
						drawBounds.bottom + insets.bottom );
			}
			if ( selectionDrawable != null && selected ) {
				// The casts truncate the edges to whole pixels.
				selectionDrawable.setBounds( (int) drawBounds.left, (int) drawBounds.top, (int) drawBounds.right,
						(int) drawBounds.bottom );
				selectionDrawable.draw( canvas );
			}
			// Runs after the selection so the image draws on top of it. With no drawable, nothing
			// at all is drawn.
			super.onDraw( canvas );
		}
	}
}
