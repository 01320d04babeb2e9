/*
 * Sets up a transparent SurfaceView drawn above its window, with bitmap decode options, a
 * single-thread executor and an LRU bitmap cache keyed by Integer, and tracks through the holder
 * callbacks whether the surface exists.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private final String tag = FrameSurfaceView.class.getSimpleName();
	BitmapFactory.Options decodeOptions;
	private SurfaceHolder holder;
	private Context context;
	Paint paint;
	private LruCache<Integer, Bitmap> bitmapCache;
	private ExecutorService executor;
	private boolean surfaceReady = false;
	private boolean visible = false;

	public FrameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FrameSurfaceView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		holder = getHolder(); 
		holder.addCallback(this);
		this.context = context;		
		// Z-order on top plus a transparent format lets the surface show over the window with
		// see-through pixels; the CLEAR paint erases whatever it is drawn over.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDensity = 320;
		// RGB_565 stores 2 bytes per pixel with no alpha, matching the sizeOf formula below.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		executor = Executors.newSingleThreadExecutor();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// The cache limit is an eighth of the heap ceiling in bytes, the same unit sizeOf returns;
		// e.g. a 100x200 bitmap counts as 40000.
		int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(Integer key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}

			protected int sizeOfBitmap(Integer key, Bitmap bitmap) {
				int size = bitmap.getWidth() * bitmap.getHeight() * 2;
				// An int overflow of the product would go negative, so it is clamped to 0.
				if(size < 0)
					size = 0;
				return size;
			}

		};
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
		// True only between surfaceCreated and surfaceDestroyed; surfaceChanged leaves it alone.
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

}
