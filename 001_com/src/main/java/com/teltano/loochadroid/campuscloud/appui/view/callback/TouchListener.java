/*
 * Callbacks for list item touches: clicks with a swipe direction, and an ongoing swipe's state,
 * fraction, distance and direction.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

import com.teltano.loochadroid.utils.SwipeDirection;

public interface TouchListener{
	void onItemClick(int position, SwipeDirection direction);
	void onTouch2(int index, int state, float swipingFraction, int swipingDistance, SwipeDirection swipingDirection);
}
