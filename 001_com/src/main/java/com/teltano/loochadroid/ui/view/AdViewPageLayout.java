/*
 * Base view for one ad page. It loads the ad's icon and background images, waits until both have
 * arrived before showing them, and routes taps to an AdDataListener. The constructor inflates a
 * shared frame, then lets a subclass inflate its own content into the stub through
 * getLayoutResource and bindInflatedView. setAdv starts the Picasso loads, whose two targets share
 * the load flags under a lock. It then calls setAdvContent, which subclasses extend to fill their
 * own views.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.listener.AdDataListener;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.ui.controls.download.AutoWidthByHeightImageView;

public class AdViewPageLayout extends BaseLayout implements View.OnClickListener {

	protected ImageView adBgImage;
	protected AutoWidthByHeightImageView adLeftImage;
	protected ImageView adRightImage;
	protected ViewStub adViewStub;
	protected WaitView waitView;

	protected Target iconTarget;
	protected Target backgroundTarget;
	protected Bitmap iconBitmap;
	protected Bitmap backgroundBitmap;
	/**
	 * Each flag is set by whichever load finishes first. The second load to arrive sees the
	 * other's flag and calls updateImages instead of setting its own.
	 */
	protected boolean iconLoaded = false;
	protected boolean backgroundLoaded = false;
	/**
	 * Set when the ad has no background URL. It switches display to the single full-size image and
	 * moves the click target to that image.
	 */
	protected boolean useBackgroundOnly = false;
	protected AdDataListener callBack;

	public AdViewPageLayout(Context context) {
		super(context);
		initView(context, null);
	}

	public AdViewPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AdViewPageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_base_ad_view_layout, this);
		adBgImage = (ImageView) findViewById(R.id.id_ad_image_bg);
		adLeftImage = (AutoWidthByHeightImageView) findViewById(R.id.id_ad_image_left);
		adRightImage = (ImageView) findViewById(R.id.id_ad_image_right);
		adViewStub = (ViewStub) findViewById(R.id.id_ad_view_stub);
		// A zero from getLayoutResource means there is no subclass content, so the stub stays
		// uninflated. bindInflatedView runs during construction, before subclass constructor
		// bodies and field initializers, so subclasses must not give initializers to the fields it
		// assigns.
		if (getLayoutResource() != 0) {
			adViewStub.setLayoutResource(getLayoutResource());
			bindInflatedView(adViewStub.inflate());
		}
		waitView = (WaitView) findViewById(R.id.id_ad_view_wait);
		// The images are shown only once both the icon and the background have arrived
		iconTarget = new Target() {
			@Override
			public void onBitmapLoaded(Drawable drawable, Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				// Locking on the layout makes checking the other flag and setting this one a
				// single step. When each load succeeds once, only the second one to arrive calls
				// updateImages.
				synchronized (AdViewPageLayout.this){
					iconBitmap = bitmap;
					if (backgroundLoaded) {
						updateImages();
					} else {
						iconLoaded = true;
					}
				}

			}

			@Override
			public void onBitmapFailed(Drawable drawable) {

			}

			@Override
			public void onPrepareLoad(Drawable drawable) {

			}
		};
		backgroundTarget = new Target() {
			@Override
			public void onBitmapLoaded(Drawable drawable, Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				synchronized (AdViewPageLayout.this){
					backgroundBitmap = bitmap;
					if (iconLoaded) {
						updateImages();
					} else {
						backgroundLoaded = true;
					}
				}
			}

			@Override
			public void onBitmapFailed(Drawable drawable) {

			}

			@Override
			public void onPrepareLoad(Drawable drawable) {

			}
		};
	}

	public void setCallBack(AdDataListener callBack) {
		this.callBack = callBack;
	}

	public void bindInflatedView(View v) {
	}

	public int getLayoutResource() {
		return 0;
	}

	/**
	 * Hides the wait view. It then shows the icon and background side by side, or, in
	 * background-only mode, the icon alone in the full-size view.
	 */
	protected void updateImages() {
		waitView.setVisibility(View.GONE);
		if (!useBackgroundOnly) {
			adBgImage.setVisibility(View.GONE);
			adLeftImage.setVisibility(View.VISIBLE);
			adRightImage.setVisibility(View.VISIBLE);
			adLeftImage.setImageBitmap(iconBitmap);
			adRightImage.setImageBitmap(backgroundBitmap);
		} else {
			adBgImage.setVisibility(View.VISIBLE);
			adLeftImage.setVisibility(View.INVISIBLE);
			adRightImage.setVisibility(View.INVISIBLE);
			adBgImage.setImageBitmap(iconBitmap);
		}
	}

	/**
	 * A null ad leaves the page untouched.
	 */
	public void setAdv(CacheAdverInfo cacheAdverInfo) {
		if (cacheAdverInfo != null) {
			// With no background URL, the background is marked as already loaded, so the icon load
			// alone triggers updateImages. These flags are set before setAdvContent, which reads
			// useBackgroundOnly to decide which images become clickable.
			if (TextUtils.isEmpty(cacheAdverInfo.background)) {
				backgroundLoaded = true;
				useBackgroundOnly = true;
			} else {
				Picasso.getInstance().loadUrl(cacheAdverInfo.background).noFade().into(backgroundTarget);
			}
			Picasso.getInstance().loadUrl(cacheAdverInfo.icon).noFade().into(iconTarget);
			setAdvContent(cacheAdverInfo);
		}
	}

	public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
		if (!useBackgroundOnly) {
			adLeftImage.setTag(R.id.content, cacheAdverInfo);
			adLeftImage.setOnClickListener(this);
			adRightImage.setTag(R.id.content, cacheAdverInfo);
			adRightImage.setOnClickListener(this);
		} else {
			adBgImage.setTag(R.id.content, cacheAdverInfo);
			adBgImage.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		// Every tagged view carries the ad under R.id.content, so the listener can read it from
		// the view. setCallBack must be called before the first tap.
		callBack.onAdViewClick(view);
	}
}
