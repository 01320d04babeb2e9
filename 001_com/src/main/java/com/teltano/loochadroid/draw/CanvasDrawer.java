/*
 * Declares one rendering operation that draws onto a supplied Android Canvas.
 */
package com.teltano.loochadroid.draw;

import android.graphics.Canvas;

public interface CanvasDrawer
{
  void draw(Canvas canvas);
}
