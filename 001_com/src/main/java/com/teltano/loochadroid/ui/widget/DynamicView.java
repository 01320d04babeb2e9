/*
 * Renders the string array resource as centred white lines on a transparent surface above other
 * content. The lines are typed out one character per frame, or drawn all at once after
 * showAllLines. surfaceCreated derives the text size, first baseline and line spacing from the
 * view size, then starts a thread running run(), which draws a frame every 200 ms. The loop stops
 * when surfaceDestroyed clears running or when the last line is finished, and in the second case
 * onPlayFinished notifies the listener. The drawing helpers write to the shared canvas field,
 * which is valid only while run holds it locked.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.Logger;

public class DynamicView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder holder;
    private Canvas canvas;
    private Context context;
    Typeface typeface;
    private Resources resources;
    private float startX = 0;
    private float currentY = 0;
    private final int maxAlpha = 255;
    /**
     * Volatile because the drawing thread reads it while the UI thread and onPlayFinished clear
     * it.
     */
    private volatile boolean running;
    private boolean paused;
    private Paint fadeInPaint;
    private Paint fadeOutPaint;
    private Paint textPaint;
    private Paint overlayPaint;
    private int fadeInAlpha = maxAlpha;
    private int fadeOutAlpha;
    private int overlayAlpha;
    private int startFrame;
    private String currentText = "";
    private Rect clipRect;
    private Bitmap[] bitmaps;
    private static final String TAG = "kestrel-StoryView";
    private Rect drawRect;
    private final double startRatio = 0;
    private final double topRatio = 0.6;
    private final double bottomRatio = 0.1875;
    private int viewHeight;
    private int viewWidth;
    private int playCount = 0;
    private OnPlayCompleteListener playCompleteListener;
    private Thread thread;
    private double lineSpacingRatio = 0.02;
    private double lineSpacing = 0;
    private double widthRatio = 1 / 24.0;
    private double contentWidth = 0;
    private int currentLine;
    /**
     * Frames left to hold after a line completes; while it is positive no partial line is drawn.
     */
    private int pauseTicks;
    /**
     * The current line is shown as substring(charStart, charEnd). charStart stays 0, so charEnd is
     * the count of visible characters.
     */
    private int charStart = 0;
    private int charEnd = 0;
    private String lines[];
    private boolean typewriterEnabled = true;
    private float textSize;//字体大小

    public DynamicView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The flag is read on every frame, so the mode switches from the next frame on.
     */
    public void showAllLines(){
        typewriterEnabled = false;
    }

    private void initView(Context context) {
        setKeepScreenOn(true);
        this.context = context;
        //从资源中读取要显示的文字
        lines =  getContext().getResources().getStringArray(R.array.dynamic_array);
        resources = getResources();
        // On top and translucent, so each cleared frame lets whatever lies beneath show through
        // around the text.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        initPaints();
        // get focus
        setFocusable(true);
        startFrame = 0;
        fadeInAlpha = maxAlpha;
        fadeOutAlpha = 0;
        overlayAlpha = maxAlpha;
        paused = false;
        Logger.debug(TAG, "onCreate");
    }

    private void initPaints() {
        typeface = Typeface.createFromAsset(context.getAssets(), "font/qnmlbg.ttf");
        fadeInPaint = new Paint();
        fadeInPaint.setColor(Color.BLACK);
        fadeInPaint.setAntiAlias(true);
        fadeInPaint.setAlpha(fadeInAlpha);
        fadeOutPaint = new Paint();
        fadeOutPaint.setColor(Color.BLACK);
        fadeOutPaint.setAntiAlias(true);
        fadeOutPaint.setAlpha(fadeOutAlpha);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // textSize is still 0 here; the real size is set in surfaceCreated.
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setAlpha(overlayAlpha);
        overlayPaint.setColor(Color.BLACK);
    }

    public void run() {
        Logger.debug(TAG, "6：run");
        while (running) {
            canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Every frame starts from an empty transparent canvas, so each visible line is
                    // redrawn every time.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (!paused) {
                        if (typewriterEnabled) {
                            drawTypewriter();
                        } else {
                            drawAllLines();
                        }
                    }
                    // 1 frame
                    if (pauseTicks == 0) {
                        // Both branches wait 200 ms while the canvas is still locked, so each
                        // frame is posted after its wait; only the pause counter differs between
                        // them.
                        Thread.sleep(200);
                    } else {// we are waiting
                        Thread.sleep(200);
                        pauseTicks--;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt only cuts short that frame's wait; the loop carries on while
                // running is true.
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void drawAllLines() {
        startX = (float) (viewWidth * startRatio);
        currentY = (float) (viewHeight * topRatio);
        for (int i = 0; i < lines.length; i++) {
            currentText = lines[i];
            startX = measureCenterX(currentText);
            canvas.drawText(currentText, startX, currentY, textPaint);
            currentY = (float) (currentY + lineSpacing + textSize);
        }
        // All lines are drawn in one frame, and the loop then stops after posting it.
        onPlayFinished(false);
    }

    private void drawTypewriter() {
        startX = (float) (viewWidth * startRatio);
        currentY = (float) (viewHeight * topRatio);
        // Lines already typed are drawn in full, each one textSize plus lineSpacing below the one
        // before.
        for (int i = 0; i < currentLine; i++) {
            currentText = lines[i];
            startX = measureCenterX(currentText);
            canvas.drawText(currentText, startX, currentY, textPaint);
            currentY = (float) (currentY + lineSpacing + textSize);
        }
        if (pauseTicks <= 0 && currentLine < lines.length) {
            startX = measureCenterX(lines[currentLine]);
            // 打字机效果，每次显示一个字
            currentText = lines[currentLine].substring(charStart, charEnd);
            canvas.drawText(currentText, startX, currentY, textPaint);
            // charEnd指向下一个未显示的字,也就是以后实施打印的字
            charEnd++;
            if (charEnd > lines[currentLine].length()) {
                charEnd = 0;
                // 句结束，所以要停顿一帧，移动到下一句
                pauseTicks = 1;
                // 下一句
                currentLine++;
            }
            if (currentLine >= lines.length) {
                // This runs on the drawing thread, so the listener is called there too.
                onPlayFinished(false);
            }
        }
    }

    /**
     * 测量文字居中显示x坐标
     *
     * @param text
     * @return
     */
    private int measureCenterX(String text) {
        // A width of 720 and a text 300 px wide give an x of 210.
        return (int) ((viewWidth - textPaint.measureText(text)) / 2.0f);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        viewHeight = getHeight();
        viewWidth = getWidth();
        Logger.debug(TAG, "长和宽：" + viewHeight + "/" + viewWidth);
        startX = (float) (viewWidth * startRatio);
        currentY = (float) (viewHeight * topRatio);
        Logger.debug(TAG, "x0/y0" + startX + "/" + currentY);
        lineSpacing = viewHeight * lineSpacingRatio;
        contentWidth = viewWidth * widthRatio;
        // init text size
        textSize = (float) (viewWidth * 0.0625);
        textPaint.setTextSize(textSize);
        initRects();
        running = true;
        thread = new Thread(this,"kestrel");
        thread.start();
        Logger.debug(TAG, "5：surfaceCreated");
    }

    private void initRects() {
        drawRect = new Rect(0, 0, viewWidth, viewHeight);
        clipRect = new Rect(0, 0, viewWidth, viewHeight);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop exits after the frame in progress, and we wait for it here.
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Logger.debug(TAG, "surfaceDestroyed");
    }

    /**
     * When isOnPaused is false a garbage collection is also requested; the flag is passed to the
     * listener unchanged.
     */
    public void onPlayFinished(boolean isOnPaused) {
        running = false;
        if (!isOnPaused) {
            System.gc();
        }
        recycleBitmaps();
        if (playCompleteListener != null) {
            playCompleteListener.onPlayComplete(isOnPaused);
        }
        Logger.info(TAG, "go to next View!");
    }

    /**
     * Recycles each bitmap not yet recycled, then drops the whole array.
     */
    private void recycleBitmaps() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (!bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;
        }
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener playCompleteListener) {
        this.playCompleteListener = playCompleteListener;
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(boolean isOnPaused);
    }
}
