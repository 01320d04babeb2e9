/*
 * Classifies a touch gesture from its start point and the latest move. Only vertical swipes are
 * kept as the current direction, until the finger lifts or the gesture is cancelled. A single
 * shared instance holds the start point and direction, so every event of one gesture must reach
 * it, starting with ACTION_DOWN.
 */
package com.teltano.loochadroid.utils;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.teltano.loochadroid.LoochaApplication;

public class SwipeDetector {
	private final static String TAG = SwipeDetector.class.getSimpleName();
	private static SwipeDetector instance;
	/**
	 * Paging touch slop in pixels, read once from the app context; a move within it on both axes
	 * counts as no swipe.
	 */
	private final int touchSlop;
	// 开始触摸点
	private float downX;
	private float downY;

	private SwipeDirection direction = SwipeDirection.NONE;

	private SwipeDetector() {
		ViewConfiguration vc = ViewConfiguration.get(LoochaApplication.getInstance());
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
	}

	public static SwipeDetector getInstance() {
		if (instance == null) {
			instance = new SwipeDetector();
		}
		return instance;
	}

	public void onTouchEvent(MotionEvent ev) {
		int index = MotionEventCompat.getActionMasked(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (index) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// LEFT, RIGHT and NONE fall to default and leave the direction as it is; a repeat of
			// the current direction does nothing.
			SwipeDirection directionMove = detectDirection(x, y, false);
			if(direction != directionMove){
				switch (directionMove) {
					case UP:
						direction = SwipeDirection.UP;
						LoochaApplication.getInstance();
						break;
					case DOWN:
						direction = SwipeDirection.DOWN;
						LoochaApplication.getInstance();
						break;
					default:
						break;
				}
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			direction = SwipeDirection.NONE;
			break;			
		default:
			break;
		}
	}

	private SwipeDirection detectDirection(float curX, float curY, boolean isClick) {
		float xDistance = Math.abs(curX - downX);
		float yDistance = Math.abs(curY - downY);
		if (isClick && (xDistance <= touchSlop && yDistance <= touchSlop)) {
			return SwipeDirection.CLICK;
		} else if (xDistance > touchSlop || yDistance > touchSlop) {
			// A swipe counts as vertical when x movement is under 60% of y, e.g. dx 30 and dy 60
			// give 30 < 36 and a vertical swipe, while dx 40 counts as horizontal.
			if (xDistance < yDistance * 0.6) {
				if (curY - downY > 0) {
					return SwipeDirection.DOWN;
				}
				return SwipeDirection.UP;
			} else {
				if (curX - downX > 0) {
					return SwipeDirection.RIGHT;
				}
				return SwipeDirection.LEFT;
			}
		}
		return SwipeDirection.NONE;
	}
}
