/*
 * Draws an animated score gauge. A grey background arc sweeps 250 degrees starting at 145 degrees,
 * and a coloured arc grows over it with a sun bitmap riding its tip. Text lines centred below show
 * a three-digit score and a credit value. setScore stores the targets, stamps the start time and
 * asks for a redraw. onDraw works out the shown values from the time passed, paints one frame and
 * keeps posting redraws until those values reach the targets.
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
import com.teltano.loochadroid.utils.ConvertUtil;

public class ScoreProgressBar extends RelativeLayout {

    /**
     * Side of the square drawing area in pixels. It is set on the first draw where the width is
     * non-zero, and it is not recomputed when the view is resized afterwards.
     */
    private int size;
    private int height;
    /**
     * Arc thickness in pixels. Half of it is inset from each edge so the round-capped stroke stays
     * inside the bounds.
     */
    private int strokeWidth = ConvertUtil.convertDpToPixel(6);
    private RectF arcBounds;
    private Paint arcPaint;
    /**
     * Colour resource ids for the background arc and the progress arc. They are resolved on every
     * draw.
     */
    private int bgColorRes = R.color.score_progress_bg;
    private int fgColorRes = R.color.score_progress_fg;
    private Paint textPaint;

    private Bitmap sunBitmap;
    /**
     * Maps linear time to an eased fraction, so the arc, score and credit speed up and then slow
     * down together.
     */
    private Interpolator interpolator = new AccelerateDecelerateInterpolator(getContext(), null);
    public ScoreProgressBar(Context context) {
        super(context);
        init();
    }

    public ScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScoreProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        // The sun bitmap is loaded once and reused for every frame. Its width and height are used
        // to centre it on the arc tip.
        sunBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sun_flower_plan_sun)).getBitmap();
        arcPaint = new Paint();
        arcBounds = new RectF();
    }

    private int score;
    private int percent;
    private int credit;
    private String creditDesc;
    /**
     * Stays 0 until setScore is called, so onDraw shows 000, a zero credit and an empty arc before
     * that.
     */
    public long animStartTime;

    public void setScore(int score, int credit, String creditDesc){
        animStartTime = SystemClock.uptimeMillis();
        this.score = score;
        this.credit = credit;
        this.creditDesc = creditDesc;
        // Score is read as a value out of 1000 and cut to a whole percent, so 655 gives 65.
        this.percent = (int) ((score/1000f) * 100);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int margin = ConvertUtil.convertDpToPixel(20);
        // Takes the smaller side of the view, so the gauge stays a square anchored at the top-left
        // corner. A 400 by 300 view gives size 300.
        if(size == 0){
            size = getWidth();
            height = getHeight();
            if(size != height){
                size = Math.min(size, height);
                height = size;
            }
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeWidth(strokeWidth);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Bounds are inset by half the stroke plus a 20dp margin on each side, so the arc
            // radius equals the radius computed later for the sun.
            arcBounds.left = strokeWidth/2 + margin;
            arcBounds.top = strokeWidth/2 + margin;
            arcBounds.right = size - strokeWidth/2 - margin;
            arcBounds.bottom = height - strokeWidth/2 - margin;
        }
        arcPaint.setColor(getResources().getColor(bgColorRes));
        // Android angles run clockwise from three o'clock. Starting at 145 degrees and sweeping
        // 250 leaves a gap at the bottom of the circle.
        canvas.drawArc(arcBounds, 145, 250, false, arcPaint);
        float toPercent = 0;
        int toScore = 0;
        int toCredit = 0;
        // The fill waits 1000 ms after setScore, then eases over the next 2000 ms. After that it
        // snaps to the exact targets, so rounding can never leave it one short.
        if(animStartTime > 0){
            long currentTime = SystemClock.uptimeMillis();
            if(currentTime > animStartTime + 1000){
                long delta = currentTime - (animStartTime + 1000);
                if(delta > 2000){
                    toPercent = percent;
                    toScore = score;
                    toCredit = credit;
                }else{
                    float p = interpolator.getInterpolation(delta/2000f);
                    toPercent = p * percent;
                    toScore = Math.round(p * score);
                    toCredit = Math.round(p * credit);
                }
            }
        }
        // A percent maps onto the 250 degree sweep, so 65 gives 162.5 degrees.
        float angle = (toPercent/100f)* 250f;
        arcPaint.setColor(getResources().getColor(fgColorRes));
        canvas.drawArc(arcBounds, 145, angle, false, arcPaint);
        double radius = size/2d - strokeWidth/2 - margin;
        // The angle -55 minus the sweep puts the sun at the arc's end. Its sine equals cos(145 +
        // sweep) and its cosine equals sin(145 + sweep), so a sweep of 0 lands the sun at the 145
        // degree start.
        double r = (-55 - angle)/180d * Math.PI;
        double dx = radius * Math.sin(r);
        double dy = radius * Math.cos(r);
        // The centre uses size on both axes because the area is square. Half of the bitmap is
        // subtracted so the sun is centred on the tip.
        double sunX = size / 2d + dx - sunBitmap.getWidth()/2;
        double sunY = size / 2d + dy - sunBitmap.getHeight()/2;
        arcPaint.setColor(Color.WHITE);
        canvas.drawBitmap(sunBitmap, (float)sunX, (float)sunY, arcPaint);

        drawText(ConvertUtil.convertDpToPixel(10), canvas, getContext().getString(R.string.sun_flower_plan_score_desc), ConvertUtil.convertDpToPixel(69));
        // Pads the score to three digits, so 7 becomes 007 and 42 becomes 042. Values of 100 or
        // more are shown as they are.
        drawText(ConvertUtil.convertDpToPixel(70), canvas, new StringBuffer().append(toScore < 10 ? "0":"").append(toScore < 100? "0" : "").append(toScore).toString(), ConvertUtil.convertDpToPixel(68));

        drawText(ConvertUtil.convertDpToPixel(10), canvas, getContext().getString(R.string.sun_flower_plan_creadit, String.valueOf(toCredit)), ConvertUtil.convertDpToPixel(154));
        // The second credit line is drawn only when a description was given. An empty or null
        // description skips it.
        if(!TextUtils.isEmpty(creditDesc))
            drawText(ConvertUtil.convertDpToPixel(10), canvas, getContext().getString(R.string.sun_flower_plan_creadit_2, creditDesc), ConvertUtil.convertDpToPixel(169));

        // Frames keep coming until the shown percent, score and credit reach their targets.
        if(toPercent <  percent || toScore != score || toCredit != credit)
            postInvalidate();
    }

    public void drawText(int textSize, Canvas canvas, String text, int y){
        if(textPaint == null){
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
        }
        // The paint is created lazily and shared between calls, so the size must be set on every
        // call before measuring.
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float width = textPaint.measureText(text);
        // Adding the magnitude of the font's top metric to y puts the top of the glyphs about y
        // pixels below the view's top. The text is then centred across the square's width.
        float textHeight = Math.abs(fm.top) + y;
        float xPosition = (size - width)/2;
        canvas.drawText(text, xPosition, textHeight, textPaint);
    }

}
