/*
 * Draws a looping frame animation with a caption below it while in the REFRESH state, and nothing
 * in IDEAL. Frames are drawable resources named page_redirect_loading_ plus a five-digit,
 * zero-padded index. They are resolved by name through getIdentifier and fetched with Glide, whose
 * asynchronous callback stores the latest bitmap in a field that onDraw paints. Each REFRESH draw
 * advances the index and posts a delayed message whose handler calls invalidate, so drawing and
 * posting repeat until the state leaves REFRESH. startRefresh and stopRefresh flip the state and
 * post one message to start or end that cycle, and updateLayout moves the frame and caption to
 * follow a header height.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.text.MessageFormat;

/**
 * Refresh layout animation view.
 */
public class RefreshAnimView extends View {

    /**
     * IDEAL draws nothing and posts nothing; REFRESH runs the frame loop in onDraw.
     */
    public static enum RefreshState {
        IDEAL, REFRESH;
    }
    int animationMode = 17;

    Resources resources;
    String packageName;

    /**
     * Index of the next frame to request. The wrap check in onDraw keeps it within the existing
     * resources, and reset sets it back to 0.
     */
    int frameIndex;

    /**
     * Written only from the Glide callback in loadFrame, so it lags the requested index and stays
     * null until the first load finishes; onDraw skips the bitmap while it is null.
     */
    private Bitmap currentBitmap;

    public RefreshState state = RefreshState.IDEAL;

    final int textSizePx = ConvertUtil.convertDpToPixel(12);
    int textX, textY;
    float heightRatio = 0.4f;
    /**
     * Bottom edge of the frame square and anchor of the caption: 40% of the screen height plus 1.4
     * times 40dp, until updateLayout replaces it. Field initializers run before init, so destRect
     * and textY in init read this value.
     */
    int baseY = (int) (LoochaApplication.getScreenHeight() * heightRatio + ConvertUtil.convertDpToPixel(40)*(1+heightRatio));
    /**
     * getContext() works in a field initializer because initializers run after the View superclass
     * constructor has returned.
     */
    String refreshText = getContext().getString(R.string.str_refresh_text);
    /**
     * Stays null until the Glide callback in init sets it; Canvas.drawBitmap with a null source
     * uses the whole bitmap.
     */
    Rect srcRect;        // Source area of the frame bitmap
    Rect destRect;        // Animation drawing destination
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    public RefreshAnimView(Context context) {
        super(context);
        init(context);
    }

