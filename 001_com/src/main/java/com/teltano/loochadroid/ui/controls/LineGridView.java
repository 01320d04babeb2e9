/*
 * A GridView that draws one-pixel separators in the grid_line colour over its cells. Vertical
 * lines sit on the right edge of cells outside the last column and are shortened by lineInset at
 * top and bottom. Horizontal lines run under cells outside the last row.
 */
package com.teltano.loochadroid.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.teltano.loochadroid.campuscloud.R;

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	/**
	 * Inset in pixels, taken from the first LineGridView styleable attribute; it stays 0 when no
	 * attributes are given.
	 */
	int lineInset;

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineGridView);
			lineInset = (int) ta.getDimension(0, 0f);
			ta.recycle();
		}
	}

	@TargetApi(11)
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the separators appear on top of them.
		super.dispatchDraw(canvas);
		int column = getNumColumns();
		int childCount = getChildCount();
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getContext().getResources().getColor(com.teltano.loochadroid.college.R.color.grid_line));

		for (int i = 0; i < childCount; i++) {
			View cell = getChildAt(i);
			// The last column gets no vertical line. Row number is ceil((i+1)/column); with 3
			// columns and 7 children, index 5 is in row 2 of 3, so it gets a bottom line.
			if ((i + 1) % column == 0) {
				if (Math.ceil((i + 1) * 1f / column) < Math.ceil(childCount * 1f / column)) {
					canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
				}
			} else if ((i + 1) > (childCount - (childCount % column))) {
				canvas.drawLine(cell.getRight(), cell.getTop() + lineInset, cell.getRight(), cell.getBottom() - lineInset, linePaint);
			} else {
				canvas.drawLine(cell.getRight(), cell.getTop() + lineInset, cell.getRight(), cell.getBottom() - lineInset, linePaint);
				if (Math.ceil((i + 1) * 1f / column) < Math.ceil(childCount * 1f / column)) {
					canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
				}
			}
		}
		if (childCount % column != 0) {
			// Vertical lines continue into the empty slots of a partial last row. They step right
			// from the last cell's right edge by that cell's width.
			for (int j = 0; j < (column - childCount % column); j++) {
				View lastView = getChildAt(childCount - 1);
				canvas.drawLine(lastView.getRight() + lastView.getWidth() * (j), lastView.getTop() + lineInset,
						lastView.getRight() + lastView.getWidth() * (j), lastView.getBottom() - lineInset, linePaint);
			}
		}
	}

}
