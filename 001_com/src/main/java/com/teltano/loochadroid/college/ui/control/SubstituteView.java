/*
 * Stands in for another view that it holds weakly. While that view is set, this view measures to
 * its size minus the height of its hide_bar child, and passes every touch on to it shifted down by
 * 25 pixels. When the original is a MainControl, touches above its blackboard line also stop the
 * parent from intercepting the gesture. Without an original view it acts as an unclickable
 * ImageView with a transparent background.
 */
package com.teltano.loochadroid.college.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;

import java.lang.ref.WeakReference;

public class SubstituteView extends ImageView {

	/**
	 * Held weakly so this view does not keep the original alive, and every use checks get() for
	 * null.
	 */
	private WeakReference<View> originalView ;
	/**
	 * Read once from the original's hide_bar child and then cached; -1 means it has not been read
	 * yet.
	 */
	private int hideBarHeight = -1 ;
	private int currentVisibleHeadHeight = -1 ;
	
	public SubstituteView(Context context) {
		super(context);
		initView() ;
	}
	
	public SubstituteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView() ;
	}

    public SubstituteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

	private void initView() {
		setClickable(false) ;
		setBackgroundColor(0);
	}

	public void setOriginalView(View originalImp){
		// The reference is replaced only when it is missing, cleared, or points at a different
		// view.
		if(this.originalView == null || this.originalView.get()==null || this.originalView.get() != originalImp){
			this.originalView = new WeakReference<View>(originalImp);
		}
	}
	
	public void setCurrentVisibleHeadHeight(int currentHead){
		this.currentVisibleHeadHeight = currentHead ; 
	}
	
	public boolean isEventInBlackboard(MotionEvent event){
		int touchY = (int) event.getY();
		if(originalView != null && originalView.get() != null && currentVisibleHeadHeight != -1){
			View imp = originalView.get() ;
			if(imp instanceof MainControl){
				// Example: an original 800 high with a 200 visible head gives a baseline of 575,
				// and with a blackboard height of 700 any touch above y 125 counts as inside.
				int baseLine = imp.getHeight()
                        - currentVisibleHeadHeight
                        - 25;
						
				int realHight = ((MainControl)imp).getBlackboardHeight() - baseLine;
				if(realHight > touchY){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean value = false;
		if (this.originalView != null && this.originalView.get() != null) {
			if(isEventInBlackboard(event))	getParent().requestDisallowInterceptTouchEvent(true);
			// The copy is shifted by the same 25 pixels used for the baseline and is recycled
			// after dispatch, so the incoming event is left unchanged.
			MotionEvent event1 = MotionEvent.obtain(event.getDownTime(),
					event.getEventTime(), event.getAction(), event.getX(),
					event.getY() + 25.0F, event.getMetaState()); //换成适合的 MotionEvent
			try {
				value = this.originalView.get().dispatchTouchEvent(event1);
			} catch (Exception e) {
				e.printStackTrace() ;
			} finally {
				event1.recycle();
			}
		} else {
			value = super.dispatchTouchEvent(event);
		}
		return value;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.originalView != null && this.originalView.get() != null) {
            final int width = this.originalView.get().getMeasuredWidth();
            int height = this.originalView.get().getMeasuredHeight();
			if (-1 == hideBarHeight) {
				hideBarHeight = this.originalView.get().findViewById(R.id.hide_bar).getMeasuredHeight();
			}
			setMeasuredDimension(width, -1 != hideBarHeight ? (height - hideBarHeight) : height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
