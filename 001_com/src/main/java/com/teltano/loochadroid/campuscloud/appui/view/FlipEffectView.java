/*
 * An ImageView that draws one of two bitmaps itself, scaled to a given size, and can rotate the
 * drawn bitmap about the Y axis. The configureFlip method loads and scales the bitmaps, derives
 * the per-frame step and resets the angle to -180. While flipping, onDraw advances the angle and
 * calls invalidate until the rotation passes 0. Touch events swap between the front bitmap, shown
 * while pressed, and the back bitmap. Because onDraw never calls super, the ImageView's own
 * drawable is not drawn.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.teltano.loochadroid.utils.SwipeDirection;

public class FlipEffectView extends ImageView {
	Camera camera;
	Matrix matrix;
	int width, height;
	int angle;
	int angleStep = 0;
	boolean flipping = false;
	boolean autoReverse = true;
	SwipeDirection direction;
	
	Bitmap frontBitmap;
	Bitmap backBitmap;
	Bitmap currentBitmap;
	int centerX ;
	int centerY ;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	public FlipEffectView(Context context) {
		super(context);
		initCamera();
	}

	public FlipEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCamera();
	}
	
	public FlipEffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCamera();
	}

	private void initCamera() {
		matrix = new Matrix();
		camera = new Camera();
	}

	public void startFlip(int backImageResId, int frontImageResId, int width, int height, boolean autoReverse) {
		// Passing duration 0 leaves angleStep unchanged and flipping false, so this only loads the
		// bitmaps.
		this.configureFlip(false, SwipeDirection.NONE, 0, backImageResId, frontImageResId, width, height, autoReverse);
	}
	
	public void configureFlip(boolean flipping, SwipeDirection direction, int duration, int backImageResId, int frontImageResId, int width, int height, boolean autoReverse) {
		this.flipping = flipping;
		this.direction = direction;
		this.autoReverse = autoReverse;
		if (duration > 0) {
			int fps = 24;
			float totalFrames = duration * (float) fps / 1000.0f;
			// Roughly 24 frames per second: 500 ms gives 12 frames and a step of 15 degrees, so
			// the angle runs from -180 to 0 in 12 draws, then 15, and the next draw ends the flip.
			this.angleStep = (int) (180.0f / totalFrames);
		}
		this.width = width;
		this.height = height;
		angle = -180;
		// A resource id of 0 or less keeps the earlier bitmap; currentBitmap is reset to the back
		// bitmap only when one is loaded.
		if (backImageResId > 0) {
			backBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), backImageResId);
			backBitmap = Bitmap.createScaledBitmap(backBitmap, width, height, true);
			currentBitmap = backBitmap;
		}
		if (frontImageResId > 0) {
			frontBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), frontImageResId);
			frontBitmap = Bitmap.createScaledBitmap(frontBitmap, width, height, true);
		}
		this.invalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        currentBitmap = frontBitmap;
	        break;
	    case MotionEvent.ACTION_UP:
	        currentBitmap = backBitmap;
	        if (this.isEnabled()) {
	            this.performClick();
	        } 
	        break;
	    case MotionEvent.ACTION_MOVE: 
	        break;
	    default:
	        currentBitmap = backBitmap;
	    }
	    invalidate();
	    // Returning true consumes every event, so the click is raised only through performClick on
	    // ACTION_UP while the view is enabled.
	    return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The center comes from the configured width and height, not the view's measured size.
		centerX = width / 2;
		centerY = height / 2;
		if (this.currentBitmap != null) {
			if (flipping) {
				camera.save();
				if (angle <= 0) {
					angle += angleStep;
					camera.rotateY(angle);
				} else {
					this.flipping = false;
					camera.rotateY(0);
				}
				camera.getMatrix(matrix);
				camera.restore();
				// Shifting by the center before the camera rotation and back afterwards makes the
				// rotation pivot on the bitmap's center instead of its top-left corner.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
				
				canvas.drawBitmap(this.currentBitmap, matrix,paint);
				// Each frame schedules the next, so the animation keeps redrawing until flipping
				// turns false.
				invalidate();
			} else {
				// With an identity matrix the bitmap is drawn unrotated at the view's top-left
				// corner.
				matrix = new Matrix();
				canvas.drawBitmap(this.currentBitmap, matrix, paint);
			}
			
		}
		
	}

	public boolean getAutoReverse() {
		return autoReverse;
	}

}
