/*
 * Plays a frame animation made of mipmap images named live_start_00 onward in a fixed rectangle
 * near the screen centre, then hides the view and notifies a CountDownListener. start sets the
 * COUNTING state, makes the view visible and sends MSG_FRAME. The handler invalidates the view and
 * advances frameIndex, and onDraw loads and draws that frame, then posts the next MSG_FRAME 14 ms
 * later. When frameIndex reaches frameCount, the state returns to IDEAL, which stops the loop, and
 * MSG_DONE resets the index and hides the view.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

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

public class LiveStartView extends View {

    /**
     * In IDEAL, onDraw draws nothing and schedules no further frame.
     */
    enum CountState{
        IDEAL,COUNTING
    }
    CountState state = CountState.IDEAL;
    String packageName;
    Resources resources;
    int frameIndex = 0;
    private volatile Bitmap currentBitmap;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG |Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Rect srcRect;
    Rect destRect;
    /**
     * Frame names are formatted with %02d, so 75 frames map to live_start_00 through
     * live_start_74.
     */
    int frameCount = 75;

    int frameWidth = ConvertUtil.convertDpToPixel(150);
    int frameHeight = ConvertUtil.convertDpToPixel(200);
    /**
     * These come from the screen size rather than the view's own bounds, and are placed 70 dp
     * above the middle of the screen.
     */
    int centerX = LoochaApplication.getScreenWidth()/2;
    int centerY = LoochaApplication.getScreenHeight()/2 - ConvertUtil.convertDpToPixel(70);

    public LiveStartView(Context context) {
        super(context);
        init();
    }

    public LiveStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveStartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    final int MSG_FRAME = 64;
    final int MSG_DONE = 256;
    final int frameDelay = 14;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_FRAME:
                    removeMessages(MSG_FRAME);
                    // Once the index reaches 75, the state goes back to IDEAL, so the pending draw
                    // paints nothing and posts no new frame. MSG_DONE then does the cleanup.
                    if(frameIndex == frameCount) {
                        state = CountState.IDEAL;
                        handler.sendEmptyMessage(MSG_DONE);
                    }
                    invalidate();
                    // The increment runs before the requested draw, which happens after this
                    // message returns. After start the draws therefore show frames 01 through 74,
                    // and index 75 ends the run.
                    frameIndex++;
                    break;
                case MSG_DONE:
                    removeMessages(MSG_DONE);
                    state = CountState.IDEAL;
                    frameIndex = 0;
                    setVisibility(INVISIBLE);
                    if(countDownListener != null) {
                        countDownListener.onCountDownFinished();
                    }
                    break;
            }
        }
    };

    private void init(){
        packageName = LoochaApplication.getInstance().getPackageName();
        resources = LoochaApplication.getInstance().getResources();
        int index = 0;
        // Loads frame 00 at construction so that srcRect and destRect exist before any draw.
        String name = MessageFormat.format("live_start_{0}",String.format("%02d",index % frameCount));
        loadFrame(resources.getIdentifier(name,"mipmap",packageName));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * Decodes the frame on every call. srcRect is sized once from the first bitmap, so later
     * frames are scaled as if they had that size.
     */
    private Bitmap loadFrame(int source_res){
        currentBitmap = BitmapUtils.loadResourceBitmap(source_res);
        if(srcRect == null) {
            srcRect = new Rect(0,0,currentBitmap.getWidth(),currentBitmap.getHeight());
        }
        if(destRect == null){
            destRect = new Rect(centerX-frameWidth/2,centerY-frameHeight/2,centerX+frameWidth/2 , centerY+frameHeight/2);
        }
        return currentBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(state == CountState.COUNTING) {
            String name = MessageFormat.format("live_start_{0}", String.format("%02d", frameIndex % frameCount));
            Bitmap bitmap = loadFrame(resources.getIdentifier(name, "mipmap", packageName));
            if(bitmap != null) {
                canvas.drawBitmap(bitmap,srcRect,destRect,bitmapPaint);
            }
            // Each counting draw schedules the next frame, so the animation keeps itself going
            // until the state changes.
            handler.sendEmptyMessageDelayed(MSG_FRAME, frameDelay);
        }
    }

    public void start(){
        state = CountState.COUNTING;
        frameIndex = 0;
        setVisibility(VISIBLE);
        handler.sendEmptyMessage(MSG_FRAME);
    }

    public void collectMemory(){
        System.gc();
    }

    CountDownListener countDownListener;

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface CountDownListener{
        void onCountDownFinished();
    }
}
