/*
 * Draws a gauge of 49 rounded ticks fanned around the view's center and animates how many of them
 * are lit. Callers give a percent to setProgressAnimated or setProgress, which map it to a target
 * tick count. onDraw paints all ticks, reports the lit fraction to the listener, and while
 * currentProgress differs from targetProgress moves it one tick closer and schedules the next
 * frame 10 ms later. The geometry comes from onSizeChanged, so drawing needs a layout pass to have
 * happened first.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.utils.ConvertUtil;

public class TelecomPrgressBar extends View {

    private static final int WHITE_COLOR = Color.parseColor("#ffffff");
    private static final int TRANSPARENT_WHITE_COLOR = Color.parseColor("#4cffffff");

    private float radius;
    private float tickRadius;
    private PointF center;
    private float angleStep; //刻度之间的间距，圆心角度数

    private Paint paint;
    private RectF tickRect;

    /**
     * -1 means never set: setProgressAnimated resets anything outside 0..49 to 0, so the first
     * animation starts with no lit ticks, and onDraw neither reports nor steps while
     * targetProgress is -1.
     */
    private int currentProgress = -1;//当前进度所对应的刻度值
    private int targetProgress = -1;//目标刻度

    private ProgressListener progressListener;

    public TelecomPrgressBar(Context context) {
        super(context);
        init(context);
    }

    public TelecomPrgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelecomPrgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Only context and attrs are forwarded, so defStyleAttr is not applied.
        this(context, attrs);
    }

    private void init(Context context) {
        angleStep = 2.4489796F;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Each tick gets a gray shadow blurred by 10px and offset 15px right and down.
        paint.setShadowLayer(10, 15, 15, Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        tickRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half of the smaller side; w / 2 and h / 2 are integer divisions, so a
        // 301x400 view gives radius 150.
        radius = w > h ? h / 2 : w / 2;
        center = new PointF(w / 2, h / 2);
        // tickRadius is both the tick's height (the rect spans from center.y - tickRadius to
        // center.y) and its corner radius; radius 150 gives about 4.86px.
        tickRadius = (float) (Math.PI * radius / 97);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制刻度
        for (int i = 0; i < 49; i++) {
            canvas.save();
            // Ticks with an index below currentProgress are lit, so currentProgress 10 lights
            // ticks 0 through 9.
            if (i < currentProgress) {
                paint.setColor(WHITE_COLOR);
            } else {
                paint.setColor(TRANSPARENT_WHITE_COLOR);
            }

            // Every tick uses the same unrotated rect and the canvas turns around the center by
            // -30 + angleStep * (2i + 1) degrees. Neighbors are therefore about 4.9° apart, tick 0
            // sits near -27.6° and tick 48 near 207.6°. save and restore keep the rotations from
            // adding up.
            canvas.rotate((-30 + angleStep * i * 2) + angleStep, center.x, center.y);
            // Unrotated, the tick starts at the circle's left edge (clamped to 0), sits just above
            // the horizontal center line and points inward.
            this.tickRect.left = center.x - radius >= 0 ? center.x - radius : 0;
            this.tickRect.top = center.y - tickRadius;
            // Ticks 0, 12, 24, 36 and 48 are 20dp long; the rest are 15dp.
            this.tickRect.right = (i % 12) == 0 ? tickRect.left + ConvertUtil.convertDpToPixel(20.0F) : tickRect.left + ConvertUtil.convertDpToPixel(15.0F);
            this.tickRect.bottom = center.y;
            canvas.drawRoundRect(tickRect, tickRadius, tickRadius, paint);
            canvas.restore();
        }

        // The lit fraction is reported before stepping. A target of 0 reports 1 so nothing
        // divides by zero. While counting down, the value reported is above 1.
        if (progressListener != null && targetProgress >= 0) {
            progressListener.onProgressChanged(targetProgress > 0 ? currentProgress * 1.0f / targetProgress : 1f);
        }

        // Stepping is one tick per frame, so going from 0 to 24 takes 24 frames at least 10 ms
        // apart; the range check stops the loop for an out-of-range target.
        if (currentProgress != targetProgress && targetProgress >= 0 && targetProgress <= 49) {
            currentProgress = currentProgress > targetProgress ? currentProgress - 1 : currentProgress + 1;
            postInvalidateDelayed(10);
        }
    }

    public void setProgressUpdataListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setProgressAnimated(int percent) {
        // Truncation: percent 50 gives 24.5, so 24 ticks; 100 gives 49; 150 gives 73, clamped to
        // 49; 1 gives 0, raised to 1 so a nonzero percent lights at least one tick.
        targetProgress = (int) ((percent * 1.0f / 100) * 49);
        if (currentProgress < 0 || currentProgress > 49) {
            currentProgress = 0;
        }

        if (targetProgress <= 0 && percent != 0) {
            targetProgress = 1;
        } else if (targetProgress > 49) {
            targetProgress = 49;
        }
        // The redraw this posts starts the stepping loop in onDraw.
        postInvalidate();
    }

    public void setProgress(int percent) {
        targetProgress = (int) ((percent * 1.0f / 100) * 49);
        if (targetProgress <= 0 && percent != 0) {
            targetProgress = 1;
        } else if (targetProgress > 49) {
            targetProgress = 49;
        }
        // With current equal to target, the next onDraw draws the final state without stepping and
        // reports a fraction of 1.
        currentProgress = targetProgress;
        postInvalidate();
    }

    //进度回调接口
    public interface ProgressListener {
        void onProgressChanged(float progress);
    }
}
