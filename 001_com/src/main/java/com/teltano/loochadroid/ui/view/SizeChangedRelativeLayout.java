/*
 * RelativeLayout that reports each size change to a single optional listener through
 * onSizeChanged3; setting a listener replaces the previous one.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeChangedRelativeLayout extends RelativeLayout{
	
	private OnSizeChangedListener sizeChangedListener;
	public void setOnSizeChangedListener(OnSizeChangedListener listener){
		this.sizeChangedListener = listener;
	}
	
	public SizeChangedRelativeLayout(Context context) {
		super(context);
	}

	public SizeChangedRelativeLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public SizeChangedRelativeLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the new and previous width and height; with no listener set, the change goes
		// unreported.
		if(this.sizeChangedListener!=null)this.sizeChangedListener.onSizeChanged3(w, h, oldw, oldh);
	}
	
	//回调接口
	public interface OnSizeChangedListener{
		public void onSizeChanged3(int w, int h, int oldw, int oldh);
	}
}
