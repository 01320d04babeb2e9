/*
 * Gesture outcomes from SwipeDetector; NONE means no movement beyond the touch slop.
 */
package com.teltano.loochadroid.utils;

public enum SwipeDirection {
	 CLICK, UP, DOWN, LEFT, RIGHT, NONE;
}
