/*
 * Swaps images in a ViewSwitcher whose children are ImageViewTouch views. With switching on, each
 * new bitmap or drawable goes into the hidden child, which is then shown, so the change runs
 * through the switcher's transition. With switching off, child 0 is reloaded and kept on screen.
 */
package com.aviary.android.feather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageSwitcher extends ViewSwitcher {

	public ImageSwitcher( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public ImageSwitcher( Context context ) {
		super( context );
	}

	/**
	 * Defaults to true. setSwitchEnabled changes which child the next image goes to.
	 */
	protected boolean switchEnabled = true;

	public void setBitmapAndSwitch( Bitmap bitmap, boolean reset, Matrix rotAndFlip, float maxZoom ) {
		ImageViewTouch view = null;

		if ( switchEnabled ) {
			view = (ImageViewTouch) getNextView();
		} else {
			view = (ImageViewTouch) getChildAt( 0 );
		}

		// the served image-zoom view resets its zoom on every new image and takes a min zoom before
		// the max: 1 leaves the min to the view and keeps the max
		view.setImageBitmap( bitmap, rotAndFlip, 1f, maxZoom );

		if ( switchEnabled ) {
			showNext();
		} else {
			setDisplayedChild( 0 );
		}
	}

	public void setDrawableAndSwitch( Drawable drawable, boolean reset, Matrix rotAndFlip, float maxZoom ) {
		ImageViewTouch view = null;

		if ( switchEnabled ) {
			view = (ImageViewTouch) getNextView();
		} else {
			view = (ImageViewTouch) getChildAt( 0 );
		}

		view.setImageDrawable( drawable, rotAndFlip, 1f, maxZoom );

		// The image is set before the child is shown, so the child appears already filled.
		if ( switchEnabled ) {
			showNext();
		} else {
			setDisplayedChild( 0 );
		}
	}

	public void setSwitchEnabled( boolean value ) {
		switchEnabled = value;
	}
}
