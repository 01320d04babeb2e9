/*
 * Draws stacked nine-patch backgrounds behind its children to show an item's place in a chain of
 * floors, plus a press highlight. setFloors turns a current and total floor count into FloorState
 * counts and padding. onDraw paints the top, middle and bottom drawables or a divider from that
 * state, then the highlight. dispatchTouchEvent feeds a GestureDetector whose listener calls
 * setHighlight, which flips the highlighted flag and schedules redraws.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;

public class FloorLayout extends RelativeLayout{
		
	private int stepWidth;

	private int dividerColor;
	private float dividerHeight;
	
	private int highlightColor;
	private boolean highlighted;
	private Paint paint;

	private NinePatchDrawable topDrawable;
	private NinePatchDrawable middleDrawable;
	private NinePatchDrawable bottomDrawable;

	private Rect highlightRect;
	private GestureDetector gestureDetector;

	private Rect basePadding;
	
	private boolean hasFloors = false;

	public FloorLayout(Context context) {
		super(context);
		init();
	}

	public FloorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		Resources resources = getContext().getResources();
		paint = new Paint();	
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		dividerColor = Color.parseColor("#dcdcdc");
		highlightColor = resources.getColor(R.color.ui_touch_black);

		highlightRect = new Rect();
		// Captured once from the inflated padding, so repeated setFloors calls add indents to this
		// base instead of to earlier results.
		basePadding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		topDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.comment_inner_normal);
		middleDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.comment_inner_normal);
		bottomDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.comment_inner_bottom);

		stepWidth = 0;
		dividerHeight = resources.getDimension(R.dimen.floor_view_divider);
		floorState = new FloorState();

		gestureDetector = new GestureDetector(getContext(), gestureListener);
		// With long press off, onLongPress is never called and a long hold reaches onSingleTapUp,
		// which checks the hold time itself.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setFloors(int currentFloor, int totalFloor) {
		int paddingBottom = 0;
		// Out-of-range input clears the floor drawing; totalFloor 0 also zeroes left, top and
		// bottom padding, while the right padding stays at its base.
		if (currentFloor < 1 || totalFloor < currentFloor) {
			this.hasFloors = false;
			this.highlightRect = new Rect();
			this.floorState = new FloorState();
			setPadding(
					totalFloor == 0 ? 0 : basePadding.left, 
					totalFloor == 0 ? 0 : basePadding.top, 
					basePadding.right, 
					totalFloor == 0 ? 0 : basePadding.bottom);
			invalidate();
			return;
		}
		this.hasFloors = true ;		
		// Examples: floor 1 of 6 gives showRemains 3, topCount 4, middleCount 4, bottomFlag 1;
		// floor 3 of 3 gives topCount 0, middleCount 1, bottomFlag 1; floor 5 of 8 gives
		// showRemains -1, middleCount 2, bottomFlag 0, so a divider is drawn instead of the bottom
		// piece.
		int leftFloors = totalFloor - currentFloor;
		int showRemains = Math.min(4, totalFloor) - currentFloor;
		floorState.topCount = currentFloor == 1 ? Math.min(4, totalFloor) : 0;
		floorState.middleCount = currentFloor == totalFloor ? 1 : showRemains < 1 ? 2 : showRemains + 1;
		floorState.bottomFlag = currentFloor == totalFloor || leftFloors == 1 || showRemains > 1 ? 1 : 0;
		int itemPaddingLeft = floorState.middleCount > 1 ? (floorState.middleCount - 1) * stepWidth : 0;
		int itemPaddingTop = floorState.topCount > 1 ? (floorState.topCount - 1) * stepWidth : 0;
		// bottomFlag is only ever 0 or 1, so this indent is always 0.
		int itemPaddingRight = floorState.bottomFlag > 1 ? (floorState.bottomFlag - 1) * stepWidth : 0;
		// With stepWidth 0 every indent here computes to 0. The rect holds the insets from the
		// left, top, right and bottom edges; onDraw applies them to the size at draw time.
		highlightRect.set(itemPaddingLeft, itemPaddingTop, itemPaddingLeft, itemPaddingRight);
		// Right padding reuses the left indent so children sit symmetrically inside the nested
		// backgrounds.
		setPadding(
				basePadding.left + itemPaddingLeft, 
				basePadding.top + itemPaddingTop,
				basePadding.right + itemPaddingLeft, 
				basePadding.bottom + itemPaddingRight);
		invalidate();
	}

	private FloorState floorState;
	private static class FloorState {
		int topCount;
		int middleCount;
		int bottomFlag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first. ORing in the detector's result makes this view claim the
		// down event, because onDown returns true, so later events of the gesture reach it. A
		// cancel bypasses the detector and clears the highlight through onScroll.
		boolean result = super.dispatchTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_CANCEL){
			gestureListener.onScroll(null, null, 0, 0);		
		}else{
			result |= gestureDetector.onTouchEvent(ev);
		}
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (hasFloors) {
			topDrawable.getIntrinsicHeight();
			int bottomHeight = bottomDrawable.getIntrinsicHeight();
			
			// With a single middle level, the bottom drawable's height is held back from the
			// middle area; availTopHeight is the same value and gates the middle loop.
			int availHeight = getMeasuredHeight() - (floorState.middleCount == 1 ? bottomHeight : 0);
			int availTopHeight = availHeight + (floorState.topCount > 0 ? 0 : 0);
			
			if (floorState.topCount > 0) {
				// Each level is inset by i*stepWidth on the sides and top; the last one stops at
				// half height, where the bottom piece then starts.
				for (int i = 0; i < floorState.topCount; i++) {
					int nxtLeft = i * stepWidth;
					int nxtBottom = i == floorState.topCount - 1 && floorState.topCount > 0 
							? getMeasuredHeight() / 2 
							: getMeasuredHeight();
					topDrawable.setBounds(
							nxtLeft, 
							nxtLeft, 
							getMeasuredWidth() - nxtLeft, 
							nxtBottom);
					topDrawable.draw(canvas);
				}
			} else {
				// A bottom piece takes over one middle level; e.g. middleCount 1 with bottomFlag 1
				// draws no middle piece, only the bottom one.
				int realMiddleCount = floorState.bottomFlag > 0 ? floorState.middleCount - 1 : floorState.middleCount;				
				for (int i = 0; availTopHeight > 0 && i < realMiddleCount; i++) {
					int nxtLeft = i * stepWidth;
					middleDrawable.setBounds(
							nxtLeft, 
							0, 
							getMeasuredWidth() - nxtLeft, 
							availHeight);
					middleDrawable.draw(canvas);
				}
			}

			if (floorState.bottomFlag > 0) {
				int nxtLeft = (floorState.middleCount - 1) * stepWidth;
				int nxtTop = floorState.topCount > 0 ? getMeasuredHeight() / 2 : 0;
				bottomDrawable.setBounds(
						nxtLeft, 
						nxtTop,
						getMeasuredWidth() - nxtLeft, 
						getMeasuredHeight());
				bottomDrawable.draw(canvas);
			} else {
				// Without a bottom piece, a strip dividerHeight tall is painted along the bottom
				// edge, inset by stepWidth.
				paint.setColor(dividerColor);
				paint.setStrokeWidth(1f);
				canvas.drawRect(
						stepWidth, 
						getMeasuredHeight() - dividerHeight, 
						getMeasuredWidth() - stepWidth, 
						getMeasuredHeight(), 
						paint);
			}
		}
		// onDraw runs before children are dispatched, so the highlight lies over the backgrounds
		// but under child views; highlightRect holds insets that are turned into a rectangle
		// against the current size.
		super.onDraw(canvas);
		if (highlighted && highlightRect != null) {
			paint.setColor(highlightColor);
			canvas.drawRect(highlightRect.left, highlightRect.top, getWidth() - highlightRect.right, getHeight() - highlightRect.bottom, paint);
		}
	}
	
	/**
	 * onDown sets the flag and redraws at once. The ending gestures clear it but redraw only after
	 * the tap timeout, so the press color stays on screen that long unless another redraw comes
	 * first. The middle branch redraws only when the flag is already false.
	 */
	void setHighlight(MotionEvent motionEvent, boolean setHighlight, boolean withAnimation) {
		if (motionEvent != null && setHighlight) {			
			highlighted = true;
			postInvalidate();
		}
		if (!setHighlight && !highlighted) {			
			highlighted = false;
			postInvalidate();
		}
		if (withAnimation) {
			highlighted = false;
			postInvalidateDelayed(ViewConfiguration.getTapTimeout());
		}
	}

	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			int fixedTimeout = ViewConfiguration.getTapTimeout();
			// Both branches end with the flag cleared and a delayed redraw; the held case sets it
			// true first.
			if (ev.getEventTime() - ev.getDownTime() < fixedTimeout) {				
				setHighlight(ev, false, true);
			} else {
				setHighlight(ev, true, true);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {	
			setHighlight(null, false, true);
		}

		@Override
		public boolean onDown(MotionEvent e) {			
			setHighlight(e, true, false);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			setHighlight(null, false, true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			setHighlight(null, false, true);
			return true;
		}

	};
}
