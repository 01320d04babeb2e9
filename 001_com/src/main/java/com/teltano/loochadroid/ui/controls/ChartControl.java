/*
 * Draws a bar chart with two series, download and upload, placed side by side in each column. The
 * bars sit over three horizontal guide lines, with scale labels on the right and optional x-axis
 * labels below. setData records both series, takes the longer length as the column count, and
 * rounds the largest value up to a fixed scale step. draw then lays out the columns from the
 * measured size, and drawBars depends on the xOffset that draw computes just before calling it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.model.ChartBar;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;
import java.util.Map;

public class ChartControl extends View {
	private List<Float> values;
	private List<Float> updateValues;
	private ChartBar barRenderer;
	private Paint paint;
	private Map<Integer, String> xAxisTexts;
	private String unit = "";
	private int count = 0;
	private float maxValue = 0;
	private int textSize = 16;
	private int barWidth = 15;
	private int xOffset = 15;
	/**
	 * Candidate chart maxima; setData picks the first step that is strictly above the largest
	 * value.
	 */
	private float[] scaleSteps = new float[] { 1.5f, 3f, 7.5f, 15f, 30f, 75f, 150f, 300f, 750f };

	public ChartControl(Context context) {
		super(context);
		initPaint();
	}

	public ChartControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ChartControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	protected void initPaint() {
		barRenderer = new ChartBar();
		paint = new Paint();
		paint.setAntiAlias(true);
		textSize = (int) getContext().getResources().getDimension(R.dimen.chat_view_text);
	}

	public int getCount() {
		return count;
	}

	private int getLineWidth() {
		// The 34dp left free on the right holds the scale labels drawn at lineWidth + 5.
		return getMeasuredWidth() - ConvertUtil.convertDpToPixel(34);
	}

	private int getChartHeight() {
		// The 12dp left free below the chart holds the x-axis labels drawn near the bottom edge.
		return getMeasuredHeight() - ConvertUtil.convertDpToPixel(12);
	}

	private int toBarHeight(Float yValue) {
		// Example: a chart height of 120, a value of 5 and a maxValue of 7.5 give a bar 80 pixels
		// high.
		return (int) (getChartHeight() * yValue / maxValue);
	}

	private String formatLabel(float value) {
		// Example: a maxValue of 15 gives the labels "10" and "5.0" plus the unit, because only
		// values of 10 and above drop the fraction.
		if (value >= 10)
			return String.valueOf((int) value) + unit;
		else
			return String.valueOf(value) + unit;
	}

	public void setData(List<Float> downLoad, List<Float> upLoad, String unit) {
		this.unit = unit == null ? "" : unit;
		maxValue = 0;
		if (downLoad != null) {
			values = downLoad;
			for (Float value : downLoad) {
				maxValue = Math.max(value, maxValue);
			}
			this.count = downLoad.size();
		}
		if (upLoad != null) {
			updateValues = upLoad;
			for (Float value : upLoad) {
				maxValue = Math.max(value, maxValue);
			}
			// count is the length of the longer series, so the shorter series has no bars in the
			// trailing columns.
			this.count = Math.max(count, upLoad.size());
		}
		// Example: a largest value of 5.2 becomes 7.5, and all zeros become 1.5, so maxValue is
		// never zero after this loop. A largest value of 750 or more is kept as it is.
		for (float step : scaleSteps) {
			if (step > maxValue) {
				maxValue = step;
				break;
			}
		}
	}

	public void setXAxisText(Map<Integer, String> xAxis) {
		xAxisTexts = xAxis;
	}

	@Override
	public void draw(Canvas canvas) {
		float startX = 10f;

		// getChartHeight() / 3 is integer division, so the three levels are multiples of the
		// truncated third.
		float levelA = getChartHeight() / 3;
		float levelB = levelA * 2;
		float levelC = levelA * 3;
		float lineWidth = getLineWidth();
		int barColumnWidth = (int) (lineWidth / (count + 1));
		// drawBars reads this xOffset, so it has to be set before the bars are drawn.
		xOffset = barColumnWidth * 2 / 3;
		// 画线
		paint.setColor(getContext().getResources().getColor(R.color.color_flow_chart_line));
		paint.setStrokeWidth(2f);

		canvas.drawLine(startX, levelA, lineWidth, levelA, paint);
		canvas.drawLine(startX, levelB, lineWidth, levelB, paint);

		// 画柱形图
		drawBars(canvas);

		paint.setColor(getContext().getResources().getColor(R.color.color_flow_chart_line_bottom));
		paint.setStrokeWidth(3f);
		canvas.drawLine(startX, levelC, lineWidth, levelC, paint);

		// 画刻度
		paint.setTextSize(textSize);
		canvas.drawText(formatLabel(maxValue * 2 / 3), lineWidth + 5f, levelA, paint);
		canvas.drawText(formatLabel(maxValue * 1 / 3), lineWidth + 5f, levelB, paint);
		canvas.drawText(formatLabel((float) 0), lineWidth + 5f, levelC, paint);

		// 画横轴标签
		for (int i = 0; i < count; i++) {
			if (xAxisTexts != null && xAxisTexts.containsKey(i)) {
				int xPos = barColumnWidth * i + this.xOffset;
				canvas.drawLine(xPos, levelC, xPos, levelC + 4, paint);
				canvas.drawText(xAxisTexts.get(i), xPos, getMeasuredHeight() - 3, paint);
			}
		}
	}

	public void drawBars(Canvas canvas) {
		int barColumnWidth = getLineWidth() / (count + 1);
		// Each bar is at most 15 px wide and at most a third of a column, so the pair of bars fits
		// within two thirds of the column.
		int minBarWidth = Math.min(barWidth, barColumnWidth / 3);
		barRenderer.width = minBarWidth;
		barRenderer.bottom = getChartHeight();
		for (int i = 0; i < count; i++) {
			int xPos = this.xOffset + barColumnWidth * i;
			try {
				paint.setColor(getContext().getResources().getColor(R.color.color_flow_chart_download));
				// If a series is null or shorter than count, the exception is swallowed and that
				// bar is skipped.
				barRenderer.height = toBarHeight(values.get(i));
				barRenderer.x = xPos;
				barRenderer.draw(canvas, paint);
			} catch (Exception ex) {
			}
			try {
				paint.setColor(getContext().getResources().getColor(R.color.color_flow_chart_update));
				barRenderer.height = toBarHeight(updateValues.get(i));
				barRenderer.x = xPos + minBarWidth;
				barRenderer.draw(canvas, paint);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// onDraw forwards to draw, so both paths paint the same chart.
		draw(canvas);
	}
}
