/*
 * Draws a four-attribute score chart: a diamond outline inside the top-left square of the view,
 * filled by four coloured triangles whose outer corners sit on the diamond's axes at distances
 * scaled by each attribute's value. setAcelerated stores the four values and a start time. On each
 * frame, onDraw derives the animation progress from the elapsed time and calls postInvalidate
 * until the progress reaches 1. mStartTime and mPercent are the state the two methods share; until
 * setAcelerated has run, only the outline and the cross lines are drawn.
 */
package com.teltano.loochadroid.sunflowerplan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.teltano.loochadroid.sunflowerplan.R;

import java.util.ArrayList;

/**
 * 四个维度的成绩指标
 */
public class AttributesScoreView extends ImageView {
    //动画开始前的延迟时间
    public static final long START_OFFSET_TIME = 500;
    //图形完整展开所需要的时间
    public static final long PROGRESS_BAR_DURATION_TIME = 1000;
    //每一个属性对应段 的延迟时间
    public static final long ATTRIBUTE_OFFSET_TIME = 150;
    /**
     * One fill paint per triangle, in attribute order; all paints are built in onDraw, not in the
     * constructors.
     */
    private Paint mPaint1;
    private Paint mPaint2;
    private Paint mPaint3;
    private Paint mPaint4;
    private Paint mOutLinePaint;
    private Paint mLinePaint;
    /**
     * Side of the square the chart uses; onDraw makes mWidth and mHeight equal, and mWidth stays 0
     * until the first draw.
     */
    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;
    /**
     * Uptime in ms when setAcelerated last ran; 0 means no values yet, so onDraw skips the
     * triangles.
     */
    private long mStartTime;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator(getContext(),null);
    /**
     * Animation progress from 0 to 1 that scales every triangle; setAcelerated resets it to 0.
     */
    private float mPercent;

    /**
     * After setAcelerated, holds four attributes that onDraw places at the top, right, bottom and
     * left vertices in that order.
     */
    private ArrayList<Attribute> attributes;
    public AttributesScoreView(Context context) {
        super(context);
        init();
    }

