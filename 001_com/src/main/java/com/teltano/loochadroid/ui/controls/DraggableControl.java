/*
 * An image view that the user drags inside a parent group, moved by changing its layout margins.
 * Each touch stores the raw pointer position, with the top bar height taken off Y. A press also
 * records where inside the view it landed, and each move and the release reposition the view so
 * that grab point stays under the finger. The release also fires a click when the pointer barely
 * moved. setParentGroup must be called before the first move, because positioning reads the
 * parent's size and updates the view through it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.utils.Logger;

public class DraggableControl extends ImageView{
	
	public RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	public ViewGroup parentGroup;
	private int parentHeight = 0;
	private int parentWidth = 0;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Static, so it is shared by all instances. It is subtracted from raw Y and is also the
	 * smallest top margin the view may get.
	 */
	public static int topBarHeight = 38;
	private float k1,k2;
	private float k,l;
	private boolean isDraggable = true;
	public DraggableControl(Context context) {
		super(context);
	}

	public DraggableControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setParentGroup(ViewGroup parentGroup) {
		this.parentGroup = parentGroup;
	}
	public void setDraggable(boolean isDraggable) {
		this.isDraggable = isDraggable;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		l = event.getRawX();
		k = event.getRawY() - topBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			k1 = event.getX();
			k2 = event.getY();
			downRawX = l;
			downRawY = k;
			break;
			
		case MotionEvent.ACTION_MOVE:
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			updatePosition();
			k2 = 0;
			k1 = 0;
			upRawX = l;
			upRawY = k;
			checkClick();
			break;
		}

		// Consuming every event keeps the move and up events coming, so clicks happen only through
		// checkClick.
		return true;
	}
	
	private float downRawX;
	private float downRawY;
	private float upRawX;
	private float upRawY;
	
	// Treats a touch that moved less than 10 pixels in both directions as a click
	private void checkClick() {
		float moveX = Math.abs(downRawX-upRawX);
		float moveY = Math.abs(downRawY-upRawY);
		Logger.debug("dev","------move X: "+ moveX+"; move Y: "+moveY);
		if(moveX < 10 && moveY <10) {
			performClick();
		}
	}
	private void updatePosition() {
		if (!isDraggable) {
			return;
		}
		// The parent and view sizes are read once, at the first move, and then kept, so later
		// resizes are not seen.
		if((parentHeight == 0 && parentWidth == 0)) {
			parentHeight = parentGroup.getHeight();
			parentWidth = parentGroup.getWidth();
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
		// Example: a pointer at raw X 100 that grabbed the view 20 px in gives margin 80. In a 480
		// px parent, a 60 px view is clamped to a margin of at most 420.
		int leftMoveMargin = (int) (l - k1);
		if (leftMoveMargin > parentWidth-viewWidth) {
			leftMoveMargin = parentWidth-viewWidth;
		}
		if (leftMoveMargin < 0) {
			leftMoveMargin = 0;
		}
		int topMoveMargin = (int) (k - k2);
		if (topMoveMargin > parentHeight-viewHeight) {
			topMoveMargin = parentHeight-viewHeight;
		}
		if (topMoveMargin < 0) {
			topMoveMargin = 0;
		}
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
		if (parentParams == null) {
			parentParams = layoutParams;
		}
		parentParams.leftMargin = leftMoveMargin;
		// This is applied after clamping, so the view never sits above the top bar, even in a
		// short parent.
		if(topMoveMargin < topBarHeight) {
			parentParams.topMargin = topBarHeight;
		} else {
			parentParams.topMargin = topMoveMargin;
		}
		parentGroup.updateViewLayout(this, parentParams);
	}
	
}
