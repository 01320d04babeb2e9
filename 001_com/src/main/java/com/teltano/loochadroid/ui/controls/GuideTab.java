/*
 * A tab label that can draw a reminder badge bitmap beside its text. setRemindVisible toggles the
 * flag and requests a redraw, and onDraw paints the lazily loaded, cached bitmap over the normal
 * text. recycleRemindBitmap drops the cache, so the next badge draw loads it again.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class GuideTab extends TextView {

	private boolean remindVisible = false;
	private Bitmap remindBitmap;
	public GuideTab(Context context) {
		super(context);
		init();
	}
	public GuideTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GuideTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * Clears the will-not-draw flag so that onDraw runs and can paint the badge.
	 */
	private void init(){
		this.setWillNotDraw(false);
	}
	/**
	 * Redraws only on a real change; postInvalidate also works off the UI thread.
	 */
	public void setRemindVisible(boolean remindVisible){
		if(this.remindVisible != remindVisible){
			this.remindVisible = remindVisible;
			postInvalidate();
		}
	}
	private Bitmap getRemindBitmap(){
		if(remindBitmap == null){
			remindBitmap = ((BitmapDrawable)(getContext().getResources()
					.getDrawable(R.drawable.ic_remind))).getBitmap();
		}
		return remindBitmap;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(remindVisible){
			int textWidth = (int)getPaint().measureText(getResources().getString(R.string.str_me));
			int textHeight = (int)Math.abs(getPaint().getFontMetrics().bottom 
					- getPaint().getFontMetrics().top);
			// The position is measured from the str_me string, not from the tab's own text. Width
			// 100 and text width 20 give x = 50 + 10 − 3 = 57. Height 60 and text height 10 give y
			// = (60 − 40) / 2 = 10.
			int x = getMeasuredWidth()/2 + textWidth/2 - 3;
			int y = (getMeasuredHeight() - textHeight*4)/2;
			canvas.drawBitmap(getRemindBitmap(), x, y, getPaint());
		}
	}
	
	public void recycleRemindBitmap(){
		if(remindBitmap != null){
			remindBitmap = null;
		}
	}
}