    public RefreshAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    final int MSG_REFRESH = 1024;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view. Removing other pending MSG_REFRESH messages first keeps at most one
     * redraw queued, so an extra sendEmptyMessage does not speed up the animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH:
                removeMessages(MSG_REFRESH);
                invalidate();
                break;
            }
        }
    };

    /**
     * Each frame posts the next one 24 ms after drawing, so the loop runs at roughly 41 frames per
     * second at most.
     */
    final int frameDelayMs = 24;

    private void init(Context context) {
        packageName = LoochaApplication.getInstance().getPackageName();
        resources = LoochaApplication.getInstance().getResources();
        // frameIndex is still 0 here, so this loads frame 00000 only to size srcRect from its
        // bitmap; a null result falls back to a 200x200 source area.
        String fileName = MessageFormat.format("page_redirect_loading_{0}", String.format("%05d", frameIndex));
        int resId = resources.getIdentifier(fileName, "drawable", packageName);
        com.bumptech.glide.Glide.with(context).load(resId).asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> c) {
                        if(resource!=null) {
                            srcRect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                        }else{
                            srcRect = new Rect(0, 0, 200,200);
                        }
                    }
                });

        // A 100dp square, centred on the screen width, whose bottom edge sits on baseY.
        destRect = new Rect((LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(100)) / 2,
                baseY - ConvertUtil.convertDpToPixel(100),
                (LoochaApplication.getScreenWidth() + ConvertUtil.convertDpToPixel(100)) / 2,
                baseY);

        textPaint.setTextSize(textSizePx);
        textPaint.setColor(getContext().getResources().getColor(R.color.color_refreshing_text));

        // Centres the caption by estimating its width as (length - 3) times textSizePx. For
        // example, a width of 1080, a 7-character text and a 36px size give (1080 - 4*36)/2 = 468.
        textX = (LoochaApplication.getScreenWidth() - (refreshText.length() - 3) * textSizePx) / 2;
        textY = baseY + ConvertUtil.convertDpToPixel(15);

        reset();
    }

    /**
     * Takes the header height in pixels and sets baseY to 40% of the screen height plus 60% of
     * headerHeight; 1920 and 200 give 768 + 120 = 888. The frame then spans 888 - 100dp to 888,
     * and the caption sits 15dp below it; textX is left unchanged.
     */
    public void updateLayout(int headerHeight) {
        baseY = (int) (LoochaApplication.getScreenHeight() * heightRatio + headerHeight * (1 - heightRatio));
        destRect = new Rect((LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(100)) / 2,
                baseY - ConvertUtil.convertDpToPixel(100),
                (LoochaApplication.getScreenWidth() + ConvertUtil.convertDpToPixel(100)) / 2,
                baseY);
        textY = baseY + ConvertUtil.convertDpToPixel(15);

    }

    /**
     * Only rewinds the index and state; it neither clears currentBitmap nor cancels a queued
     * MSG_REFRESH.
     */
    public void reset() {
        frameIndex = 0;
        state = RefreshState.IDEAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == RefreshState.REFRESH) {
            // This returns the field currentBitmap, which is whatever bitmap the callback
            // delivered last and may belong to an earlier frame. frameIndex wraps back to 0 once
            // it passes the last existing resource.
            Bitmap currentBitmap = loadFrame(frameIndex);
            if (currentBitmap != null) {
                canvas.drawBitmap(currentBitmap, srcRect, destRect, bitmapPaint);
            }
            canvas.drawText(refreshText, textX, textY, textPaint);
            // Animation frame index adds 1 each time, wrapping to 0 after the last frame.
            frameIndex++;
            // Probes the next index by name, and getIdentifier returns 0 when no drawable has that
            // name. Frames must therefore be numbered consecutively from 00000, because the first
            // gap sends the loop back to 0.
            if (resources.getIdentifier(MessageFormat.format("page_redirect_loading_{0}", String.format("%05d", frameIndex)), "drawable", packageName) == 0) {
                frameIndex = 0;
            }
            // The next frame is drawn after delaying frameDelayMs.
            handler.sendEmptyMessageDelayed(MSG_REFRESH, frameDelayMs);
        } else if (state == RefreshState.IDEAL) {
            // No frame or caption is drawn and no message is posted, so the redraw cycle stops
            // here.
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    public void onRefreshDone() {

    }

    /**
     * Issues a Glide load for the index and returns immediately with the bitmap from an earlier
     * load, if any. An index with no matching resource issues no load.
     */
    private Bitmap loadFrame(int index) {
        String fileName = MessageFormat.format("page_redirect_loading_{0}", String.format("%05d", index));
        int resId = resources.getIdentifier(fileName, "drawable", packageName);
        if(resId!=0){
            com.bumptech.glide.Glide.with(getContext()).load(resId).asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> c) {
                            currentBitmap = resource;
                        }
                    });
        }
        return currentBitmap;
    }

    /**
     * Begin loading animation.
     */
    public void startRefresh() {
        // reset runs first so every run starts at frame 0; the immediate message makes the handler
        // invalidate, which starts the cycle in onDraw.
        reset();
        state = RefreshState.REFRESH;
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Stop loading animation.
     */
    public void stopRefresh() {
        // The message forces one more draw, which now takes the IDEAL branch and posts nothing
        // further.
        state = RefreshState.IDEAL;
        handler.sendEmptyMessage(MSG_REFRESH);
        reset();
    }
}
