/*
 * Gift image view that plays a multi-frame animation when animation metadata is given and
 * otherwise shows one image. For a multi-frame gift it creates one FrameTarget per frame, and each
 * target loads its bitmap through Glide. Every finished or failed frame calls onFrameLoadedFinish;
 * once all have reported, it fills an AnimationDrawable and posts MSG_LOAD_FINISH so the handler
 * sets and starts it. mLoadingFlag stops downloads from starting twice and lets a tap retry after
 * a failure. Detaching stops the animation and releases all frame targets.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftLoadableImageView extends LoadableImageView {

	public static final int MSG_LOAD_FINISH = 1;
	public static final int LOADING_FLAG_DEFAULT = 0;
	public static final int LOADING_FLAG_LOADING = 1;
	public static final int LOADING_FLAG_SUCCESS = 2;
	public static final int LOADING_FLAG_FAILED = 3;

	/**
	 * Goes from DEFAULT to LOADING in loadFrame, to SUCCESS or FAILED as frames finish, and back
	 * to DEFAULT on load or restore.
	 */
	private int mLoadingFlag = LOADING_FLAG_DEFAULT;
	private AnimationDrawable animationDrawable;
	private List<FrameTarget> downloadCachables;

	/**
	 * Installed as the real click listener: it forwards to the outside listener if one was set,
	 * otherwise a tap retries the frame downloads.
	 */
	private View.OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOutListener != null) {
				mOutListener.onClick(v);
			} else {
				loadFrame();
			}
		}
	};

	private View.OnClickListener mOutListener;
	private String animationUrl;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the
	 * drawable is set and started there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FINISH:
				if (animationDrawable != null) {
					setImageDrawable(animationDrawable);
					startAnimation();
				}
				break;
			default:
				break;
			}
		}
	};

	public GiftLoadableImageView(Context context) {
		super(context);
	}
	
	@Override
	public void restore() {
		super.restore();
		mLoadingFlag = LOADING_FLAG_DEFAULT;
	}

	public GiftLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GiftLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setDefaultData(Context context) {
		setDefaultImage(R.drawable.ic_gift_loading);
		setBrokenImage(R.drawable.ic_gift_load_failed);
		setNoFade();
	}

	/**
	 * 有动画数据时加载动画帧，否则加载静态图片
	 * 
	 * @param metadata
	 */
	public void loadAnimationMetadata(AnimationMetadata metadata, String card) {
		if (metadata != null) {
			loadAnimationMetadata(metadata);
		} else {
			clearFrameImageCachables();
			// load(null) clears the current image before the static card is shown.
			load(null);
			load(card);
		}
	}

	private synchronized void loadAnimationMetadata(AnimationMetadata metadata) {
		if (metadata != null) {
			mLoadingFlag = LOADING_FLAG_DEFAULT;
			// A single frame loads as a plain image from frameSrc, with no frame targets.
			if (metadata.frameCount == 1) {
				load(metadata.frameSrc);
			} else {
				// When the source matches the last one, the drawable already built is shown and
				// started again without any download.
				if (TextUtils.equals(animationUrl, metadata.frameSrc)) {
					mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
				} else {
					animationUrl = metadata.frameSrc;
					clearFrameImageCachables();
					animationDrawable = new AnimationDrawable();
					animationDrawable.setOneShot(metadata.oneshot);
					downloadCachables = new ArrayList<FrameTarget>();
					for (int i = 0; i < metadata.frameCount; i++) {
						// frameDuration must hold at least frameCount entries, or get(i) throws.
						FrameTarget mediaCacheable = new FrameTarget(i, metadata.frameSrc, metadata.frameDuration.get(i).intValue());
						downloadCachables.add(mediaCacheable);
					}
					loadFrame();
					// Passing null keeps any outside listener and reinstalls mListener, so with no
					// outside listener a tap can retry failed downloads.
					setOnClickListener(null);
				}
			}
		}
	}

	public synchronized void clearFrameImageCachables() {
		// 释放之前的图片
		if (downloadCachables != null && !downloadCachables.isEmpty()) {
			for (FrameTarget cacheable : downloadCachables) {
				cacheable.release();
			}
			downloadCachables.clear();
		}
		downloadCachables = null;
	}

	public synchronized void loadFrame() {
		// 下载所有帧
		if (mLoadingFlag != LOADING_FLAG_DEFAULT && mLoadingFlag != LOADING_FLAG_FAILED) {
			return;
		}
		
		// load(null) also resets mLoadingFlag to DEFAULT, so LOADING has to be set after it.
		load(null); // 先清除图片
		if (downloadCachables != null && !downloadCachables.isEmpty()) {
			mLoadingFlag = LOADING_FLAG_LOADING;
			for (FrameTarget itemBean : new ArrayList<FrameTarget>(downloadCachables)) {
				itemBean.startLoading();
			}
		}
	}

	synchronized void onFrameLoadedFinish() {
		if (downloadCachables != null && !downloadCachables.isEmpty()) {
			mLoadingFlag = LOADING_FLAG_SUCCESS;
			// A failed frame also counts as loaded, so the check waits until every frame has
			// reported, whether it succeeded or not.
			boolean isAllSuccess = true;
			for (FrameTarget itemBean : downloadCachables) {
				if (!itemBean.loaded) {
					isAllSuccess = false;
					break;
				}
			}
			
			if (isAllSuccess) {
				for (FrameTarget itemBean : downloadCachables) {
					// Failed frames have no drawable and are skipped; 5 frames with one failure
					// give a 4-frame animation.
					if (itemBean.drawable != null) {
						animationDrawable.addFrame(itemBean.drawable, itemBean.duration);
					}
				}

				if (animationDrawable.getNumberOfFrames() > 0) {
					mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
				} else {
					// If no frame succeeded, FAILED lets a tap run loadFrame again.
					mLoadingFlag = LOADING_FLAG_FAILED;
				}
			}
		}
	}
	
	@Override
	public void load(String url) {
		mLoadingFlag = LOADING_FLAG_DEFAULT;
		super.load(url);
	}

	public void startAnimation() {
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}

	public void stopAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (l != null) {
			this.mOutListener = l;
		}
		// mListener is always installed; a null argument leaves the earlier outside listener in
		// place.
		super.setOnClickListener(mListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		clearFrameImageCachables();
		// Clearing animationUrl makes the next loadAnimationMetadata rebuild the frames instead of
		// reusing them.
		animationUrl = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onError() {
		mLoadingFlag = LOADING_FLAG_FAILED;
		super.onError();
	}
	
	/**
	 * Glide target for one frame that holds its drawable and duration until all frames have
	 * reported.
	 */
	final class FrameTarget extends SimpleTarget<Bitmap> {
		public int index;
		public String url;
		public int duration;
		public BitmapDrawable drawable;
		public boolean loaded = false;

		private FrameTarget(int index, String url, int duration) {
			this.index = index;
			// Frame 0 uses frameSrc as is; later frames append the index, so frame 3 loads
			// frameSrc + "3".
			if (index == 0) {
				this.url = url;
			} else {
				this.url = url + index;
			}
			this.duration = duration;
		}

		public void startLoading() {
			// A frame already decoded is not fetched again, so a retry reloads only the frames
			// that failed.
			if (drawable != null) {
				return;
			}
			loaded = false;
			Glide.with(GiftLoadableImageView.this.getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap().into(this);
		}

		public void release() {
			url = null;
			// Glide.clear cancels any pending request for this target.
			Glide.clear(this);
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
			if (resource != null) {
				// Wrapped with the application's resources for screen density; a null bitmap
				// leaves drawable unset, and the frame is skipped.
				drawable = new BitmapDrawable(LoochaApplication.getInstance().getResources(), resource);
			}
			this.loaded = true;
			onFrameLoadedFinish();
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			this.loaded = true;
			onFrameLoadedFinish();
		}
	}
}
