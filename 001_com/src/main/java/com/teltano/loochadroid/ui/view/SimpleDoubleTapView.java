/*
 * Plays a tap hint once, drawing a short series of bitmaps centred in the view. Frames are loaded
 * by resource name when the view is built. startAnimation moves the state from IDEAL to DOUBLE and
 * posts message 11. Each message triggers a redraw, and each draw in DOUBLE paints the next frame
 * and posts message 11 again 50 ms later. The handler returns the state to IDEAL once the index
 * reaches the last frame.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SimpleDoubleTapView extends View {

    List<Bitmap> frames;
    int frameWidth;
    int frameHeight;
    int frameCount;

    AnimationState state = AnimationState.IDEAL;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    // Drops any other pending message 11, so at most one frame step is queued.
                    removeMessages(11);
                    // Tracing six frames: draws use indices 0 to 4, and when frameIndex reaches 5
                    // the check 5 + 1 >= 6 resets the state, so the redraw that follows paints
                    // nothing.
                    if (frameIndex + 1 >= frameCount) {
                        state = AnimationState.IDEAL;
                        frameIndex = 0;
                    }
                    invalidate();
                }
                break;
            }

        }
    };

    int frameIndex = 0;

    public SimpleDoubleTapView(Context context) {
        super(context);
        loadFrames(context);
    }

    public SimpleDoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFrames(context);
    }

    public SimpleDoubleTapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFrames(context);
    }

    private void loadFrames(Context context) {
        String pkName = LoochaApplication.getInstance().getPackageName();
        Resources resources = LoochaApplication.getInstance().getResources();
        frames = new ArrayList<Bitmap>();
        frameCount = 6;
        for (int i = 0; i < frameCount; i++) {
            // Builds names ic_tap_0 to ic_tap_5; a resource that yields no bitmap is skipped,
            // leaving fewer frames.
            String filename = MessageFormat.format("ic_tap_{0}", String.format("%1d", i));
            int id = resources.getIdentifier(filename, "drawable", pkName);
            Bitmap bitmap = BitmapUtils.loadResourceBitmap(id);
            if (bitmap != null) {
                frames.add(bitmap);
                // The frame size comes from the last bitmap that loaded, so all frames are assumed
                // to share one size.
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();
            }
        }
    }

    public void startAnimation() {
        // A call made while the animation is running is ignored.
        if (state == AnimationState.IDEAL) {
            state = AnimationState.DOUBLE;
            handler.sendEmptyMessageDelayed(11, 0);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // If the view is not larger than a frame in both width and height, nothing is drawn and no
        // next message is posted, so the state stays DOUBLE.
        if (width > frameWidth && height > frameHeight) {
            if (state == AnimationState.DOUBLE) {
                canvas.drawBitmap(getBitmap(), width / 2 - frameWidth / 2, height / 2 - frameHeight / 2, paint);
                handler.sendEmptyMessageDelayed(11, 50);
            }

        }
    }


    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private Bitmap getBitmap() {
        // Returns the current frame and then advances the index, wrapping by the number of frames
        // loaded.
        int index = frameIndex++ % frames.size();
        return frames.get(index);
    }

    enum AnimationState {
        IDEAL, DOUBLE;
    }
}
