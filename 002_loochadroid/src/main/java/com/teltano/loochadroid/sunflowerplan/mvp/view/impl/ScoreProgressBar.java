/*
 * Draws a circular score gauge: a 250° background arc starting at 145°, a coloured arc over it for
 * progress, a sun bitmap at the progress end, and white centred text for the score, credit and
 * optional next reward. setScore stores the targets and a start time. Each onDraw then works out
 * the shown values from the elapsed uptime and keeps requesting redraws until they reach the
 * targets. The square drawing area and arc bounds are measured once, on the first draw.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.utils.SunflowerUtil;

public class ScoreProgressBar extends RelativeLayout
{

    public static final long PROGRESS_BAR_DURATION_TIME = 2000L;
    public static final long START_OFFSET_TIME = 1000L;
    /**
     * A score of 0 to 1000 maps to 0 to 100 progress, and progress maps to the 250° sweep.
     */
    public static final long MAX_SCORE = 1000L;
    public static final float MAX_PROGRESS = 100.0F;
    public static final int PROGRESS_START_ANGLE = 145;
    public static final int PROGRESS_SWEEP_ANGLE = 250;
    public static final int SUN_START_ANGLE = -55;
    private int mStokeWidth = getSp(6);
    /**
     * These fields hold color resource ids, which are looked up again on every draw.
     */
    private int mBackgroundColor = R.color.score_progress_bg;
    private int mProgressColor = R.color.score_progress_fg;
    private Paint mPaint;
    private RectF mRect;
    private Bitmap mSun;
    private int mWidth;
    private int mHeight;
    /**
     * Zero means setScore has never run, so onDraw shows an empty arc and zeros.
     */
    public long mStartTime;
    private int mTargetProgress;
    private int mTargetScore;
    private int mTargetCredit;
    private String mTargetNextReward;
    private Paint mTextPaint;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator(this.getContext(), null);

    public ScoreProgressBar(Context paramContext)
    {
        super(paramContext);
        init();
    }

    public ScoreProgressBar(Context paramContext, AttributeSet paramAttributeSet){
        super(paramContext, paramAttributeSet);
        init();
    }

    public ScoreProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt){
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    public void init(){
        mSun = ((BitmapDrawable)getResources().getDrawable(R.drawable.sun_flower_plan_sun)).getBitmap();
        mPaint = new Paint();
        mRect = new RectF();
    }

    public void setScore(int score, int credit, String nextReward){
        mStartTime = SystemClock.uptimeMillis();
        mTargetScore = score;
        mTargetCredit = credit;
        mTargetNextReward = nextReward;
        // The cast truncates: 455 gives 45.5, stored as 45. Scores above MAX_SCORE give more than
        // 100.
        mTargetProgress = (int)(score / (MAX_SCORE * 1.0F) * MAX_PROGRESS);
        postInvalidate();
    }

    /**
     * Centres the text horizontally within mWidth. top is the text's upper edge, and the baseline
     * is placed |fm.top| below it. The text paint is created on first use and reused afterwards.
     */
    public void drawText(int size, Canvas canvas, String text, int top){
        if (mTextPaint == null){
            mTextPaint = new Paint();
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setAntiAlias(true);
        }
        mTextPaint.setTextSize(size);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float iWidth = mTextPaint.measureText(text);
        float iHeight = top + Math.abs(fm.top);
        float iX = (float)((mWidth - iWidth) / 2.0F);
        float iY = iHeight;
        canvas.drawText(text, iX, iY, mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int padding = getSp(20);
        float progress = 0;
        int score = 0;
        int credit = 0;
        // A width of 0 marks geometry not yet computed. The area is squared to the smaller side,
        // and the arc is inset by the padding plus half the stroke so the rounded stroke stays
        // inside.
        if (mWidth == 0){
            mWidth = getWidth();
            mHeight = getHeight();
            if (mWidth != mHeight){
                mWidth = Math.min(mWidth, mHeight);
                mHeight = mWidth;
            }

            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mStokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);

            mRect.left = mStokeWidth / 2 + padding;
            mRect.top = mStokeWidth / 2 + padding;
            mRect.right = mWidth - mStokeWidth /2 - padding;
            mRect.bottom = mHeight - mStokeWidth /2 - padding;
        }

        mPaint.setColor(getResources().getColor(mBackgroundColor));
        canvas.drawArc(mRect, PROGRESS_START_ANGLE, PROGRESS_SWEEP_ANGLE, false, mPaint);

        // For the first 1000 ms after setScore the values stay at 0. Between 1000 and 3000 ms they
        // are eased toward the targets, and after that they equal the targets exactly.
        if (mStartTime > 0){
            long currentTime = SystemClock.uptimeMillis();
            if (currentTime > mStartTime + START_OFFSET_TIME){
                float rate = 0;
                long duration = currentTime - (mStartTime + START_OFFSET_TIME);
                if (duration > PROGRESS_BAR_DURATION_TIME){
                    progress = mTargetProgress;
                    score = mTargetScore;
                    credit = mTargetCredit;
                }else{
                    // For example, 1000 ms into the run the rate is 0.5, which the
                    // accelerate-decelerate curve keeps at 0.5, so a target score of 450 shows
                    // 225.
                    rate = duration / (PROGRESS_BAR_DURATION_TIME * 1.0F);
                    rate = mInterpolator.getInterpolation(rate);
                    progress = rate * mTargetProgress;
                    score = Math.round(rate * mTargetScore);
                    credit = Math.round(rate * mTargetCredit);
                }
            }
        }

        // Progress 45 gives 45/100 × 250 = 112.5°.
        float progressAngle = (float)((progress / (MAX_PROGRESS * 1.0F)) * PROGRESS_SWEEP_ANGLE);
        mPaint.setColor(getResources().getColor(mProgressColor));
        canvas.drawArc(mRect, PROGRESS_START_ANGLE, progressAngle, false, mPaint);

        // Putting cos on y and sin on x makes -55° land on the arc's 145° start point (x = -0.82r,
        // y = +0.57r). Subtracting the progress angle then moves the sun clockwise with the arc.
        float sunAngle = (float)(SUN_START_ANGLE - progressAngle);

        // Place the sun on the arc at the current progress angle
        double cita = sunAngle / 180D * 3.1415926535897931D;
        double off_y = (mWidth / 2.0 - mStokeWidth / 2 - padding) * Math.cos(cita);
        double off_x = (mWidth / 2.0 - mStokeWidth / 2 - padding) * Math.sin(cita);
        double sunLeft = mWidth / 2.0 + off_x - mSun.getWidth() / 2;
        double sunTop = mWidth / 2.0 + off_y - mSun.getHeight() / 2;
        mPaint.setColor(Color.WHITE);
        canvas.drawBitmap(mSun, (float)sunLeft, (float)sunTop, mPaint);

        drawText(getSp(10), canvas, getContext().getString(R.string.sun_flower_plan_score_desc), getSp(69));

        // Pads the score to three digits, so 7 becomes "007" and 45 becomes "045". Scores of 100
        // or more are shown as they are.
        String scoreNum = (score < 10 ? "0":"")
                + (score < 100 ? "0" : "")
                + score;

        drawText(getSp(70), canvas, scoreNum, getSp(68));
        drawText(getSp(10), canvas, getContext().getString(R.string.sun_flower_plan_creadit, String.valueOf(credit)), getSp(154));
        if (!TextUtils.isEmpty(mTargetNextReward)){
            drawText(getSp(10), canvas, getContext().getString(R.string.sun_flower_plan_creadit_2, mTargetNextReward), getSp(169));
        }
        // Keeps redrawing until the arc, score and credit reach their targets.
        if (progress < mTargetProgress || score != mTargetScore || credit != mTargetCredit){
            // During the 1000 ms wait, progress stays below a positive target, so this line also
            // keeps the redraws going until the animation starts.
            postInvalidate();
        }
    }

    /**
     * Used for the stroke width, padding, text sizes and text offsets, so the gauge scales with
     * the device.
     */
    public int getSp(int value){
        return SunflowerUtil.getSpValue(getContext(), value);
    }
}
