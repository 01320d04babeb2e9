/*
 * Draws a round music badge from three bitmaps that Glide loads asynchronously: a shadow filling
 * the view, a disc inset by a few dp that spins, and a fixed play icon on top. Drawing and
 * spinning form a loop: each onDraw queues a tick 80 ms later, and the tick advances the rotation
 * and invalidates, but only while the state is PLAY. togglePlayback and setState change the state
 * and send a tick at once, which restarts the loop after a pause. Only togglePlayback also tells
 * the Lifecycle listener to start or stop.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.utils.Lifecycle;

public class CuteMusicView extends View {
    /**
     * A single Rect shared by all three bitmaps; each draw step overwrites all four edges before
     * drawing.
     */
    Rect drawRect;
    Bitmap mainBitmap;
    /**
     * Source rects are set in the Glide callbacks and always cover the whole loaded bitmap.
     */
    Rect mainSrcRect;

    Bitmap shadowBitmap;
    Rect shadowSrcRect;

    Bitmap playBitmap;
    Rect playSrcRect;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Inset of the spinning disc from the view edge; views whose half-width or half-height is
     * below it draw nothing.
     */
    final int borderPadding = ConvertUtil.convertDpToPixel(4);
    final int iconInset = ConvertUtil.convertDpToPixel(19);
    /**
     * Time of the last accepted toggle, used for the 300 ms debounce in togglePlayback.
     */
    long lastToggleTime = 0;
    PlayState playState = PlayState.PLAY;
    /**
     * Disc angle in degrees, stepped by 15 and wrapped to 0 on reaching 360.
     */
    int rotation = 0;
    final int tickMessage = 10;
    Lifecycle stateListener;

    public void setStateChangeListener(Lifecycle listener)
    {
        this.stateListener = listener;
    }

    public enum PlayState
    {
        PAUSE,
        PLAY
    }

    public CuteMusicView(Context context) {
        super(context);
        drawRect = new Rect();
        loadImages(context);
    }

    public CuteMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        drawRect = new Rect();
        loadImages(context);
    }

    public CuteMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawRect = new Rect();
        loadImages(context);
    }

    /**
     * The three loads finish in any order; each callback stores its bitmap and full-size source
     * rect and then invalidates, and onDraw returns early until all three have arrived.
     */
    private void loadImages(Context context)
    {
        Glide.with(context).load(R.drawable.ic_cute_music).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
                mainBitmap = resource;
                mainSrcRect = new Rect(0,0,mainBitmap.getWidth(),mainBitmap.getHeight());
                invalidate();
            }
        });

        Glide.with(context).load(R.drawable.ic_cute_music_shadow).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
                shadowBitmap = resource;
                shadowSrcRect = new Rect(0,0,shadowBitmap.getWidth(),shadowBitmap.getHeight());
                invalidate();
            }
        });
        Glide.with(context).load(R.drawable.ic_cute_music_play).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
                playBitmap = resource;
                playSrcRect = new Rect(0,0,playBitmap.getWidth(),playBitmap.getHeight());
                invalidate();
            }
        });
    }

    public void togglePlayback()
    {
        //防重复点击
        long currentTime = System.currentTimeMillis();
        // Taps closer than 300 ms to the last accepted one are ignored and do not move
        // lastToggleTime; for example, taps at 1000 ms and 1200 ms flip the state once.
        if(currentTime - lastToggleTime > 300) {
            lastToggleTime = currentTime;
            if (playState == PlayState.PLAY) {
                playState = PlayState.PAUSE;
                if (stateListener != null) {
                    stateListener.stop();
                }
            } else {
                playState = PlayState.PLAY;
                if (stateListener != null) {
                    stateListener.start();
                }
            }
            // The immediate tick moves the disc right away when switching to PLAY and starts a new
            // draw loop.
            tickHandler.sendEmptyMessage(tickMessage);
        }
    }

    /**
     * Unlike togglePlayback, this has no debounce and does not notify the listener.
     */
    public void setState(PlayState playState)
    {
        this.playState = playState;
        tickHandler.sendEmptyMessage(tickMessage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mainBitmap == null || shadowBitmap == null || playBitmap == null)
            return;

        int contentMiddleX = getWidth() / 2;
        int contentMiddleY = getHeight() / 2;

        if(contentMiddleX < borderPadding || contentMiddleY < borderPadding)
            return;

        //draw shadow
        drawRect.left = 0;
        drawRect.top = 0;
        // Using middle*2 drops one pixel on odd sizes; a width of 101 gives a rect 100 wide.
        drawRect.right = contentMiddleX * 2;
        drawRect.bottom = contentMiddleY * 2;
        canvas.save();
        canvas.drawBitmap(shadowBitmap,shadowSrcRect,drawRect,paint);
        canvas.restore();

        //draw rotation
        drawRect.left = borderPadding;
        drawRect.top = borderPadding;
        drawRect.right = contentMiddleX * 2 - borderPadding;
        drawRect.bottom = contentMiddleY * 2 - borderPadding;
        canvas.save();
        //rotate around the view center
        canvas.rotate(rotation,contentMiddleX,contentMiddleY);
        canvas.drawBitmap(mainBitmap,mainSrcRect,drawRect,paint);
        canvas.restore();

        //draw play
        drawRect.left = iconInset;
        drawRect.top = iconInset;
        drawRect.right = contentMiddleX * 2 - iconInset;
        drawRect.bottom = contentMiddleY * 2 - iconInset;
        canvas.save();
        canvas.drawBitmap(playBitmap,playSrcRect,drawRect,paint);
        canvas.restore();

        // When paused, the tick does not invalidate, so no new onDraw runs and the loop stops
        // until a state change or an outside redraw. While playing, one 15-degree step every 80 ms
        // gives a full turn in about 1.9 s.
        tickHandler.sendEmptyMessageDelayed(tickMessage,80);
    }

    /**
     * A Handler built without a Looper runs on the thread that creates the view.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case tickMessage:
                    // Drops queued ticks, so ticks sent by onDraw, togglePlayback and setState
                    // never pile up into extra steps.
                    removeMessages(tickMessage);
                    if(playState == PlayState.PLAY)
                    {
                        rotation += 15;
                        invalidate();
                        // 345 + 15 reaches 360 and is reset to 0, which is the same angle, so the
                        // wrap does not show.
                        if(rotation >= 360){
                            rotation = 0;
                        }
                    }
                    break;
            }
        }
    };
}
