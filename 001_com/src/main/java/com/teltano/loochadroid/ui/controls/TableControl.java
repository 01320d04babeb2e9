/*
 * A base grid view made of a header row, a label column on the left and equal data cells sized
 * from the measure spec. onDraw calls drawForeground, the grid lines, the labels and then
 * drawOverlay, and subclasses override the first and last of these to paint under and over the
 * grid. columnCount and rowCount include the label column and the header row, so data cells number
 * one fewer in each direction.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;

/**
 * 自定义表格控件.
 */
public class TableControl extends RelativeLayout {

	protected int viewWidth;
	protected int viewHeight;
	protected int firstColumnWidth;
	protected int columnWidth;
	protected int headerHeight;
	protected int rowHeight;
	protected int maxRowHeight;
	protected Paint paint;
	private int lineWidth;
	/**
	 * The defaults stand until names are set: 8 columns and 13 rows, which is 7 by 12 data cells.
	 */
	protected int columnCount = 8;
	protected int rowCount = 13;
	private TextPaint textPaint;
	private String[] columnNames;
	private String[] rowNames;

	public TableControl(Context context) {
		super(context);
		initPaints();
	}

	public TableControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public TableControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * Reads all sizes from dimension resources. The paints are created only when null, so a
	 * repeated call reuses them but reloads the sizes.
	 */
	protected void initPaints() {
		setWillNotDraw(false);
		Resources resources = getContext().getResources();
		headerHeight = resources.getDimensionPixelSize(R.dimen.table_head_columns_height);
		firstColumnWidth = resources.getDimensionPixelSize(R.dimen.table_first_columns_width);
		maxRowHeight = resources.getDimensionPixelSize(R.dimen.table_item_max_height);
		lineWidth = resources.getDimensionPixelSize(R.dimen.table_line_wide);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(resources.getColor(android.R.color.black));
			textPaint.setTextSize(resources.getDimension(R.dimen.table_text_size));
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTypeface(Typeface.DEFAULT);
		}
	}

	public void setRowNames(String[] names) {
		rowNames = names;
		// One extra for the header row. An empty array leaves rowCount at 1.
		rowCount = rowNames.length + 1;
	}

	public void setColumnNames(String[] names) {
		columnNames = names;
		// As with rows, one is added for the label column. An empty array leaves columnCount at 1.
		columnCount = columnNames.length + 1;
	}

	/**
	 * Subclasses return true to draw the lines along the header row and label column as well. With
	 * the default false, lines start at the data area.
	 */
	protected boolean showsHeaderLines() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// For a width of 720 with firstColumnWidth 90 and 8 columns, 630/7 gives 90 per column.
		// Math.max avoids division by zero when a count is 1.
		columnWidth = (viewWidth - firstColumnWidth) / Math.max(1, columnCount - 1);
		rowHeight = (viewHeight - headerHeight) / Math.max(1, rowCount - 1);
		rowHeight = Math.min(maxRowHeight, rowHeight);
		// Row height is capped at maxRowHeight, and the view height shrinks to exactly the grid's
		// height. The measured height can therefore be smaller than the spec.
		viewHeight = headerHeight + rowHeight * (rowCount - 1);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The order matters: foreground fills sit under the lines and labels, and the overlay is
		// drawn over everything.
		super.onDraw(canvas);
		drawForeground(canvas);
		drawGrid(canvas);
		drawLabels(canvas);
		drawOverlay(canvas);
	}

	protected void drawForeground(Canvas canvas) {
	}

	protected void drawOverlay(Canvas canvas) {
	}

	private void drawGrid(Canvas canvas) {
		paint.setColor(getContext().getResources().getColor(R.color.color_flow_chart_line));
		paint.setStrokeWidth(lineWidth);
		int gridBottom = headerHeight + rowHeight * (rowCount - 1);
		// Step 0 is the outer left edge at x=0, and it is drawn only with header lines. Steps 1 to
		// columnCount sit at firstColumnWidth + columnWidth*(i-1), and the last of these is the
		// right edge.
		for (int i = 0; i <= columnCount; i++) {
			if (i == 0 && !showsHeaderLines()) {
				continue;
			}
			int x = 0;
			if (i > 0) {
				x = firstColumnWidth + columnWidth * (i - 1);
			}
			canvas.drawLine(x, showsHeaderLines() ? 0 : headerHeight, x, (float) gridBottom, paint);
		}
		int gridRight = firstColumnWidth + columnWidth * (columnCount - 1);
		// Step 0 is the top edge at y=0, drawn only with header lines. Steps 1 to rowCount sit at
		// headerHeight + rowHeight*(i-1), down to the grid's bottom.
		for (int i = 0; i <= rowCount; i++) {
			if (i == 0 && !showsHeaderLines()) {
				continue;
			}
			int y = rowHeight * i;
			if (i > 0) {
				y = headerHeight + rowHeight * (i - 1);
			}
			canvas.drawLine(showsHeaderLines() ? 0 : firstColumnWidth, (float) y, gridRight, (float) y, paint);
		}
	}

	private void drawLabels(Canvas canvas) {
		// Each column name is centred across its cell, and the canvas moves right one column per
		// name. The vertical position uses the font's top and bottom metrics to centre the text in
		// the header height.
		if (columnNames != null && columnNames.length != 0) {
			canvas.save();
			canvas.translate(firstColumnWidth, 0);
			for (int i = 0; i < columnNames.length; i++) {
				String columnName = columnNames[i];
				float labelWidth = textPaint.measureText(columnName);
				float top = Math.abs(textPaint.getFontMetrics().top);
				float bottom = Math.abs(textPaint.getFontMetrics().bottom);
				float textHeight = top + bottom;
				canvas.drawText(columnName, (columnWidth - labelWidth) / 2, top + (headerHeight - textHeight) / 2, textPaint);
				canvas.translate(columnWidth, 0);
			}
			canvas.restore();
		}
		// Row names are centred inside the label column, one row per name, starting below the
		// header.
		if (rowNames != null && rowNames.length != 0) {
			canvas.save();
			canvas.translate(0, headerHeight);
			for (int i = 0; i < rowNames.length; i++) {
				String rowName = rowNames[i];
				float labelWidth = textPaint.measureText(rowName);
				float top = Math.abs(textPaint.getFontMetrics().top);
				float bottom = Math.abs(textPaint.getFontMetrics().bottom);
				float textHeight = top + bottom;
				canvas.drawText(rowName, (firstColumnWidth - labelWidth) / 2, top + (rowHeight - textHeight) / 2, textPaint);
				canvas.translate(0, rowHeight);
			}
			canvas.restore();
		}
	}

	public void reset() {
	}
}
