/*
 * Shows a rotating set of photos from URLs. A timed task loads one image at a time through Picasso
 * into up to three PhotoFrameDrawer slots, and onDraw paints them. cycleTask reposts itself every
 * 5 s, picks the next URL and asks that URL's ImageSlotTarget to load it into slot 1, 2 or 3 in
 * turn. A loaded bitmap goes into its slot and triggers a redraw; a failed URL is dropped from
 * both imageTargets and urls. imageTargets must be non-null before cycleTask runs, because the
 * task locks on it.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.Target;

import java.util.Map;
import java.util.Set;

public class SpacePhotoLoadableImageView extends ImageView {

	public SpacePhotoLoadableImageView(Context context) {
		super(context);
	}

	public SpacePhotoLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpacePhotoLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected static final String LOG_TAG = SpacePhotoLoadableImageView.class.getSimpleName();

	PhotoFrameDrawer defaultSlot;

	PhotoFrameDrawer secondSlot;

	PhotoFrameDrawer thirdSlot;

	protected Map<String, ImageSlotTarget> imageTargets;

	class ImageSlotTarget implements Target {

		SpacePhotoLoadableImageView owner;

		private int slot;

		private String url;

		/**
		 * Creates the chosen slot's drawer on first use, sized to the owner's measured size at
		 * that moment. Slot 2 and slot 3 map to their own drawers; any other value uses the
		 * default drawer.
		 */
		private PhotoFrameDrawer pickSlot() {
			PhotoFrameDrawer result = null;
			if (slot == 2) {
				if (owner.secondSlot == null) {
					owner.secondSlot = new PhotoFrameDrawer(owner.getMeasuredWidth(), owner.getMeasuredHeight());
				}
				result = owner.secondSlot;
			} else if (slot == 3) {
				if (owner.thirdSlot == null) {
					owner.thirdSlot = new PhotoFrameDrawer(owner.getMeasuredWidth(), owner.getMeasuredHeight());
				}
				result = owner.thirdSlot;
			} else {
				if (owner.defaultSlot == null) {
					owner.defaultSlot = new PhotoFrameDrawer(owner.getMeasuredWidth(), owner.getMeasuredHeight());
				}
				result = owner.defaultSlot;
			}
			return result;
		}

		/**
		 * The slot is stored before the request so the callback fills it. A later load on the same
		 * target replaces the stored slot.
		 */
		public void load(int slot) {
			this.slot = slot;
			Picasso.getInstance().loadUrl(url).noFade().into(this);

		}

		@Override
		public void onBitmapLoaded(Drawable drawable, Bitmap bitmap, Picasso.LoadedFrom from) {
			if (bitmap != null) {
				PhotoFrameDrawer spaceImageHolder = pickSlot();
				if (spaceImageHolder != null) {
					spaceImageHolder.setBitmap(bitmap);
					owner.invalidate();
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable drawable) {
			// Removing the URL also rebuilds urls, so the cycle no longer reaches it.
			owner.removeUrl(url);
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {

		}
	}


	String[] urls;

	/**
	 * The next URL is urls[(startIndex + offset) % urls.length], and offset grows by one on each
	 * tick.
	 */
	int startIndex;

	int offset;

	/**
	 * urls is rebuilt from the remaining keys, so its order follows the map's iteration order.
	 */
	void removeUrl(String url) {
		imageTargets.remove(url);
		Set<String> keySet = imageTargets.keySet();
		this.urls = new String[keySet.size()];
		keySet.toArray(this.urls);
	}

	Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			synchronized (imageTargets) {
				try {
					if (imageTargets != null && urls != null) {
						if (imageTargets.isEmpty() || urls.length <= 0) {
							return;
						}
						// With startIndex 0 and four URLs, ticks go url0 to slot 1, url1 to slot
						// 2, url2 to slot 3, url3 to slot 1, then url0 to slot 2. The cycle stops
						// when the map or urls is empty, and an exception also ends it because the
						// repost is skipped.
						imageTargets.get(urls[(startIndex + offset) % urls.length]).load((offset % 3) + 1);
						offset++;
						postDelayed(this, 5 * 1000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (defaultSlot != null) {
				boolean invalidate = false;
				// Until both the second and third slots exist, only the default slot is drawn.
				// After that, the default slot is drawn large and the other two small at x = 2w/3,
				// at the top and at h/2; for example, w=300 and h=200 put them at (200,0) and
				// (200,100). restore undoes the translations, and redraws continue while any slot
				// is animating.
				if (secondSlot == null || thirdSlot == null) {
					defaultSlot.draw(canvas);
					invalidate = defaultSlot.isAnimating();
				} else {
					int w = getMeasuredWidth();
					int h = getMeasuredHeight();
					canvas.save();
					defaultSlot.drawLarge(canvas);
					canvas.translate(w * 2 / 3, 0);
					secondSlot.drawSmall(canvas);
					canvas.translate(0, h / 2);
					thirdSlot.drawSmall(canvas);
					canvas.restore();
					invalidate = defaultSlot.isAnimating() || secondSlot.isAnimating() || thirdSlot.isAnimating();
				}
				if (invalidate) {
					this.invalidate();
				}
			} else {
				super.onDraw(canvas);
			}
		}
		catch (Throwable e){
			// Any failure while drawing clears the bitmap and falls back to plain ImageView
			// drawing.
			setImageBitmap(null);
			super.onDraw(canvas);
		}
	}

	protected int getDefaultImage() {
		return R.drawable.image_cover_big_5;
	}

	protected int getBrokenImage(){
		return R.drawable.image_cover_big_5;
	}
}
