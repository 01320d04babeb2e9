/*
 * LoadableImageView whose height follows its measured width by a scaleX:scaleY ratio, from XML
 * attributes (default 4:3) or setScale. It also defaults the scale type to FIT_START when none is
 * set.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;

public class  SimpleLoadableImageView extends LoadableImageView{

	private int scaleX,scaleY;

	public SimpleLoadableImageView(Context context, AttributeSet attrs,
								   int defStyle) {
			super(context, attrs, defStyle);

			setScaleAttribute(context,attrs);
			
	}

	public SimpleLoadableImageView(Context context, AttributeSet attrs) {
			super(context, attrs);

			setScaleAttribute(context,attrs);
	}

	public SimpleLoadableImageView(Context context) {
			super(context);
			setScaleAttribute(context,null);
	}

	private void setScaleAttribute(Context context,AttributeSet attrs){
		// With null attrs the defaults 4 and 3 apply; a value of zero or less leaves its field at
		// 0.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SimpleLoadableImageView);
		if(a!=null){
			int scale_x = a.getInteger(R.styleable.SimpleLoadableImageView_simpleimageview_scale_x,4);
			int scale_y = a.getInteger(R.styleable.SimpleLoadableImageView_simpleimageview_scale_y,3);
			if(scale_x > 0){
				scaleX = scale_x;
			}
			if(scale_y > 0){
				scaleY = scale_y;
			}
			a.recycle();
		}
	}

	@Override
	protected void setDefaultData(Context context){
		if(getScaleType()==null){
			setScaleType(ScaleType.FIT_START);
		}
	}

	
	
	/**
	 * Needs at least two entries, [0] width part and [1] height part; shorter or null arrays
	 * change nothing.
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
        	// E.g. width 400 at 4:3 gives height 400 * 3 / 4 = 300; a zero width keeps the
        	// parent's result.
        	setMeasuredDimension(size, size * scaleY / scaleX);
        }
	}
}
