/*
 * Image view whose height follows the aspect ratio of the image it shows. setLayoutParams records
 * the image size and requests a layout. into holds the Glide request back instead of running it.
 * Once onMeasure knows the width, it scales the height, sizes the request to that box and only
 * then starts it. While either recorded size is zero, a held request is never started.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.teltano.loochadroid.R;

public class BigLoadableImageView extends LoadableImageView {
	/**
	 * The pending request from into is kept until onMeasure can size it, then cleared so it starts
	 * only once.
	 */
	private DrawableTypeRequest requestCreator;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public BigLoadableImageView(Context context) {
		super(context);
	}
	
	public BigLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setDefaultData(Context context) {
		setDefaultImage(R.drawable.bg_button_conn_disable);
		setBrokenImage(R.drawable.ic_campus_waterfall_item_load_failure);
		setImageSize(ImageSize.ORIGINAL);
		setScaleResize(ScaleResize.CENTER_INSIDE);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
		setShowThumbnail(true);
	}
	
	/**
	 * Unlike View.setLayoutParams, this takes the source image's size, not layout params.
	 */
	public void setLayoutParams(int width, int height) {
		//当图片大小不同时才触发一次
		if ((this.imageWidth != width || this.imageHeight != height)) {
			this.imageWidth = width;
			this.imageHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void into(DrawableTypeRequest requestCreator) {
		this.requestCreator = requestCreator;
	}

	/**
	 * Gives onMeasure and subclasses the parent's real into, past this class's deferring override.
	 */
	protected void intoSuper(DrawableTypeRequest requestCreator) {
		super.into(requestCreator);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		if (imageWidth != 0 && imageHeight != 0 && width > 0) {
			// An 800x600 image measured at width 400 gets height 600*400/800 = 300; integer
			// division drops any fraction.
			int height = imageHeight * width / imageWidth;
			setMeasuredDimension(width, height);
			// The progress indicator is measured to the same scaled box.
			measureProgress(width, height);
			//显示图片
			if (requestCreator != null) {
				requestCreator.override(width, height);
				intoSuper(requestCreator);
				requestCreator = null;
			}
		}
	}
}