    public AttributesScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttributesScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        attributes = new ArrayList<Attribute>();
    }

    /**
     * 设置属性的加速值，任一值大于2时忽略
     */
    public void setAcelerated(float years,float contribution,float active,float honest){
        // A value of 1 puts a triangle corner on the diamond's vertex and 2 puts it twice as far
        // from the centre; any value above 2 rejects the whole call and keeps the previous chart.
        if(years > 2 || contribution > 2 || active > 2 || honest > 2){
            return;
        }
        // Same clock as onDraw, which measures the 500 ms delay and the 1000 ms growth from this
        // time.
        mStartTime = SystemClock.uptimeMillis();
        mPercent = 0;
        // Clearing lets a repeat call replace the old values instead of adding a second set of
        // four.
        attributes.clear();
        for(int i = 0; i < 4; i++){
            Attribute attribute = new Attribute();
            switch (i){
                case 0:
                    attribute.accelerated = years;
                    break;
                case 1:
                    attribute.accelerated = contribution;
                    break;
                case 2:
                    attribute.accelerated = active;
                    break;
                case 3:
                    attribute.accelerated = honest;
                    break;
            }
            attributes.add(attribute);
        }
        // postInvalidate rather than invalidate, so this may be called from a thread other than
        // the UI thread.
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size and paints are set on the first draw and again whenever the view size changes.
        if(mWidth == 0 || mWidth != Math.min(getWidth(), getHeight())){
            mWidth = this.getWidth();
            mHeight = this.getHeight();
            // Keeps a square: with a 300x200 view both become 200, so the centre is (100,100) and
            // the chart sits at the left.
            if(mWidth != mHeight){
                mHeight = mWidth = Math.min(mWidth,mHeight);
            }
            mCenterX = mWidth/2;
            mCenterY = mHeight/2;

            mPaint1 = new Paint();
            mPaint1.setColor(getResources().getColor(R.color.attribute_score_1));
            mPaint1.setAntiAlias(true);
            mPaint1.setStyle(Paint.Style.FILL);

            mPaint2 = new Paint();
            mPaint2.setColor(getResources().getColor(R.color.attribute_score_2));
            mPaint2.setAntiAlias(true);
            mPaint2.setStyle(Paint.Style.FILL);

            mPaint3 = new Paint();
            mPaint3.setColor(getResources().getColor(R.color.attribute_score_3));
            mPaint3.setAntiAlias(true);
            mPaint3.setStyle(Paint.Style.FILL);

            mPaint4 = new Paint();
            mPaint4.setColor(getResources().getColor(R.color.attribute_score_4));
            mPaint4.setAntiAlias(true);
            mPaint4.setStyle(Paint.Style.FILL);

            mOutLinePaint = new Paint();
            mOutLinePaint.setColor(getResources().getColor(R.color.attribute_out_line));
            mOutLinePaint.setAntiAlias(true);
            mOutLinePaint.setStyle(Paint.Style.FILL);

            mLinePaint = new Paint();
            mLinePaint.setColor(Color.WHITE);
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(1);
        }

        // Diamond outline joining the midpoints of the square's four sides, drawn first so the
        // triangles cover it.
        Path path = new Path();
        path.moveTo(mCenterX, 0);
        path.lineTo(mWidth,mCenterY);
        path.lineTo(mCenterX,mHeight);
        path.lineTo(0,mCenterY);
        path.close();
        canvas.drawPath(path,mOutLinePaint);

        if(attributes != null && !attributes.isEmpty() && mStartTime > 0){
            // Vertex positions are recomputed every frame so they follow a size change: index 0
            // top, 1 right, 2 bottom, 3 left.
            for(int i = 0; i < attributes.size(); i++){
                Attribute a = attributes.get(i);
                switch (i){
                    case 0:
                        a.x = mCenterX;
                        a.y = 0;
                        break;
                    case 1:
                        a.x = mWidth;
                        a.y = mCenterY;
                        break;
                    case 2:
                        a.x = mCenterX;
                        a.y = mHeight;
                        break;
                    case 3:
                        a.x = 0;
                        a.y = mCenterY;
                        break;
                }
            }

            long currentTime = SystemClock.uptimeMillis();
            // During the first 500 ms mPercent stays at the 0 that setAcelerated set, so every
            // triangle collapses to the centre.
            if(currentTime > mStartTime + START_OFFSET_TIME){
                long pastTime =currentTime-(mStartTime+START_OFFSET_TIME);
                // From 1500 ms after setAcelerated the progress is fixed at 1, which also ends the
                // redraw loop at the end of onDraw.
                if(pastTime > PROGRESS_BAR_DURATION_TIME){
                    mPercent = 1;
                }else {
                    // The eased progress is floored at 0.05, so the triangles appear at once when
                    // growth starts; 500 ms into the growth, the fraction 0.5 eases to 0.5.
                    mPercent = mInterpolator.getInterpolation(pastTime / (float) PROGRESS_BAR_DURATION_TIME);
                    mPercent = Math.max(0.05f,mPercent);
                }
            }

            for(int i = 0; i < attributes.size(); i++){
                Attribute a = attributes.get(i);
                // Corner point = centre + (vertex - centre) × value × progress; with a 200 px
                // square, value 0.5 and progress 1, the top vertex (100,0) gives (100,50).
                float x = mCenterX + (a.x - mCenterX) * a.accelerated * mPercent;
                float y = mCenterY + (a.y - mCenterY) * a.accelerated * mPercent;
                // Triangle i spans from attribute i to the next one, and the modulo makes triangle
                // 3 close back onto attribute 0, so the four triangles tile the shape.
                Attribute a2 = attributes.get((i+1) % attributes.size());
                float x2 = mCenterX + (a2.x - mCenterX) * a2.accelerated * mPercent;
                float y2 = mCenterY + (a2.y - mCenterY) * a2.accelerated * mPercent;

                Path t = new Path();
                t.moveTo(mCenterX,mCenterY);
                t.lineTo(x,y);
                t.lineTo(x2,y2);
                t.close();
                // Paint chosen by triangle index; mPaint1 covers index 0.
                Paint p = mPaint1;
                switch (i){
                    case 1:
                        p = mPaint2;
                        break;
                    case 2:
                        p = mPaint3;
                        break;
                    case 3:
                        p = mPaint4;
                        break;
                }
                canvas.drawPath(t,p);
            }
        }

        // The white cross is drawn last so it stays visible over the triangles.
        canvas.drawLine(0, mCenterY, mWidth,mCenterY, mLinePaint);
        canvas.drawLine(mCenterX,0, mCenterX,mHeight, mLinePaint);

        // Each frame schedules the next one until mPercent reaches 1, which is what drives the
        // animation.
        if(mPercent < 1){
            postInvalidate();
        }
    }

    /**
     * Per-attribute state: x and y are the vertex it points at, set in onDraw, and accelerated is
     * the scale factor from setAcelerated.
     */
    class Attribute{
        public float x;
        public float y;
        public float accelerated;
    }
}
