/*
 * A zoomable gallery view that loads a remote image through Picasso, paints a progress placeholder
 * until the bitmap arrives, and can close an enclosing sliding page when dragged down. loadImage
 * stores the URL and starts a request with this view as both target and BitmapCallback. onSuccess
 * sets isLoaded, which switches drawImage from the placeholder to the real image. onError clears
 * imageUrl so the same URL can be requested again. When a listener is set, the view hides itself
 * and notifies the listener instead of painting the placeholder.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.campuscloud.appui.view.callback.SlidingPageView;
import com.teltano.loochadroid.gesture.GestureImageView;
import com.teltano.loochadroid.picasso.BitmapCallback;
import com.teltano.loochadroid.picasso.Picasso;

import pl.droidsonroids.gif.GifDrawable;

public class LoadableGalleryImageView extends GestureImageView implements BitmapCallback{
    private static final String logTag = LoadableGalleryImageView.class.getSimpleName();
    protected boolean isGif = false;
    protected boolean isLoaded = false;
    /**
     * Sized in onMeasure and drawn by drawImage until the image has loaded.
     */
    protected ProgressImageTarget placeholderDrawer;
    protected boolean placeholderDrawn = false;
    protected String imageUrl;
    private OnSetImageDrawableListener drawableListener;
    public interface OnSetImageDrawableListener{
        void onImageDrawableSet(LoadableGalleryImageView image);
    }
    
    public LoadableGalleryImageView(Context context) {
		super(context);
		initView();
	}

	public LoadableGalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadableGalleryImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

    /** True once the image itself (not the placeholder) has loaded. */
    public boolean isImageLoaded() {
        return isLoaded;
    }

    public void setOnSetImageDrawableListener(OnSetImageDrawableListener drawableListener){
        this.drawableListener = drawableListener;
    }

    private boolean slideToClose;
    private SlidingPageView slidingPage;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP position to measure the drag.
     */
    private float slideStartY;

    /**
     * With slideToClose, a loaded image dragged down by a quarter of the page's height closes the
     * page.
     */
    public void setup(boolean slideToClose, SlidingPageView page) {
        this.slideToClose = slideToClose;
        this.slidingPage = page;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with a pager height of 800 the threshold is 200, so a release at 350 after a
        // press at 100 (a 250 drag) closes the page and consumes the event; any other event goes
        // to the gesture handling.
        if (slideToClose && slidingPage != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                slideStartY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && slidingPage.isCurrentImageReady()
                    && event.getY() - slideStartY > slidingPage.getPagerHeight() / 4f) {
                slidingPage.closePage();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

	private void initView(){
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Created here because onMeasure and drawImage use it without a null check.
        placeholderDrawer = new ProgressImageTarget(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		placeholderDrawer.setSize(getMeasuredWidth(), getMeasuredHeight());
	}

	public void loadImage(String url, String badge) {

        // The badge reaches the placeholder on every call, even when the URL is unchanged and the
        // method returns early.
        placeholderDrawer.loadUrl2(badge);
        placeholderDrawn = false;
        // TextUtils.equals treats two nulls as equal, so repeating the current URL, or passing
        // null when none is set, starts no new request.
        if(!TextUtils.equals(url, imageUrl)){
            this.placeholderDrawer.setDownloadUrl(url);
            imageUrl = url;
        }else{
            return;
        }

		// Reset so drawImage shows the placeholder until onSuccess reports the new bitmap.
		isGif = false;
		isLoaded = false;
        Picasso.getInstance().loadUrl(url).noFade()
                .placeholder(com.teltano.loochadroid.LoochaNewGallery.R.drawable.ic_img_loading_large)
                .error(com.teltano.loochadroid.LoochaNewGallery.R.drawable.ic_img_loading_large).into(this, this);
	}
	
	@Override
    public void setImageDrawable(Drawable drawable) {

        if(drawableListener != null){
            setVisibility(View.GONE);
        }
	    // A GIF is bounded to the full measured width with its aspect ratio kept; for example, a
	    // 200x100 GIF in a 600-wide view gets bounds 600x300.
	    if (drawable instanceof GifDrawable || drawable instanceof GifDrawable) {
            isGif = true;
			int originalWidth = drawable.getIntrinsicWidth();
			int originalHeight = drawable.getIntrinsicHeight();
			int height = (getMeasuredWidth() * originalHeight) / originalWidth;
			drawable.setBounds(0, 0, getMeasuredWidth(), height);
			super.setImageDrawableInner(drawable);
        } else {
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable)drawable).getBitmap();
            }
            super.setImageDrawable(drawable);
        }
		
		if(drawableListener != null){
	        drawableListener.onImageDrawableSet(this);
	    }
    }
	
	@Override
	public void setImageResource(int resId) {
		// Any current drawable is recycled first; a negative resId then loads nothing.
		if (imageDrawable != null)
    		recycle();
        if(resId>=0){
            this.resId = resId;
            Picasso.getInstance().load(resId).noFade().noPlaceholder().into(this, this);
        }
	}

	@Override
    protected boolean drawImage(Canvas canvas) {
        boolean isDrawChild = true;
        // For a GIF this method draws nothing and returns false.
        if (!isGif) {
			if (isLoaded) {
                isDrawChild = super.drawImage(canvas);
            } else {
            	// While loading with a listener set, each draw pass hides the view and notifies
            	// the listener rather than painting the placeholder.
            	if(drawableListener != null){
                    setVisibility(View.GONE);
                    drawableListener.onImageDrawableSet(this);
                }else{
                    placeholderDrawer.draw(canvas);
                    placeholderDrawn = true;
                }
            }
        } else {
            isDrawChild = false;
        }
        return isDrawChild;
    }

	@Override
	public void onSuccess(String url, Bitmap bitmap) {
		// The bitmap argument is not used; only the flag changes.
		isLoaded = true;

	}

	@Override
	public void onError() {
		// Clearing the URL lets a later loadImage with the same URL retry instead of returning
		// early.
		imageUrl = null;
	}

}
