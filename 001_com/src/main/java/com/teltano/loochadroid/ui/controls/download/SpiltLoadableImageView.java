/*
 * LoadableImageView sized as a square whose side is the screen width divided by spiltNum, so that
 * many fit across the screen. The split count comes from an XML attribute and defaults to 3.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;

public class SpiltLoadableImageView extends LoadableImageView{
	private int spiltNum= 3;

	public SpiltLoadableImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setScaleAttribute(context,attrs);
	}

	public SpiltLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScaleAttribute(context,attrs);
	}
	
	public SpiltLoadableImageView(Context context) {
		super(context);
		setScaleAttribute(context,null);
	}
	
	private void setScaleAttribute(Context context,AttributeSet attrs){
		// Without attrs, spiltNum keeps its default of 3; non-positive attribute values are
		// ignored too.
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpiltLoadableImageView);
			if(a!=null){
				int scale_width = a.getInteger(R.styleable.SpiltLoadableImageView_spilt_width,3);
				if(scale_width > 0){
					spiltNum = scale_width;
				}
				
				a.recycle();
			}
		}
	}
	@Override
	protected void setDefaultData(Context context){
		// Replaces the parent's default setup with ImageSize.FIT.
		setImageSize(ImageSize.FIT);
	} 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the application's screen width, not the parent's spec, e.g. 1080 / 3 gives a
		// 360x360 view; a width of 0 keeps the parent's result.
		int windowWidth = LoochaApplication.getScreenWidth();
        if (windowWidth != 0){
        	int size = windowWidth/spiltNum;
        	setMeasuredDimension(size, size);
        }
	}
}
