/*
 * Horizontal row of two equal-width image views, built in code, that show a left and a right
 * picture side by side. initViews reads one dimension from the styleable as the gap between the
 * children and gives each child half of it as a margin. Click listeners, target sizes and image
 * addresses are passed down to both children. The children start their requests at once rather
 * than waiting for measurement as their parent class does.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.teltano.loochadroid.campuscloud.R;

/**
 * 显示挑战图Layout
 */
public class ChallengeImageView extends LinearLayout{

	protected ChallengeLoadableView leftView;
	protected ChallengeLoadableView rightView;	
	
	public ChallengeImageView(Context context) {
		super(context);
		initViews(context, null);
	}
	
	public ChallengeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	@SuppressLint("NewApi")
	public ChallengeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	protected void initViews(Context context, AttributeSet attrs) {
		int padding = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChallengeImageView);
	        // Index 0 of the styleable is used; padding stays 0 when no attributes are given, as
	        // in the one-argument constructor.
	        padding = a.getDimensionPixelOffset(0, 0);
	        a.recycle();
		}	
		
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
		
        leftView = new ChallengeLoadableView(getContext());
        // Flag set on each child before it is added.
        leftView.setUseInRecycleView(true);
        leftView.setId(-1001);
		addView(leftView, createLeftParams(padding));
		
		rightView = new ChallengeLoadableView(getContext());
		rightView.setUseInRecycleView(true);
		rightView.setId(-1002);
		addView(rightView, createRightParams(padding));
	}
	
	protected LayoutParams createLeftParams(int padding) {
		// Width 0 with weight 1 on both children splits the space left after margins equally.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1.0F;
		// A gap of 10 px gives 5 px on each side; an odd gap loses one pixel to integer division.
		params.rightMargin = padding / 2;
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}
	
	protected LayoutParams createRightParams(int padding) {
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1.0F;
		params.leftMargin = padding / 2;
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The same listener goes on the row and on both children; the view passed to onClick tells
		// which one was tapped.
		super.setOnClickListener(listener);

		leftView.setOnClickListener(listener);
		rightView.setOnClickListener(listener);
	}

	public void setChildLayoutParams(int width, int height) {
		// Non-positive sizes are ignored, so the children keep their last aspect ratio.
		if (width > 0 && height > 0) {
			leftView.setLayoutParams(width, height);			
			rightView.setLayoutParams(width, height);
		}
	}
	
	public void loadImages(String left, String right) {
		leftView.load(left);
		rightView.load(right);
	}

	public void setLeftImage(String left) {
		leftView.load(left);
	}
	
	public void setRightImage(String right) {
		rightView.load(right);
	}
	
	/**
	 * Child view that keeps the parent's defaults with thumbnails off. Its into hands the request
	 * straight to the loader, so the request is not held for onMeasure and gets no size override
	 * there.
	 */
	static class ChallengeLoadableView extends BigLoadableImageView {
		
		public ChallengeLoadableView(Context context) {
			super(context);
		}
		
		@Override
		protected void setDefaultData(Context context) {
			super.setDefaultData(context);
			setImageSize(ImageSize.ORIGINAL);
			setShowThumbnail(false);
		}

		@Override
		protected void into(DrawableTypeRequest requestCreator) {
			intoSuper(requestCreator);
		}
	}
}
