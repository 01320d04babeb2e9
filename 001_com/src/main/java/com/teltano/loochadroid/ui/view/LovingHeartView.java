/*
 * Draws floating hearts, each a 26-frame sprite that grows, rises by a quarter of the screen
 * height, drifts sideways and fades over two seconds. addHeart adds one heart, red for user taps
 * and cycling through three colours for scheduled ones, and counts user taps to report totals to a
 * HeartCountListener. onDraw draws live hearts, drops expired ones and redraws every 10 ms while
 * any remain, so the loop stops when the list empties and addHeart restarts it. Frames are loaded
 * by resource name into a cache shared by all instances.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class LovingHeartView extends View {

    private final static String logTag = LovingHeartView.class.getSimpleName();

    enum HeartColor {
        BLUE("livevideo_light_{0}"),
        RED("livevideo_light_red_{0}"),
        GREEN("livevideo_light_green_{0}");

        HeartColor(String pattern) {
            this.pattern = pattern;
        }

        private String pattern;

        public String getPattern() {
            return pattern;
        }

        /**
         * Cycles by index: 0 is blue, 1 green, 2 red, then 3 blue again; a negative remainder also
         * gives red.
         */
        public static HeartColor colorForIndex(int i) {
            switch (i % 3) {
                case 0: {
                    return BLUE;
                }
                case 1: {
                    return GREEN;
                }
                default: {
                    return RED;
                }
            }
        }
    }

    private class HeartItem {

        private String resPattern;
        private int cacheBase;
        private Bitmap bitmap;
        private double horizontalOffset;
        private long startTime = System.currentTimeMillis();

        public HeartItem() {
            this(HeartColor.RED);
        }

        public HeartItem(HeartColor color) {

            this.resPattern = color.getPattern();
            // Each colour owns 26 cache keys by ordinal: blue 0–25, red 26–51, green 52–77.
            this.cacheBase = color.ordinal() * 26;
            // Random drift between -0.525 and 0.525 of the view width, reached at the end of the
            // heart's life.
            this.horizontalOffset = (random.nextInt(101) - 50) * 1.05f / 100f;
        }

        public Bitmap getBitmap() {
            // The frame follows elapsed time at 40 ms per frame and wraps: 1000 ms gives frame 25
            // and 1040 ms frame 0. A missing or recycled cached frame is loaded by name, e.g. red
            // frame 7 from mipmap livevideo_light_red_007.
            int frame = (int) (System.currentTimeMillis() - startTime) / frameDuration % 26;
            bitmap = bitmapCache.get(cacheBase + frame);
            if (bitmap == null || bitmap.isRecycled()) {
                String resName = MessageFormat.format(resPattern, String.format("%03d", frame));
                bitmap = BitmapUtils.loadResourceBitmap(getContext().getResources().getIdentifier(resName,
                        "mipmap", getContext().getPackageName()));
                bitmapCache.put(cacheBase + frame, bitmap);
            }

            return bitmap;
        }

        /**
         * Size grows from half to full over growDuration, so 325 ms into a 64 px heart gives 16 +
         * 32 = 48 px. The centre starts mid-width and moves linearly, and the bottom rises from
         * the view's bottom by riseDistance over heartLifeMs.
         */
        public Rect computeRect(Rect dstRect, int zeroLevelSize) {
            float elapsedTime = System.currentTimeMillis() - startTime;

            int itemSize = zeroLevelSize;

            if (elapsedTime < growDuration) {
                itemSize = (int) (elapsedTime / (growDuration * 1f) * itemSize / 2f) + itemSize / 2;
            }

            int width = getWidth();

            int offset = width / 2 + (int) (horizontalOffset * width * elapsedTime / heartLifeMs);

            int yOffset = (int) (elapsedTime * riseDistance / heartLifeMs);

            dstRect.bottom = LovingHeartView.this.getHeight() - yOffset;
            dstRect.top = dstRect.bottom - itemSize;
            dstRect.left = offset - itemSize / 2;
            dstRect.right = itemSize / 2 + offset;

            return dstRect;
        }

        /**
         * Opaque until fadeStartMs, then falls linearly to zero at heartLifeMs; at 1500 ms, 0.5 ×
         * 255 gives 127.
         */
        public int getAlpha() {
            float elapsedTime = System.currentTimeMillis() - startTime;

            if (elapsedTime < fadeStartMs) {
                return 255;
            } else {
                return (int) ((1f - (elapsedTime - fadeStartMs) / ((heartLifeMs - fadeStartMs) * 1f)) * 255);
            }
        }
    }


    public LovingHeartView(Context context) {
        this(context, null);
    }

    public LovingHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setFilterBitmap(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Each ADD_HEART_MSG adds one non-user heart on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ADD_HEART_MSG: {
                        addHeart(false);
                    }
                    default: {
                        return;
                    }
                }
            }
        };

        riseDistance = LoochaApplication.getScreenHeight() / 4;
        srcRect = new Rect();
        dstRect = new Rect();
    }

    private volatile long timeInterval = 1000 * 5;

    public void setTimeInterval(long timeInterval) {
        if (timeInterval > 0) {
            this.timeInterval = timeInterval;
        }
    }

    private volatile int targetNum;

    public void setTargetNum(int targetNum) {
        if (targetNum > 0) {
            this.targetNum = targetNum;
        }
    }

    private HeartCountListener countListener;

    public interface HeartCountListener {
        void onHeartCount(int count);
    }

    public void setListener(HeartCountListener listener) {
        this.countListener = listener;
    }

    private volatile boolean firstTap = true;

    /**
     * Adds closer than minInterval to the previous one are dropped, user taps included, and such
     * taps are not counted.
     */
    public void addHeart(boolean fromUser) {
        long nowTime = System.currentTimeMillis();

        if (nowTime - lastAddTime < minInterval) {
            return;
        }


        HeartItem item = fromUser ? new HeartItem() : new HeartItem(HeartColor.colorForIndex(nextColorIndex++));
        heartItems.add(item);

        // During onDraw the flag makes that pass post the next frame. Otherwise only a list that
        // was empty needs an invalidate, since a running loop redraws by itself.
        if (drawing) {
            invalidatePending = true;
        } else if (heartItems.size() <= 1) {
            invalidate();
        }

        lastAddTime = nowTime;

        int clickedCount;

        // The first user tap reports 1 right away. Later taps report when the count reaches
        // targetNum, or when timeInterval has passed since the first tap of the run (the count is
        // zeroed only if a listener exists). A gap of timeInterval or more since the previous tap
        // restarts the count without a report. With 5000 ms, a tap every second and targetNum
        // above 6, the sixth tap reports 6.
        synchronized (lock) {
            if (fromUser) {
                if (firstTap && countListener != null) {
                    countListener.onHeartCount(1);
                }
                firstTap = false;
                clickedCount = clickCount.incrementAndGet();
                if (clickedCount == targetNum && countListener != null) {
                    countListener.onHeartCount(clickedCount);
                    resetClickState();
                } else {
                    if (firstClickTime == 0) {
                        firstClickTime = System.currentTimeMillis();
                    }

                    long currentTime = System.currentTimeMillis();
                    if (lastClickTime != 0 && Math.abs(currentTime - lastClickTime) >= timeInterval) {
                        resetClickState();
                    } else if (Math.abs(currentTime - firstClickTime) >= timeInterval) {
                        if (countListener != null) {
                            countListener.onHeartCount(clickedCount);
                            clickCount.set(0);
                        }
                        firstClickTime = 0;
                    }

                    lastClickTime = currentTime;
                }
            }
        }
    }

    private void resetClickState() {
        clickCount.set(0);
        lastClickTime = 0;
        firstClickTime = 0;
    }

    /**
     * Spreads count hearts at about count/8 per second: 40 hearts go 200 ms apart, and fewer than
     * 8 go 100 ms apart. From 88 up the spacing drops below 100 ms (1000 / 11 = 90), so addHeart's
     * throttle may drop some.
     */
    public void scheduleHearts(int count) {
        int perSecond = count / 8;
        if (perSecond == 0) {
            postHearts(count, 100);
        } else {
            postHearts(count, (1000 / perSecond));
        }
    }

    /**
     * Heart i is queued at i × delay, so the first arrives one delay after the call.
     */
    private synchronized void postHearts(int count, long delay) {
        for (int i = 1; i <= count; i++) {
            handler.sendEmptyMessageDelayed(ADD_HEART_MSG, delay * i);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Marks the pass so addHeart defers its redraw request to the end of this pass.
        drawing = true;

        Iterator<HeartItem> iterator = heartItems.iterator();

        while (iterator.hasNext()) {
            HeartItem item = iterator.next();
            // Expired hearts are removed here; live ones whose frame failed to load are skipped
            // for this frame.
            if (System.currentTimeMillis() - item.startTime < heartLifeMs) {
                Bitmap bitmap = item.getBitmap();
                if (bitmap != null) {
                    paint.setAlpha(item.getAlpha());

                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The bitmap width serves as the heart's full size.
                    canvas.drawBitmap(bitmap, srcRect, item.computeRect(dstRect, bitmap.getWidth()), paint);
                }
            } else {
                iterator.remove();
            }
        }

        drawing = false;

        // Keeps the 10 ms loop going while hearts remain or one was added mid-draw.
        if (heartItems.size() > 0 || invalidatePending) {
            invalidatePending = false;
            postInvalidateDelayed(frameDelay);
        }
    }

    /**
     * Drops queued scheduled hearts; hearts already on screen finish their animation.
     */
    public void cancelHearts() {
        handler.removeMessages(ADD_HEART_MSG);
    }

    // 表情图片缓冲
    static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    // 气泡从出现到上升完成的总时间
    private long heartLifeMs = 2000;
    // 气泡大小增长时间
    private long growDuration = 650;

    /**
     * The fade starts after this many ms.
     */
    private long fadeStartMs = 1000;
    /**
     * lastAddTime feeds the minInterval throttle, and the two click times bound the current
     * counting run.
     */
    private long lastAddTime;
    private long lastClickTime;
    private long firstClickTime;
    // 每次添加气泡之间的最小间隔, 用于避免添加过于频繁.
    private int minInterval = 100;
    // 每次动画之间的间隔
    private int frameDelay = 10;
    // 每帧显示时间
    private int frameDuration = 40;
    // 气泡上升距离
    private int riseDistance;

    private static final int ADD_HEART_MSG = 0;
    private List<HeartItem> heartItems = new ArrayList<HeartItem>();
    private AtomicInteger clickCount = new AtomicInteger(0);
    private Object lock = new Object();
    private Random random = new Random();
    private boolean drawing;
    private boolean invalidatePending;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect srcRect;
    private Rect dstRect;
    private volatile int nextColorIndex;
    private Handler handler;
}
