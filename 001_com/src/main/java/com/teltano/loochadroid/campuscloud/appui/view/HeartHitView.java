/*
 * A fixed-size tap button that draws a heart above a thin progress bar and counts taps made in
 * quick succession. onTouch updates the press state and the count, then posts a message to the
 * handler, which redraws and notifies the HitListener. onDraw reads the same fields to pick the
 * heart's rectangle and the bar's filled width. A pause of two seconds or more between a release
 * and the next press starts the count again from zero.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.utils.ConvertUtil;

public class HeartHitView extends View implements View.OnTouchListener {

    Bitmap bitmap;
    Rect srcRect;
    Rect upRect;
    Rect downRect;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    HitListener listener;

    long downTime = 0;//按下的时间
    long upTime = 0;//抬起的时间


    /**
     * Divisor for the progress width and the count at which onMaxHitsReached fires; setMaxHitTimes
     * changes it.
     */
    int maxHits = 100;//最大计数
    TouchState state = TouchState.UP;
    int hitCount = 0;

    float trackHeight = ConvertUtil.convertDpToPixel(6f);//轨道的高度
    float progressHeight = ConvertUtil.convertDpToPixel(5f);//进度条的高度
    /**
     * The progress bar starts half a dp below the track and is one dp thinner, so it sits inside
     * the track's outline.
     */
    int trackTop = ConvertUtil.convertDpToPixel(33f);//轨道的top位置
    int progressTop = ConvertUtil.convertDpToPixel(33.5f);//进度条的top位置
    int barWidth = ConvertUtil.convertDpToPixel(40f);//轨道的宽度

    enum TouchState {//按钮的状态
        DOWN,
        UP
    }

    final int hitMessage = 4;//计数改变时通知


    public HeartHitView(Context context) {
        super(context);
        initView(context);
    }

    public HeartHitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeartHitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            // upTime starts at 0, so the first press always resets; a press 1500 ms after the last
            // release keeps the count, one 2000 ms after clears it.
            if (downTime - upTime >= 2 * 1000) {
                hitCount = 0;//临界时间2s ，超过两秒自动清零
            }
            state = TouchState.DOWN;
            // Only the pressed look changes here; the count grows on release.
            handler.sendEmptyMessage(hitMessage);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upTime = System.currentTimeMillis();
            hitCount++;
            state = TouchState.UP;
            handler.sendEmptyMessage(hitMessage);
            // The test is for equality, so the listener hears once, on the release that reaches
            // the limit; later releases push hitCount past maxHits without another call.
            if (hitCount == maxHits) {//达到最大次数
                if (listener != null) {
                    listener.onMaxHitsReached();
                }
            }
        }
        return true;
    }

    public void setMaxHitTimes(int times) {//赋值最大值
        this.maxHits = times;
    }

    private void initView(Context context) {
        // Loads the heart synchronously; srcRect covers the whole bitmap so it is scaled into
        // upRect or downRect.
        bitmap = Picasso.getInstance().load(R.drawable.ic_heart_hit).get().first;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        upRect = new Rect(ConvertUtil.convertDpToPixel(3f), 0, ConvertUtil.convertDpToPixel(37f), ConvertUtil.convertDpToPixel(32f));
        // downRect is smaller and lower than upRect (28 by 26.6 dp against 34 by 32 dp), so the
        // heart looks pressed while the finger is down.
        downRect = new Rect(ConvertUtil.convertDpToPixel(6f), ConvertUtil.convertDpToPixel(2.8f), ConvertUtil.convertDpToPixel(34f), ConvertUtil.convertDpToPixel(29.4f));
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and claims a fixed size that fits the heart and the bar
        // beneath it.
        this.setMeasuredDimension(ConvertUtil.convertDpToPixel(40f), ConvertUtil.convertDpToPixel(39f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, srcRect, state == TouchState.UP ? upRect : downRect, paint);

        paint.setColor(0xFF47FFFE);//fill track
        canvas.drawRoundRect(
                new RectF(0, trackTop, barWidth,
                        trackTop + trackHeight),
                trackHeight * 1.0f / 2, trackHeight * 1.0f / 2, paint);

        // Example: 25 hits of 100 on a 40 dp bar fill 10 dp.
        float progressWidth = hitCount * 1.0f / maxHits * barWidth;

        paint.setColor(0xFF04A8FC);//fill progress
        canvas.drawRoundRect(
                new RectF(0, progressTop, progressWidth,
                        progressTop + progressHeight),
                progressHeight * 1.0f / 2, progressHeight * 1.0f / 2, paint);


    }

    public void setOnHitListener(HitListener listener) {
        this.listener = listener;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the view; removing queued hit messages first collapses a burst into one redraw and one
     * onHitChanged call.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case hitMessage:
                    removeMessages(hitMessage);
                    // Once the count passes maxHits, redraws and change callbacks stop.
                    if(hitCount<=maxHits){
                        invalidate();
                        if (listener != null)
                            listener.onHitChanged();
                    }

                    break;
            }
        }
    };

    public interface HitListener {
        void onMaxHitsReached();

        void onHitChanged();
    }
}
