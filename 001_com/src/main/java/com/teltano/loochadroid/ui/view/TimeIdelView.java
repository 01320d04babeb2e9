/*
 * Draws a one-day timeline bar: an idle background across the full width, then one occupied
 * segment per map entry, then a current-schedule marker on top. Each horizontal position is an
 * offset from timeStartLineInSecond, scaled so that 8.64E07 units fill the view width; this is the
 * same value getTimeInShowDuration returns. None of the setters invalidates the view, so a redraw
 * must be requested separately.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;

import java.util.Map;

public class TimeIdelView extends View {

    private Drawable currentDrawable;
    private Drawable idleDrawable;
    private Drawable occupancyDrawable;
    private long currentScheduleDuration = -1;
    private long currentPosition = -1;
    /**
     * Each key is a segment start and its value the segment end, both in the same unit as the
     * start line.
     */
    private Map<Long, Long> occupancyTimeMap;
    private long timeStartLineInSecond;

    public TimeIdelView(Context context) {
        super(context);
        initDrawables();
    }

    public TimeIdelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public TimeIdelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        currentDrawable = getContext().getResources().getDrawable(R.drawable.ic_video_schedule_current);
        idleDrawable = getContext().getResources().getDrawable(R.drawable.ic_video_schedule_idel);
        occupancyDrawable = getContext().getResources().getDrawable(R.drawable.ic_video_schedule_occupancy);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the marker drawable, and the background and segments are centred
        // vertically inside it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), currentDrawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawIdleBackground(canvas);
        if (occupancyTimeMap != null && !occupancyTimeMap.isEmpty()) {
            for (Long key : occupancyTimeMap.keySet()) {
                drawOccupancy(canvas, key, occupancyTimeMap.get(key));
            }
        }
        drawCurrentMarker(canvas);
    }

    private void drawIdleBackground(Canvas canvas) {
        int height = idleDrawable.getIntrinsicHeight();
        int top = (getHeight() - height) / 2;
        idleDrawable.setBounds(0, top, getWidth(), top + height);
        idleDrawable.draw(canvas);
    }

    private void drawOccupancy(Canvas canvas, Long startTime, Long endTime) {
        int height = occupancyDrawable.getIntrinsicHeight();
        int top = (getHeight() - height) / 2;
        // With a width of 864, a start 43,200,000 past the start line gives left 432, and a
        // segment 3,600,000 long is 36 px wide.
        int left = (int) ((startTime - timeStartLineInSecond) * getWidth() / 8.64E07);
        int right = (int) ((endTime - startTime) * getWidth() / 8.64E07);
        // A segment narrower than one pixel still shows as a 1 px sliver.
        if (right == 0) {
            right = 1;
        }
        occupancyDrawable.setBounds(left, top, left + right, top + height);
        occupancyDrawable.draw(canvas);
    }

    private void drawCurrentMarker(Canvas canvas) {
        // A duration of -1, the initial value, hides the marker entirely.
        if (currentScheduleDuration != -1) {
            if (currentPosition == -1) {
                // With no position set, the marker sits at the start line. That default is stored,
                // so it stays until setCurrentPosition is called.
                currentPosition = timeStartLineInSecond;
            }
            int width = currentDrawable.getIntrinsicWidth();
            // The marker is shifted left by a third of its intrinsic width. Its width is the
            // schedule duration on the same scale, but never narrower than the drawable itself.
            int left = (int) ((currentPosition - timeStartLineInSecond) * getWidth() / 8.64E07 - (width / 3f));
            int right = (int) (currentScheduleDuration * getWidth() / 8.64E07);
            if (right <= width) {
                right = width;
            }
            currentDrawable.setBounds(left, 0, left + right, currentDrawable.getIntrinsicHeight());
            currentDrawable.draw(canvas);
        }
    }

    public void setTimeStartLineInSecond(Long timeStartLineInSecond) {
        this.timeStartLineInSecond = timeStartLineInSecond;
    }

    public void setOccupancyTimeMap(Map<Long, Long> occupancyTimeMap) {
        this.occupancyTimeMap = occupancyTimeMap;
    }

    public double getTimeInShowDuration() {
        return 24 * 3600 * 1000;
    }

    public void setCurrentScheduleDuration(long currentScheduleDuration) {
        this.currentScheduleDuration = currentScheduleDuration;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }
}
