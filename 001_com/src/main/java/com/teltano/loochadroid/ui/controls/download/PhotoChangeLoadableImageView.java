/*
 * Shows a rotating set of remote photos in an ImageView whose height follows a fixed aspect ratio.
 * setPhotos builds one Glide target per distinct URL, then on a posted runnable snapshots the keys
 * into photoKeys and loads a random one. Every finished load puts the bitmap on frontLayer, moves
 * the previous one to backLayer, and notifies the listener. autoChangeTask steps forward every 5
 * seconds, and changePhoto steps by hand and restarts that timer. Pulling pauses both the timer
 * and the redraw loop. The URL map doubles as the lock shared by the timer and changePhoto.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.utils.ArrayUtils;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PhotoChangeLoadableImageView extends ImageView implements
		PullToScaleView.PullingListener {
	protected static final String TAG = PhotoChangeLoadableImageView.class.getSimpleName();

	/**
	 * Keyed by URL, since PhotoItem equality uses only url, with one reusable Glide target per
	 * distinct URL; null until the first setPhotos call.
	 */
	protected Map<PhotoItem, PhotoTarget> photoTargets;
	/**
	 * frontLayer receives each newly loaded bitmap and backLayer keeps the one it replaced; both
	 * stay null until the first bitmap arrives.
	 */
	PhotoFadeCanvas frontLayer, backLayer;
	/**
	 * Array copy of photoTargets' keys in HashMap iteration order, not the order given to
	 * setPhotos; rebuilt by setPhotos' posted runnable and by removePhoto, and currentIndex
	 * indexes it modulo its length.
	 */
	PhotoItem photoKeys[];

	int currentIndex;
	OnPhotoChangeListener photoChangeListener;
	private int aspectWidth = 563, aspectHeight = 420;

	/**
	 * While true, autoChangeTask only reschedules itself and onDraw stops requesting further
	 * frames.
	 */
	boolean paused = false;
	Runnable autoChangeTask = new Runnable() {
		@Override
		public void run() {
			synchronized (photoTargets) {
				try {
					if (paused)
						postDelayed(this, 5000);
					else if (photoTargets != null && photoKeys != null && !photoTargets.isEmpty() && photoKeys.length > 0) {
						// currentIndex is not wrapped here and only the modulo keeps the lookup in
						// range, e.g. with 3 photos index 7 becomes 8 and loads slot 2.
						PhotoItem photo = photoKeys[++currentIndex % photoKeys.length];
						photoTargets.get(photo).load(true);
						postDelayed(this, 5000);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	public static class PhotoItem {
		public String url;
		public int index;

		public PhotoItem(String url){
			this.url = url;
		}

		public PhotoItem(String url, int index){
			this.url = url;
			this.index = index;
		}

		@Override
		public boolean equals(Object o) {
			// index is ignored, so two items with the same URL are one map key, and Arrays.equals
			// in setPhotos treats arrays with the same URLs in the same order as unchanged.
			return o instanceof PhotoItem ? TextUtils.equals(((PhotoItem) o).url, this.url) : false;
		}

		@Override
		public int hashCode() {
			return url != null ? url.hashCode() : 0;
		}
	}

	class PhotoTarget extends SimpleTarget<Bitmap> {
		private String imageUrl;
		private boolean isNext;

		// Creates both drawing layers on first use and hands the current image to the back layer
		private PhotoFadeCanvas ensureLayers() {
			if (frontLayer == null) {
				frontLayer = new PhotoFadeCanvas(getMeasuredWidth(), getMeasuredHeight());
				frontLayer.setRenderQuality(PhotoFadeCanvas.RenderQuality.FAST);
			}
			if (backLayer == null) {
				backLayer = new PhotoFadeCanvas(getMeasuredWidth(),getMeasuredHeight());
				backLayer.setRenderQuality(PhotoFadeCanvas.RenderQuality.FAST);
				backLayer.setFadeOut();
			}
			// Runs before onResourceReady sets the new bitmap on the front layer, so the back
			// layer keeps the outgoing image.
			backLayer.setBitmap(frontLayer.getBitmap());
			return frontLayer;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void load(boolean isNext) {
			// Stored so onResourceReady can tell the listener which direction the change went.
			this.isNext = isNext;
			Glide.with(getContext()).load(FileUtils.getDownloadUrl(imageUrl)).asBitmap().into(this);
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
			if (resource != null) {
				PhotoFadeCanvas layer = ensureLayers();
				if (layer != null) {
					layer.setBitmap(resource);
					invalidate();
					// findPhotoKey returns the stored key, so the listener sees that item's index
					// rather than a fresh one.
					if (photoChangeListener != null)
						photoChangeListener.onPhotoChanged(findPhotoKey(imageUrl), isNext);
				}
			}
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			// A URL that fails is dropped from the map and from photoKeys, so later steps skip it;
			// currentIndex is left as is.
			removePhoto(imageUrl);
		}
	}


	public PhotoChangeLoadableImageView(Context context) {
		super(context);
	}

	public PhotoChangeLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoChangeLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPhotoChangeListener(OnPhotoChangeListener listener) {
		this.photoChangeListener = listener;
	}

	public void setAspectRatio(int width, int height) {
		aspectWidth = width;
		aspectHeight = height;
		requestLayout();
	}

	public void setPhotos(final PhotoItem... photos) {
		// An unchanged list does nothing, which keeps the current photo and timer running.
		if(photos != null && !java.util.Arrays.equals(this.photoKeys, photos)) {
			if(photoTargets == null){
				this.photoTargets = new HashMap<>();
			}
			release();
			if(photos == null || photos.length == 0){
				photoTargets.clear();
				setImageResource(getDefaultImage());
			}else{
				photoTargets.clear();
				for (PhotoItem photo : photos) {
					// Items with empty URLs, and later duplicates of a URL, are skipped.
					if (!TextUtils.isEmpty(photo.url) && !photoTargets.containsKey(photo)) {
						PhotoTarget target = new PhotoTarget();
						target.setImageUrl(photo.url);
						photoTargets.put(photo, target);
					}
				}
			}
			if (!photoTargets.isEmpty()) {
				post(new Runnable() {
					@Override
					public void run() {
						// Cancels any pending tick before a new one is scheduled, so only one
						// timer chain runs.
						removeCallbacks(autoChangeTask);
						synchronized (photoTargets) {
							Set<PhotoItem> keys = photoTargets.keySet();
							photoKeys = new PhotoItem[keys.size()];
							keys.toArray(photoKeys);
							// Starts from a random photo each time a new list is set.
							currentIndex = new Random().nextInt(keys.size());
							PhotoItem firstPhotoKey = photoKeys[currentIndex % photoKeys.length];
							photoTargets.get(firstPhotoKey).load(true);
							// With a single photo no timer is scheduled, so it never changes by
							// itself.
							if (keys.size() > 1 && autoChangeTask != null) {
								postDelayed(autoChangeTask, 5000);
							}
						}
					}
				});
			}
		}
	}

	void removePhoto(String url){
		// The index passed does not matter for the lookup because equals and hashCode use only
		// url.
		PhotoItem key = new PhotoItem(url, 3);
		photoTargets.remove(key);
		Set<PhotoItem> res = photoTargets.keySet();
		photoKeys = new PhotoItem[res.size()];
		res.toArray(photoKeys);
	}

	public boolean isEmpty(){
		return this.photoTargets == null || this.photoTargets.isEmpty();
	}

	@Override
	protected void onDraw (Canvas canvas) {
		try{
			if (frontLayer != null) {
				frontLayer.draw(canvas);
				backLayer.draw(canvas);
				// Keeps requesting frames while either layer reports an active fade, unless
				// pulling has paused the view.
				if (!paused && (frontLayer.isFadingIn() || backLayer.isFadingOut())) {
					invalidate();
				}
			} else {
				super.onDraw(canvas);
			}
		}catch (Throwable e){
			// Any failure while drawing the layers clears the image and falls back to the plain
			// ImageView drawing.
			setImageBitmap(null);
			super.onDraw(canvas);
		}
	}

	protected int getDefaultImage() {
		return com.teltano.loochadroid.college.R.drawable.bg_space_cover;
	}

	protected int getBrokenImage() {
		return com.teltano.loochadroid.college.R.drawable.bg_space_cover;
	}

	PhotoItem findPhotoKey(String url) {
		PhotoItem keyTest = new PhotoItem(url);
		PhotoItem keyReturn = keyTest;
		// Returns the stored instance when a key with the same URL exists; otherwise the fresh key
		// with index 0.
		for (PhotoItem key : photoTargets.keySet()) {
			if (keyTest.equals(key)) {
				keyReturn = key;
				break;
			}
		}
		return keyReturn;
	}

	public void changePhoto(boolean isNext) {
		if (!photoTargets.isEmpty()){
			System.out.println("changePhoto isNext=" + isNext);
			// Cancelling first and reposting below means a manual change restarts the full
			// 5-second wait.
			removeCallbacks(autoChangeTask);
			synchronized (photoTargets) {
				if(photoTargets != null && photoKeys != null && !photoTargets.isEmpty() && photoKeys.length > 0){
					int length = photoKeys.length;
					// Normalising first undoes the growth left by autoChangeTask; e.g. length 3,
					// index 7 becomes 1, and a step back gives 0.
					currentIndex = currentIndex % length;
					if (isNext) {
						currentIndex++;
					} else {
						currentIndex--;
					}
					// Wraps both ends: from 0 a step back gives length - 1, and from the last slot
					// a step forward gives 0.
					if(currentIndex < 0){
						currentIndex = length - 1;
					} else if(currentIndex >= length){
						currentIndex = 0;
					}
					PhotoItem key = photoKeys[currentIndex % length];
					photoTargets.get(key).load(isNext);

					if (length > 1 && autoChangeTask != null) {
						postDelayed(autoChangeTask, 5000);
					}
				}
			}
		}
	}

	/* Stops the automatic change and frees both drawing layers */
	public void release() {
		removeCallbacks(autoChangeTask);
		if (frontLayer != null) {
			frontLayer.recycle();
			frontLayer = null;
		}
		if (backLayer != null) {
			backLayer.recycle();
			backLayer = null;
		}
	}

	public interface OnPhotoChangeListener {
		void onPhotoChanged(PhotoItem photo, boolean isNext);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is derived from the width given by the parent, e.g. 1080 * 420 / 563 = 805 px
		// with the default ratio; the height spec is ignored.
		setMeasuredDimension(width, width*aspectHeight/aspectWidth);
	}

	@Override
	public void onPullingChanged(boolean isPulling) {
		paused = isPulling;
	}
}
