/*
 * ImageView whose height follows its measured width by a scaleX:scaleY ratio, taken from XML
 * attributes (default 4:3) or from setScale.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;

public class SimpleImageView extends ImageView{

	private int scaleX;
	private int scaleY;

	public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadScaleAttributes(context,attrs);
	}

	public SimpleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadScaleAttributes(context,attrs);
	}

	public SimpleImageView(Context context) {
		super(context);
		loadScaleAttributes(context,null);
	}





	private void loadScaleAttributes(Context context,AttributeSet attrs){
		// With null attrs the defaults apply; an attribute of zero or less leaves its field at 0.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SimpleImageView);
		if(a!=null){
			int scale_x = a.getInteger(R.styleable.SimpleImageView_simple_scale_x,4);
			int scale_y = a.getInteger(R.styleable.SimpleImageView_simple_scale_y,3);
			if(scale_x > 0){
				scaleX = scale_x;
			}
			if(scale_y > 0){
				scaleY = scale_y;
			}
			a.recycle();
		}
	}

	/**
	 * Needs at least two entries: [0] is the width part and [1] the height part; shorter arrays
	 * are ignored.
	 */
	public void setScale(int[] scaleData) {
		if(scaleData!=null&&scaleData.length>1){
			this.scaleX = scaleData[0];
			this.scaleY = scaleData[1];
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = getMeasuredWidth();
        if (size != 0){
        	// E.g. width 400 with 4:3 gives 300; a width of 0 keeps the parent's measurement.
        	setMeasuredDimension(size, size * scaleY / scaleX);
        }
	}
}
