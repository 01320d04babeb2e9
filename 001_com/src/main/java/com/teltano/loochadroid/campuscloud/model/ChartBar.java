/*
 * Bar whose top edge sits height above bottom and whose drawn rectangle stops three pixels short
 * of bottom.
 */
package com.teltano.loochadroid.campuscloud.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ChartBar {
	public int x;
	public int bottom;
	public int height;
	public int width;
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawRect(x, bottom - height, width + x, bottom - 3, paint);
	}
}
