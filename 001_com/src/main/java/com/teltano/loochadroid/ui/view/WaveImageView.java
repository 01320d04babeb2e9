/*
 * Covers an image with two translucent sine-wave fills whose edge moves down the view while
 * drifting sideways, until the image is fully uncovered. onSizeChanged precomputes one wave height
 * per pixel column. startLoading records a start time. Each onDraw derives the vertical level and
 * both horizontal shifts from the elapsed time, draws one line per column and schedules another
 * frame in 50 ms. When the wave edge has cleared the bottom, the listener is called once and
 * dropped.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class WaveImageView extends LoadableImageView {

	private float mCurrentHeight;

    public interface OnWaveFinishedListener {
        void onWaveFinished();
    }

	private OnWaveFinishedListener mAnimationListener;
	private static final int WAVE_PAINT_COLOR = Color.parseColor("#4c000000");
	private static final float STRETCH_FACTOR_A = 12;
	/**
	 * These factors are static, so every instance shares them; onSizeChanged sets them before
	 * building the wave tables.
	 */
	private static float STRETCH_FACTOR_W_A = 0;
	private static float STRETCH_FACTOR_W_B = 0;
	private static float STRETCH_FACTOR_B = 0;
	private static int STRETCH_FACTOR_Y = 0;
	private static final int TRANSLATE_X_SPEED_ONE = 200;
	private static final int TRANSLATE_X_SPEED_TWO = 150;
	private static final int TRANSLATE_Y_SPEED = 100;
	private long mStartLoadingTime = 0;
	private boolean mStartLoading = false;
	private Paint mWavePaint;
	private float[] mOnePathHeight;
	private float[] mTwoPathHeight;
	private DrawFilter mDrawFilter;

	public WaveImageView(Context context) {
		super(context);
		init();
	}

	public WaveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaveImageView(Context context, AttributeSet attrs,int defStyle){
		this(context,attrs);
	}

	private void init() {
		mCurrentHeight = 0;
		mWavePaint = new Paint();
		mWavePaint.setAntiAlias(true);
		mWavePaint.setStyle(Paint.Style.FILL);
		mWavePaint.setColor(WAVE_PAINT_COLOR);
		mDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// π/40 gives a wave period of 80 px and π/60 a period of 120 px. The phase of π starts the
		// second wave half a cycle out of step.
		STRETCH_FACTOR_W_A = (float) (Math.PI / 40.0f);
		STRETCH_FACTOR_W_B = (float) (Math.PI / 60.0f);
		STRETCH_FACTOR_B = (float) (Math.PI);
		
		// There is one entry per column. onDraw indexes these arrays by column up to the measured
		// width, so the two widths must match.
		mOnePathHeight = new float[w];
		mTwoPathHeight = new float[w];
		mCurrentHeight = h;
		calculatePath(w);
	}

	private void calculatePath(int w) {
		for (int i = 0; i < w; i++) {
			// The amplitude is 12 px around zero, so every value lies in [-12, 12].
			mOnePathHeight[i] = (float) (STRETCH_FACTOR_A * Math
					.sin(STRETCH_FACTOR_W_A * i) + STRETCH_FACTOR_Y);
		}

		for (int i = 0; i < w; i++) {
			mTwoPathHeight[i] = (float) (STRETCH_FACTOR_A * Math
					.sin(STRETCH_FACTOR_W_B * i + STRETCH_FACTOR_B) + STRETCH_FACTOR_Y);
		}
	}
	
	private void calculateHeight() {
        float delt = System.currentTimeMillis() - mStartLoadingTime;
        delt = delt * 1.0f / 1000;
		// The level falls at 100 px per second. In a 400 px view it starts at 400 and passes -12
		// after about 4.12 s, which ends the animation.
		mCurrentHeight = getMeasuredHeight() - delt * TRANSLATE_Y_SPEED;
	}
	
	private float[] calculateOneOffset() {
        float delt = System.currentTimeMillis() - mStartLoadingTime;
        delt = delt * 1.0f / 1000;
        // This rotates the wave right by offset columns, wrapping at the width. With width 300,
        // after 2 s the offset is 400 % 300 = 100, so result[0..99] comes from the last 100
        // entries and the rest from entries 0..199. A zero width would make the modulo throw.
        int offset = (int)(TRANSLATE_X_SPEED_ONE * delt) % getMeasuredWidth();
        float[] result = new float[mOnePathHeight.length];
        System.arraycopy(mOnePathHeight, mOnePathHeight.length - offset,
                result, 0, offset);
        System.arraycopy(mOnePathHeight, 0, result, offset,
                mOnePathHeight.length - offset);
		return result;
	}
	
	private float[] calculateTwoOffset() {
        float delt = System.currentTimeMillis() - mStartLoadingTime;
        delt = delt * 1.0f / 1000;
        int offset = (int)(TRANSLATE_X_SPEED_TWO * delt) % getMeasuredWidth();
		float[] result = new float[mOnePathHeight.length];
        System.arraycopy(mTwoPathHeight, mTwoPathHeight.length - offset,
                result, 0, offset);
        System.arraycopy(mTwoPathHeight, 0, result, offset, 
                mTwoPathHeight.length - offset);
        return result;
	}
	
	/**
	 * Call this only after the view has been measured, because the level and the offsets use the
	 * measured size.
	 */
	public void startLoading(OnWaveFinishedListener listener) {
	    mAnimationListener = listener;
		mCurrentHeight = getMeasuredHeight();
		mStartLoadingTime = System.currentTimeMillis();
		mStartLoading = true;
		postInvalidate();
	}

	/**
	 * This ends the overlay and its redraw loop without notifying the listener.
	 */
	public void stopLoading() {
		mStartLoading = false;
		postInvalidate();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mStartLoading) {
            canvas.setDrawFilter(mDrawFilter);
            calculateHeight();
            float[] oneOffset = calculateOneOffset();
            float[] twoOffset = calculateTwoOffset();
            int measuredHeight = getMeasuredHeight();
            for (int i = 0; i < getMeasuredWidth(); i++) {
                // Each column is filled from the wave edge down to the bottom. At the start the
                // level equals the height, so the edge is above the top and the whole image is
                // covered. Where both layers overlap, the overlay is darker.
                canvas.drawLine(i, measuredHeight
                        - oneOffset[i] - mCurrentHeight, i, measuredHeight,
                        mWavePaint);

                canvas.drawLine(i, measuredHeight
                        - twoOffset[i] - mCurrentHeight, i, measuredHeight,
                        mWavePaint);
            }
            // Frames continue until the level drops below -12, the wave amplitude, which means
            // even the crest has passed the bottom.
            if (mCurrentHeight + STRETCH_FACTOR_A >= 0) {
                postInvalidateDelayed(50);
            } else {
                if(mAnimationListener != null) {
                    mAnimationListener.onWaveFinished();
                    // The listener is cleared so a later redraw cannot report completion a second
                    // time.
                    mAnimationListener = null;
                }
            }
        }
    }
}
