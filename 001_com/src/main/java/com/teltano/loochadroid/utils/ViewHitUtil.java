/*
 * Hit-tests a point against a view's bounds, either in parent coordinates through
 * left/top/right/bottom or in screen coordinates through getLocationOnScreen; a null view gives
 * false.
 */
package com.teltano.loochadroid.utils;

import android.view.View;

public class ViewHitUtil {

	private static final String TAG = ViewHitUtil.class.getSimpleName();

	public static boolean isPointInView(View view, int x, int y) {
		boolean result = false;
		if (view != null) {
			// The bounds are half-open: the left and top edges count as inside, the right and
			// bottom edges do not.
			if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static boolean isPointInViewOnScreen(View view, int x, int y) {
		boolean result = false;
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];
			if (x < viewX || x >= viewX + view.getWidth() || y < viewY || y >= viewY + view.getHeight()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
}
