/*
 * Image view for avatars, round by default, with the face avatar as both placeholder and broken
 * image. setNeedRound toggles the flag the parent reads through isRound. A resource id is shown
 * directly with setImageResource rather than through the parent's loader.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;

public class CropLoadableImageView extends LoadableImageView {

	public CropLoadableImageView(Context context) {
		super(context);
		init();
	}

	public CropLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		setDefaultImage(R.drawable.ic_face_avatar);
		setBrokenImage(R.drawable.ic_face_avatar);
	}

	/**
	 * Read only through isRound, so changing it affects later loads.
	 */
	protected boolean needRound = true;

	public void setNeedRound(boolean needRound) {
		this.needRound = needRound;
	}

	@Override
	public void load(int resId) {
		int realId = resId;
		noFade();
		setImageResource(realId);
	}

	@Override
	protected boolean isRound() {
		return needRound;
	}
}
