/*
 * Draws a frame-by-frame loading animation from up to 40 bitmap resources while in the PREPARING
 * state. startAnimation sets that state and posts a message. The handler invalidates the view, and
 * onDraw draws the current frame and posts the next message 24 ms later. The loop ends when
 * stopAnimation puts the state back to IDEAL and one last redraw paints nothing.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaPrepareView extends View {


    enum PrepareState {
        IDEAL, PREPARING
    }

    PrepareState state = PrepareState.IDEAL;
    Paint paint;
    List<Bitmap> frames;

    /**
     * 居中显示
     */

    int centerX, centerY;

    float width, height; // 大小单位为px

    /**
     * srcRect covers the first loaded frame and is used for every frame. drawRect is the fixed
     * target area, set once in loadFrames.
     */
    Rect drawRect, srcRect;

    private int frameIndex = 0; // 上一个需要刷新的帧索引

    public MediaPrepareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFrames();
    }

    public MediaPrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFrames();
    }

    public MediaPrepareView(Context context) {
        super(context);
        loadFrames();
    }

    public boolean isPreparing() {
        return state == PrepareState.PREPARING;
    }

    /**
     * Tries mipmap resources named live_loading_ plus a five-digit index from 00000 to 00039, and
     * keeps only the frames whose load returns a bitmap.
     */
    private void loadFrames() {
        String packName = LoochaApplication.getInstance().getPackageName();
        Resources res = LoochaApplication.getInstance().getResources();
        frames = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        int maxCount = 40;
        for (int i = 0; i < maxCount; i++) {
            Bitmap bp = BitmapUtils.loadResourceBitmap(res.getIdentifier(MessageFormat.format("live_loading_{0}", String.format("%05d", i)), "mipmap", packName));
            if (bp != null) {
                frames.add(bp);
                if (srcRect == null) {
                    Bitmap df = frames.get(0);
                    srcRect = new Rect(0, 0, df.getWidth(), df.getHeight());
                }
            }
        }
        int w = LoochaApplication.getScreenWidth();
        int h = LoochaApplication.getScreenHeight();
        // Worked example at 1080x1920 px with 3 px per dp: centerX = 540 - 63 = 477, centerY = 960
        // - 240 = 720, size 450x375. After int truncation that gives drawRect (252, 532, 702, 907)
        // in the view's own coordinates.
        centerX = (w / 2) - ConvertUtil.convertDpToPixel(21);
        centerY = (h / 2) - ConvertUtil.convertDpToPixel(80);
        width = ConvertUtil.convertDpToPixel(150);
        height = ConvertUtil.convertDpToPixel(125);
        drawRect = new Rect((int) (centerX - (width / 2)), (int) (centerY - (height / 2)), (int) (centerX + (width / 2)), (int) (centerY + (height / 2)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == PrepareState.PREPARING) {
            // The frame index wraps by the frame count, so frames must hold at least one bitmap
            // here.
            int index = this.frameIndex % frames.size();
            Bitmap anim = frames.get(index);
            // Recycled frames are skipped, so drawing after recycleFrames leaves the view blank
            // while the loop keeps running.
            if (anim != null && !anim.isRecycled()) {
                canvas.drawBitmap(anim, srcRect, drawRect, paint);
            }
            handler.sendEmptyMessageDelayed(frameMessage, 24);
        }
    }

    /**
     * Must stay a compile-time constant because it is used as a switch case label.
     */
    final int frameMessage = 1024;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case frameMessage:
                    // Dropping pending frame messages first means extra messages from start or
                    // stop still produce only one redraw per tick.
                    removeMessages(frameMessage);
                    invalidate();
                    frameIndex++;
                    break;
            }
        }
    };

    public void startAnimation() {
        frameIndex = 0;
        state = PrepareState.PREPARING;
        handler.sendEmptyMessage(frameMessage);
    }

    public void stopAnimation() {
        if (state != PrepareState.IDEAL) {
            state = PrepareState.IDEAL;
            // The extra message forces one redraw. onDraw then draws nothing and schedules no
            // further frame, which ends the loop.
            handler.sendEmptyMessage(frameMessage);
        }
    }

    /**
     * Recycles every frame but keeps them in the list; onDraw's isRecycled check then skips them.
     */
    public void recycleFrames() {
        for (Bitmap one : frames) {
            one.recycle();
        }
        System.gc();
    }
}
