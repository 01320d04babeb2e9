/*
 * A Glide target that keeps the loaded drawable itself rather than putting it into a view, so a
 * host view's own drawing code can paint either the image or a spinning loading bitmap. The host
 * is held weakly. It is invalidated when the image arrives, when the drawable asks for a redraw,
 * and on each loading frame. release and onDestroy detach the drawable's callback so it stops
 * invalidating the host.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.lang.ref.WeakReference;

public class LoadingImageTarget extends SimpleTarget<GlideDrawable> implements Drawable.Callback{
	private Bitmap loadingBitmap;
	private Drawable drawable;
	private Paint paint;
	private long startTime;
	private Matrix matrix;
	private WeakReference<View> hostView;

	public LoadingImageTarget(View view) {
		hostView = new WeakReference<>(view);
		loadingBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.R.drawable.loading);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		matrix = new Matrix();
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
		if (resource != null){
			drawable = resource;
			// Registering this as the callback routes the drawable's own redraw requests through
			// invalidateDrawable to the host; setVisible(true, true) restarts any animation the
			// drawable has.
			drawable.setCallback(this);
			drawable.setVisible(true,true);
			invalidateHost();
		}
	}

	public void release(){
		// Clearing the request for this target before dropping the drawable keeps a late result
		// from arriving after release.
		Glide.clear(this);
		Drawable previous = this.drawable;
		this.drawable = null;
		if (previous != null){
			previous.setCallback(null);
		}
	}

	/**
	 * Returns false while no image is loaded, so a caller can draw the loading bitmap instead.
	 */
	public final boolean drawResource(Canvas canvas, int width, int height){
		boolean result = false;
		if (drawable != null){
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			result = true;
		}
		return result;
	}

	public final void drawLoading(Canvas canvas, int width, int height){
		if (loadingBitmap != null){
			int loadingWidth = loadingBitmap.getWidth();
			int loadingHeight = loadingBitmap.getHeight();
			canvas.save();
			canvas.translate((width - loadingWidth) / 2f, (height - loadingHeight) / 2f);
			// This gives one full turn every 2000 ms, in whole degrees because the arithmetic is
			// done in long: 3250 ms elapsed gives 1250 % 2000 = 1250, and 1250 * 360 / 2000 = 225
			// degrees.
			float degrees = (SystemClock.uptimeMillis() - startTime) % 2000L * 360L / 2000L;
			matrix.setRotate(degrees, loadingWidth / 2f, loadingHeight / 2f);
			canvas.drawBitmap(loadingBitmap, matrix, paint);
			canvas.restore();
		}
		// Invalidating on every call keeps the spinner moving for as long as the host keeps
		// drawing it, including after onDestroy has dropped the bitmap.
		invalidateHost();
	}

	protected void invalidateHost(){
		if (hostView != null && hostView.get() != null){
			hostView.get().invalidate();
		}
	}

	@Override
	public void onDestroy() {
		loadingBitmap = null;
		if (drawable != null){
			drawable.setCallback(null);
		}
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		if (who == drawable){
			invalidateHost();
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {

	}
}
