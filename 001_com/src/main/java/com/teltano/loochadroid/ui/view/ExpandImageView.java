/*
 * Animates a remotely loaded image from a thumbnail's on-screen rectangle to a screen-fitted
 * rectangle and back, dimming the background as it goes. startExpand records the start rectangle
 * and crop data and asks Glide to load the URL into ImageLoadTarget. When the image arrives,
 * applyBitmap stores it. A run of startAnimation begins once a bitmap is present and setAnimMode
 * has picked a direction. Each animator frame recomputes dstRect, srcRect and currentAlpha, which
 * onDraw paints. Progress goes to the ViewCallback from setAnimCallBack; it is called without a
 * null check, so it must be set before loading or animating.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ViewCallback;
import com.teltano.loochadroid.utils.FileUtils;

public  class ExpandImageView extends ImageView {
	private int thumbLeft;
	private int thumbTop;
	private int thumbRight;
	private int thumbBottom;
	int screenWidth;
	int screenHeight;
	float progress;
	/**
	 * startX, startY, startWidth and startHeight describe the collapsed rectangle in view
	 * coordinates; imageWidth and imageHeight come from ImageInfo and bound the srcRect crop.
	 */
	int startX, startY,startWidth, startHeight, imageWidth, imageHeight;
	Rect dstRect = new Rect();
	private boolean scaleByHeight = false;
	boolean scaleByWidth = false;
	boolean animEnded = false;
	private boolean showOnEnd = true;
	private Bitmap bitmap;
	/**
	 * Starts true, so a bitmap arriving before any setAnimMode call does not start a run;
	 * setAnimMode clears it.
	 */
	private boolean animationStart = true;
	private boolean needAnimation = false;
	public boolean frameShown = false;
	public boolean frameDone = false;
	private Rect srcRect = new Rect();
	int mode;
	float fraction = 0f;
	int currentAlpha = 0;
	int maxAlpha = 255;
	private ImageLoadTarget loadTarget;
	int animationDuration = 500;
    ViewCallback animCallback;
    boolean useAlpha = true;
	ImageInfo imageInfo;
	public ExpandImageView(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
		initScreenSize(context, attrs);
	}

	public ExpandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenSize(context, attrs);
	}

	public ExpandImageView(Context context) {
		super(context);
		initScreenSize(context, null);
	}

	protected void initScreenSize(Context context, AttributeSet attrs) {
		screenHeight = LoochaApplication.getScreenHeight();
		screenWidth = LoochaApplication.getScreenWidth();
	}

	public void setAnimationDuration(int duration) {
		animationDuration = duration;
	}

	public void startExpand(int startX, int startY, int width, int height,
			int thumbLeft, int thumbTop, int thumbRight, int thumbBottom,
			int imageWidth, int imageHeight, String url, int paddingBottomOffset) {
		// Zero sizes are rejected because startAnimation divides by imageHeight and imageWidth in
		// integer math, which would throw; the view then keeps its earlier state.
		if (imageWidth == 0 || imageHeight == 0 || width==0 || height == 0)
			return;
		this.startX = startX;
		this.startY = startY;
		this.startWidth = width;
		this.startHeight = height;
		// The bottom offset shrinks the height used for the full-size rectangle and stays in
		// effect until the next startExpand.
		this.screenHeight = LoochaApplication.getScreenHeight() - paddingBottomOffset;
		// Clearing the bitmap makes onDraw paint nothing until the new image arrives, and lets
		// onResourceReady accept a bitmap identical to the previous one.
		bitmap = null;
		imageInfo = new ImageInfo(thumbLeft, thumbTop, thumbRight, thumbBottom, imageWidth, imageHeight);
		if(loadTarget == null){
			loadTarget = new ImageLoadTarget();
		}
		loadTarget.load(url);
	}

	static  class ImageInfo {
		 int left;
		 int top;
		 int right;
		 int bottom;
		 int width;
		 int height;
		 public ImageInfo(int left,int top,int right,int bottom,int width,int height){
			 this.left = left;
			 this.top = top;
			 this.right = right;
			 this.bottom = bottom;
			 this.width = width;
			 this.height = height;
		 }
	}

	public void setUseAlpha(boolean useAlpha){
		this.useAlpha = useAlpha;
		if(!useAlpha){
		    // currentAlpha is copied here, so a later setMaxAlpha call does not reach it until
		    // setUseAlpha runs again.
		    currentAlpha = maxAlpha;		
		}
	}

	public void setMaxAlpha(int alpha){
		this.maxAlpha = alpha; 	
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawARGB(currentAlpha, 0, 0, 0);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			// animEnded is set on the fully expanded frame and cleared here, so onProgress(1)
			// fires once, on the first draw after that frame.
			if (frameShown && frameDone && animEnded) {
				animEnded = false;
                animCallback.onProgress(1);
			}
		}
	}


	/**
	 * Sets srcRect, the bitmap crop, by linear interpolation: at progress 0 it is the whole image,
	 * at progress 1 it is (thumbLeft, thumbTop, thumbLeft+thumbRight, thumbTop+thumbBottom), so
	 * thumbRight and thumbBottom act as the crop's width and height. Example: imageWidth 1000,
	 * thumbLeft 100, thumbRight 600 and progress 0.5 give left 50 and right 1000 - 300*0.5 = 850.
	 */
	public void updateDstRect() {
		int left = (int) (thumbLeft * progress);
		int top = (int) (thumbTop * progress);
		int right = (int) (imageWidth - (imageWidth - thumbRight - thumbLeft)
				* progress);
		int bottom = (int) (imageHeight - (imageHeight - thumbBottom - thumbTop)
				* progress);
		srcRect.set(left, top, right, bottom);
	}

	@SuppressLint("NewApi")
    synchronized void startAnimation() {		
		if (imageWidth == 0 || imageHeight == 0 || startWidth == 0 || startHeight == 0)
			return;
		// scaleByWidth is true only when the image is at least as tall, relative to its width, as
		// the screen, e.g. 600x1200 (0.5) on 1080x1920 (0.5625); the full rectangle then fills
		// screenHeight and is centered horizontally, otherwise it fills the measured width and is
		// centered vertically.
		if (imageWidth <= imageHeight) {
			if (imageWidth * 1f / imageHeight <= screenWidth * 1f / screenHeight)
				scaleByWidth = true;
			else
				scaleByWidth = false;
			if (startWidth <= startHeight) {
				if (imageWidth * 1f / imageHeight <= startWidth * 1f / startHeight)
					scaleByHeight = false;
				else
					scaleByHeight = true;
			} else {
				scaleByHeight = false;
			}
		} else {
			scaleByWidth = false;
			if (startWidth <= startHeight) {
				scaleByHeight = true;
			} else {
				if (imageWidth * 1f / imageHeight <= startWidth * 1f / startHeight)
					scaleByHeight = true;
				else
					scaleByHeight = false;
			}
		}
		int from, to;
		if (scaleByWidth) {
			from = startWidth;
			to = imageWidth * startHeight / imageHeight;
		} else {
			from = startHeight;
			to = startHeight;
		}
		// A one-element array lets the anonymous listener change the counter; it drops to 0 on the
		// collapsed frame and is reset to 1 on the expanded one.
		final int[] loop = new int[] { 1 };
		// getAnimatedFraction needs API 12, so older devices skip the motion and jump straight to
		// the end callback of mode 1 or 2.
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			// Only the animated fraction is read in the listener, so from and to merely give the
			// animator a range; all geometry comes from the fields.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
			valueAnimator.setDuration(animationDuration);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					animEnded = false;
					// mode 1 grows from the thumbnail to full size, any other mode shrinks back
					if (mode == 1) {
						fraction = animation.getAnimatedFraction();
						progress = 1 - fraction;
					} else {
						progress = animation.getAnimatedFraction();
						fraction = 1 - progress;
					}
					if(useAlpha){
					    currentAlpha = (int) (fraction * maxAlpha);					
					}
					// Fraction 0 is the collapsed frame, first in mode 1 and last otherwise. In
					// mode 1 the counter sets showOnEnd false, so the opening frame does not call
					// notifyChanged; in other modes it is true and the closing frame does.
					if (fraction == 0) {
						frameShown = false;
						frameDone = false;
						loop[0] -= 1;
						if (loop[0] == 0) {
							if (mode == 1) {
								showOnEnd = false;
							} else {
								showOnEnd = true;
							}
						}
						if (showOnEnd) {
                            animCallback.notifyChanged();
						} 
						setOnClickListener(null);
					} else if (fraction == 1) {
						loop[0] = 1;
						animEnded = true;
						if (frameShown && frameDone
								&& mode == 2) {
							frameShown = false;
						}

						if (!frameDone && !frameDone) {
							frameShown = true;
							frameDone = true;
						}
						if (mode == 2){
							setOnClickListener(null);
						}
					}
					int left;
					int top;
					int right;
					int bottom;
					if (scaleByWidth) {
						int targetWidth = imageWidth * screenHeight
								/ imageHeight;
						// left moves from the centered position (measuredWidth - targetWidth)/2 at
						// progress 0 to startX at progress 1; e.g. measured width 1080 and
						// targetWidth 960 give 60 when fully expanded.
						left = (int) ((getMeasuredWidth()
								- targetWidth + (startX * 2
								- getMeasuredWidth() + targetWidth)
								* progress) / 2f);
						top = (int) (startY * progress);
						// Width and height grow from the start size toward the fitted size as
						// fraction goes from 0 to 1, measured from the moving left and top.
						right = (int) (left + (targetWidth - startWidth)
								* fraction + startWidth);
						bottom = (int) (top + (screenHeight - startHeight)
								* fraction + startHeight);
					} else {
						int targetHeight = imageHeight * getMeasuredWidth()
								/ imageWidth;
						left = (int) (startX * progress);
						top = (int) ((screenHeight - targetHeight
								+ (startY * 2 - screenHeight + targetHeight)
								* progress) / 2f);
						right = (int) (left + (getMeasuredWidth() - startWidth)
								* fraction + startWidth);
						bottom = (int) (top + (targetHeight - startHeight)
								* fraction + startHeight);
					}
					dstRect.set(left, top, right, bottom);
					// srcRect and dstRect share progress, so the crop narrows to the thumbnail
					// area in step with the rectangle shrinking to the thumbnail.
					updateDstRect();
					invalidate();
				}

			});
			valueAnimator.start();
		} else {
			if (mode == 1) {
                animCallback.onProgress(1);
            }else if(mode == 2){
                animCallback.notifyChanged();
            }
		}
	}

	synchronized void setAnimationStart(boolean animationStart) {
		this.animationStart = animationStart;
	}

	synchronized boolean isAnimationStart() {
		return animationStart;
	}

	public synchronized void setNeedAnimation(boolean needAnimation) {
		this.needAnimation = needAnimation;
	}

	public synchronized boolean isNeedAnimation() {
		return needAnimation;
	}

    public void setAnimMode(int mode){
        this.mode = mode;
        // Clearing the flag first means a loaded bitmap always starts a new run here; without one,
        // needAnimation defers the run to applyBitmap.
        setAnimationStart(false);
        if(mode == 1){
        	if(bitmap != null){				
				if(!isAnimationStart()){
					setAnimationStart(true);
					startAnimation();
				}
			}else{
				setNeedAnimation(true);
			}
        }else{
        	if(bitmap != null){			
				if(!isAnimationStart()){
					setAnimationStart(true);
					startAnimation();
				}
			}else{
				setNeedAnimation(true);
			}
        }       
    }

	public synchronized void applyBitmap(Bitmap bitmap,ImageInfo info) {
		this.bitmap = bitmap;
	    setImgInfo(info);
		// Starts a run that setAnimMode deferred for lack of a bitmap, then drops the request so
		// it runs once.
		if (isNeedAnimation() && !isAnimationStart()) {
			setAnimationStart(true);
			startAnimation();
			setNeedAnimation(false);
		}
	}

	public Bitmap getBitmap(){
		return bitmap;
	}
	

    public synchronized void setImgInfo(ImageInfo info){
    	this.thumbLeft = info.left;
    	this.thumbTop = info.top;
    	this.thumbRight = info.right;
    	this.thumbBottom = info.bottom;
    	this.imageWidth = info.width;
    	this.imageHeight = info.height;
    }


    class ImageLoadTarget extends SimpleTarget<Bitmap> {
       
        public void load(String url){
              // The URL is mapped through FileUtils.getDownloadUrl and decoded as a Bitmap into
              // this target.
              Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap().into(this);
        }

    	@Override
	    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> transition) {
		   // Visibility is reported on every delivery, even when the bitmap is skipped below.
		   animCallback.setVisible(true);
		   // Skips a bitmap already applied; because startExpand nulls the field, a new expansion
		   // always accepts its result.
		   if (b != null && b != getBitmap()) {
				applyBitmap(b,imageInfo);
				if (!isAnimationStart()){
					setAnimationStart(true);
					startAnimation();
				}
			    invalidate();
			}
	   }


	   // Load failed: tell the callback
	   @Override
			public void onLoadFailed(Exception exception, Drawable drawable) {
				super.onLoadFailed(exception, drawable);
				animCallback.setVisible(false);
	    }

    }

    public void setAnimCallBack(ViewCallback callBack){
    	this.animCallback = callBack;
    }
}
