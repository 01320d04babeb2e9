/*
 * View that draws a LoadingAnimation. The animation is created lazily on the first draw while
 * visible, and is stopped and discarded on a draw while not visible, so a later visible draw
 * starts a fresh one.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.ui.controls.waterfall.LoadingAnimation;

public class WaitView extends View {

	public WaitView(Context context) {
		super(context);
	}

	public WaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LoadingAnimation loadingAnimation;
	@Override
	protected void onDraw(Canvas canvas) {
		if(this.getVisibility()==View.VISIBLE){
			if(loadingAnimation==null)loadingAnimation = new LoadingAnimation(this);
			// The animation is drawn within the view's measured width and height.
			loadingAnimation.draw(canvas,getMeasuredWidth(),getMeasuredHeight());
		}
		else {
			if(loadingAnimation!=null)loadingAnimation.stop();
			loadingAnimation = null;
		}
	}
}
