package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid of emoji or tag cells with a 1px line under and to the right of each cell.
 */
public class CustomEmojiGridView extends GridView {

	private final Paint linePaint = new Paint();

	public CustomEmojiGridView(Context context) {
		this(context, null);
	}

	public CustomEmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStrokeWidth(1);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getResources().getColor(com.teltano.loochadroid.college.R.color.grid_line));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
			canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
		}
	}
}
