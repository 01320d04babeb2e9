/*
 * Draws a micro video cell as an ImageView whose height follows a 320x240 aspect ratio, with
 * content from VideoCachable callbacks or from two thumbnail sources. progress holds the share
 * still remaining: 100 means not started and shows a centred video icon, values in between draw a
 * pie, and 0 follows setBitmap. onDraw prefers the loaded frame, then the waterfall cell's thumb,
 * then the Picasso thumb from setThumb, and adds a frame when forWaterfall is set. setUrl clears
 * frame and progress when the url changes, and detaching makes isVisible report false.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallCell;
import com.teltano.microvideo.VideoCachable;

/**
 * Shows a cached micro video frame or its thumb image, with a video icon or a
 * pie-shaped download progress on top.
 */
public class MicroVideoView extends ImageView implements VideoCachable {
	private Bitmap bitmap;
	private WaterFallCell.CellImageTarget pictureThumb;
	private ViewTarget thumbTarget;
	private String url;
	/**
	 * Width and height ratio that onMeasure uses to derive the height.
	 */
	private int[] videoSize = new int[]{320,240};
	private Rect bounds;
	private Paint paint;
	private NinePatchDrawable frameDrawable;
	private boolean forWaterfall = false;
	/**
	 * Set on detach and read by isVisible.
	 */
	private boolean detached = false;
	private boolean loaded = false;

	// used for display progress
	private int progress = 100;
	private Paint progressPaint;
	private int progressBgColor;
	private int progressFgColor;
	private RectF arcBounds ;

	public MicroVideoView(Context context) {
		super(context);
		initPaints();
	}

