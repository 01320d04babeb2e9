/*
 * Draws a horizontal dial of evenly repeated tick marks with a movable indicator bar. initialize
 * reads the step count, subdivision count and colors from styled attributes. onLayout turns these
 * into three bitmaps, two of them wrapped in repeating shaders, when the size changes or configure
 * has set needsLayout. onDraw fills the padded bounds with both tick patterns and places the
 * indicator by value, which setValue clamps to [-1, 1]. Nothing is drawn until onLayout has built
 * mainShader.
 */
package com.aviary.android.feather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WheelRadio extends View {

	Paint paint;
	int paddingLeft = 10, paddingRight = 10;
	int mainStripWidth = 1, stripWidth = 3;
	int stepCount = 10;
	int subdivisions = 1;
	DrawFilter drawFilter;
	Bitmap mainBitmap, secondaryBitmap, indicatorBitmap;
	Shader mainShader, secondaryShader;
	int baseColor, highlightColor, indicatorColor;
	Rect bounds;
	float tileOffset = 0;
	float value = 0;
	boolean needsLayout;

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public WheelRadio( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		initialize( context, attrs, defStyle );
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public WheelRadio( Context context, AttributeSet attrs ) {
		this( context, attrs, -1 );
	}

	/**
	 * @param context
	 */
	public WheelRadio( Context context ) {
		this( context, null );
	}

	/**
	 * Reads the step count, subdivisions and colors from the styled attributes.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initialize( Context context, AttributeSet attrs, int defStyle ) {
		drawFilter = new PaintFlagsDrawFilter( Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0 );
		paint = new Paint( Paint.FILTER_BITMAP_FLAG );

		TypedArray a = context.obtainStyledAttributes( attrs, com.aviary.android.feather.R.styleable.WheelRadio, defStyle, 0 );
		// The stored counts are one less than the attributes: the default 25 becomes 24 and 5
		// becomes 4. Both are later used as divisors for tile widths.
		stepCount = a.getInteger( 0, 25 ) - 1;
		subdivisions = a.getInteger( 1, 5 ) - 1;
		indicatorColor = a.getColor( 2, 0xff00bbff );
		highlightColor = a.getColor( 3, 0x66ffffff );
		baseColor = a.getColor( 4, 0x33ffffff );
		a.recycle();
	}

	/**
	 * Sets the number of steps and subdivisions and rebuilds the tiles on the next layout.
	 * 
	 * @param steps
	 * @param subdiv
	 */
	public void configure( int steps, int subdiv ) {
		// Values are stored as passed, without the minus one that initialize applies. Both become
		// divisors in onLayout, so they must be nonzero.
		stepCount = steps;
		subdivisions = subdiv;
		needsLayout = true;
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );
		int width = right - left;

		
		// Rebuilds when the view got a new positive width, or when configure asked for it even
		// though the size is unchanged.
		if ( ( width > 0 && changed ) || needsLayout ) {
			bounds = new Rect( paddingLeft, 0, width - paddingRight, bottom - top );

			// The base tile spans the full width divided by stepCount, e.g. 480 / 24 = 20 px, so a
			// thin mark repeats every 20 px. REPEAT tiles it across and CLAMP keeps it vertical.
			mainBitmap = createBaseTile( width / stepCount, bottom - top, mainStripWidth );
			mainShader = new BitmapShader( mainBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP );

			// This tile uses the padded width instead: with width 480 and padding 10 + 10, 460 / 4
			// = 115 px per subdivision.
			secondaryBitmap = createHighlightTile( bounds.width() / subdivisions, bottom - top, stripWidth );
			secondaryShader = new BitmapShader( secondaryBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP );

			indicatorBitmap = createIndicatorBitmap( bottom - top, stripWidth );
			// Holds the pixels lost to integer division over all subdivisions. For 460 / 4 = 115.0
			// this is 0; for 461 / 4 = 115.25 it is 0.25 * 4 = 1.
			tileOffset = ( (float) bounds.width() / (float) subdivisions ) % 1f * subdivisions;
			needsLayout = false;
		}

	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		if ( mainShader != null ) {

			canvas.setDrawFilter( drawFilter );

			int sc = canvas.save();

			paint.setShader( mainShader );
			canvas.drawRect( bounds, paint );

			// Shifts by half a strip (3 / 2 = 1 px) so the strips sit centered on the padded left
			// edge.
			canvas.translate( paddingLeft - ( stripWidth / 2 ), 0 );
			paint.setShader( secondaryShader );
			// drawPaint covers the whole canvas, so the repeating shader also draws marks outside
			// bounds.
			canvas.drawPaint( paint );
			paint.setShader( null );

			// the indicator moves from the left edge (-1) to the right edge (1), centered at 0
			float offset = ( ( bounds.width() - tileOffset ) / 2f );
			canvas.drawBitmap( indicatorBitmap, offset + ( value * offset ), 0, paint );

			// Undoes the translation so later drawing on this canvas is not shifted.
			canvas.restoreToCount( sc );
		}
	}

	/**
	 * Sets the indicator position, clamped to the range [-1, 1].
	 * 
	 * @param value
	 */
	public void setValue( float value ) {
		// Out-of-range input is pinned, e.g. 1.5 becomes 1.
		this.value = Math.min( Math.max( value, -1 ), 1 );
		postInvalidate();
	}

	public float getValue() {
		return this.value;
	}

	/**
	 * Creates the tile for the small step marks.
	 * 
	 * @param width
	 * @param height
	 * @param stroke
	 * @return
	 */
	private Bitmap createBaseTile( int width, int height, int stroke ) {
		Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );

		int h = ( height * 2 ) / 3;

		Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setDither( true );
		p.setColor( baseColor );
		// The rect runs from height - h to h, e.g. height 30 gives h 20 and y 10 to 20.
		RectF rect = new RectF( 0, height - h, stroke, height - ( height - h ) );
		c.drawRect( rect, p );

		return b;
	}

	/**
	 * Creates the tile for the subdivision marks.
	 * 
	 * @param width
	 * @param height
	 * @param stroke
	 * @return
	 */
	private Bitmap createHighlightTile( int width, int height, int stroke ) {

		Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );

		int h = ( height * 4 ) / 5;

		Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setDither( true );
		p.setColor( highlightColor );
		// With h = 4/5 of the height, these marks are longer than the base ones, e.g. y 6 to 24
		// for height 30.
		RectF rect = new RectF( 0, height - h, stroke, height - ( height - h ) );
		c.drawRect( rect, p );

		return b;
	}

	private Bitmap createIndicatorBitmap( int height, int stroke ) {
		// The bitmap is only stroke wide, and h equals height, so the indicator is one solid
		// full-height bar.
		Bitmap b = Bitmap.createBitmap( stroke, height, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );

		int h = height;

		Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setDither( true );
		p.setColor( indicatorColor );
		RectF rect = new RectF( 0, height - h, stroke, height - ( height - h ) );
		c.drawRect( rect, p );

		return b;

	}
}