	public MicroVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MicroVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		if(paint==null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}
		frameDrawable = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.bg_water_fall_frame_top);
		progressPaint = new Paint();
		progressBgColor = getResources().getColor(R.color.micro_progress_bg);
		progressFgColor = getResources().getColor(R.color.micro_progress_fg);
		// arcBounds is reused for every pie draw instead of allocating a new RectF.
		arcBounds = new RectF(0f, 0f, 0f, 0f);
	}

	public void setPictureThumb(WaterFallCell.CellImageTarget pictureThumb) {
		this.pictureThumb = pictureThumb;
	}

	public void setForWaterfall(boolean forWaterfall) {
		this.forWaterfall = forWaterfall;
	}

	/**
	 * used for display video thumb image
	 */
	public void setThumb(String url) {
		if(thumbTarget==null){
			// One ViewTarget is created lazily and reused for later thumbs; it redraws this view
			// when its bitmap arrives.
			thumbTarget = new ViewTarget(this);
		}
		Picasso.getInstance().loadUrl(url).purgeable().noFade().noPlaceholder().into(thumbTarget);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Width 300 gives height 300*240/320 = 225. When the width size is 0, the measurement from
		// super is kept.
		if (parentWidth != 0) {
			setMeasuredDimension(parentWidth, parentWidth * videoSize[1]
					/ videoSize[0]);
		}
	}
	public void setUrl(String url){
		// Clears the frame and progress only when a previous url differs, so the first assignment
		// keeps the current state.
		if(this.url!=null&&!this.url.equals(url)){
			this.bitmap = null;
			loaded = false;
			progress = 100;
		}
		this.url = url;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int getDisplayWidth() {
		return getMeasuredWidth();
	}

	@Override
	public int getDisplayHeight() {
		return getMeasuredHeight();
	}

	@Override
	public boolean isVisible() {
		// Reports not visible once detached, even when the visibility flag is VISIBLE.
		return getVisibility()==View.VISIBLE&&!detached;
	}
	
	@Override
	public void setBitmap(Bitmap bitmap, String url) {
		loaded = true;
		progress = 0; // progress is kept as the remaining part, counting down from 100 to 0
		this.bitmap = bitmap;
		// postInvalidate schedules the redraw and can be called from any thread.
		postInvalidate();
	}

	@Override
	public void statusChanged(int i) {

	}

	@Override
	public void downloadComplete(String s) {

	}

	@Override
	public void onStop(String s) {
		// Stop and failure both return to the initial state, so onDraw shows the video icon again.
		loaded = false;
		progress = 100;
		postInvalidate();
	}

	@Override
	public void onFail(String s) {
		loaded = false;
		progress = 100;
		postInvalidate();
	}

	@Override
	public void onProgress(String url, int progress) {
		// onProgress 25 stores 75, which onDraw turns into a 270 degree arc.
		this.progress = 100 - progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bounds == null) {
			bounds = new Rect();
		}
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// A recycled waterfall thumb is skipped, so drawing falls through to the Picasso thumb.
		if (bitmap != null && loaded) {
			canvas.drawBitmap(bitmap, null, bounds, paint);
			drawFrame(canvas);
		} else if(pictureThumb!=null&&pictureThumb.getBitmap()!=null&&!pictureThumb.getBitmap().isRecycled()){
			canvas.drawBitmap(pictureThumb.getBitmap(), null, bounds, paint);
			drawFrame(canvas);
		} else if(thumbTarget!=null&&thumbTarget.getBitmap()!=null){
			canvas.drawBitmap(thumbTarget.getBitmap(), null, bounds, paint);
			drawFrame(canvas);
		}
		if (progress == 100) {
			// if is in initial status , draw a video icon at center of screen to
			// display it's a video
			Bitmap videoIcon = getVideoBitmap();
			if(videoIcon!=null){	
				int height = videoIcon.getHeight();
				int width = videoIcon.getWidth();
				canvas.drawBitmap(videoIcon, (getMeasuredWidth() - width) / 2.f,
						(getMeasuredHeight() - height) / 2.f, paint); 
			}
		} else if (progress != 0) {
			// if in downloading status, display a processing icon which is
			// similar as pie progress in web pages
			int y = getHeight() / 2;
			int centerX = getWidth() / 2;
			int centerY = y;
			// Example: measured height 225 gives radius 36.
			int radius = (int) (0.16f * getMeasuredHeight()); // radius of pie 

			progressPaint.setColor(progressBgColor);
			progressPaint.setStyle(Paint.Style.FILL);
			progressPaint.setAntiAlias(true);
			// first draw a initial bg icon
			canvas.drawCircle(centerX, centerY, radius, progressPaint);

			progressPaint.setColor(progressFgColor);
			// set bounds for arc 
			arcBounds.set(centerX - radius, centerY - radius, centerX + radius,
					centerY + radius);
			// calculate the progress in the circle/pie
			float angle = 360f * progress / 100f;
			// The arc starts at 270 degrees (the top) and sweeps clockwise over the remaining
			// share, so the filled part shrinks as the download advances.
			progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(arcBounds, 270, angle, true, progressPaint);

		}
	}

	private final void drawFrame(Canvas canvas) {
		// The frame is drawn only for waterfall cells and is stretched over the whole view.
		if (forWaterfall) {
			frameDrawable.setBounds(0, 0, getMeasuredWidth(),
					getMeasuredHeight());
			frameDrawable.draw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		// The frame bitmap is dropped but loaded keeps its value, so until a new setBitmap arrives
		// onDraw falls back to the thumbnails.
		frameDrawable.setCallback(null);
		bitmap = null;
	}
	
	private Bitmap videoIcon;
	public Bitmap getVideoBitmap(){
		// The icon is fetched once through Picasso's get and cached; a null result is fetched
		// again on the next draw.
		if(videoIcon==null){
			videoIcon = (Bitmap) Picasso.getInstance()
					.load(R.drawable.icon_waterfall_video).get().first;
		}
		return videoIcon;
	}
	
	/**
	 * Picasso target that keeps the loaded bitmap for MicroVideoView.onDraw and asks the view to
	 * redraw.
	 */
	public static class ViewTarget extends Target.BitmapTarget {
		private View view;
		
		public ViewTarget(View view){
			this.view = view;
		}
		
		@Override
		public void onBitmapLoaded(Drawable cachedDrawable, Bitmap result,
				Picasso.LoadedFrom from) {
			super.onBitmapLoaded(cachedDrawable, result, from);
			// The view is invalidated only when the base class has left a bitmap, which is first
			// prepared for drawing.
			if(this.bitmap!=null){
				this.bitmap.prepareToDraw();
				view.postInvalidate();
			}
		}
	}
}
