/*
 * Draws a shake-to-pick wheel: a cropped background, a fading hint icon, a translucent circle, a
 * center button, a rocking body image, and sprites placed on an ellipse around the center. The
 * view animates by calling invalidate from onDraw while a phase timer is set. startShake records
 * shakeStartTime, and getCurrentDegree then spins the sprites by elapsed uptime. While
 * releaseStartTime is set, the spin eases to a stop, and after 1000 ms that timer is cleared and
 * onShakeFinished is reported. buttonRect and every sprite rect are built during onDraw, so touch
 * handling depends on at least one frame drawn while ready.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.teltano.loochadroid.utils.DisplayUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;

/**
 * 摇一摇自定义View
 */
public class ShakeShakeView extends View {

    /**
     * Pairs an image with its resting angle in radians on the ellipse. rect is rebuilt every frame
     * in onDraw and read by onTouchEvent for hit tests, so it stays null until the first draw.
     */
    private static class Sprite {
        public Bitmap bitmap;
        public double angle;
        public Rect rect;
    }

    /**
     * Index arguments are currentIndex or the tapped sprite's position in sprites. onReady fires
     * once, on the first frame drawn while ready.
     */
    public interface ShakeListener {
        void onReady();

        void onShake(int index);

        void onShakeFinished(int index);

        void onSpriteClick(int index);
    }

    private ShakeListener listener;
    /**
     * 背景图片
     */
    private Bitmap backgroundBitmap;
    /**
     * 轮盘图片
     */
    private Bitmap bodyBitmap;
    /**
     * 轮盘中心图标
     */
    private Bitmap centerBitmap;
    /**
     * 请摇一摇手势图标
     */
    private Bitmap hintBitmap;
    /**
     * 小人图标
     */
    private ArrayList<Sprite> sprites;
    /**
     * Eases the first 900 ms of spin-up in getCurrentDegree.
     */
    private AccelerateInterpolator accelerateInterpolator;
    /**
     * Eases the release spin in getCurrentDegree down to a stop.
     */
    private DecelerateInterpolator decelerateInterpolator;
    private Paint paint;
    /**
     * onDraw draws nothing and fires no callback while this is false.
     */
    private boolean ready;
    /**
     * The background crop and its destination are computed once, on the first ready draw, and
     * reused for every later frame.
     */
    private Rect srcRect;
    private Rect dstRect;
    /**
     * The center button's hit area is created lazily in onDraw; ACTION_DOWN ignores all touches
     * while it is null.
     */
    private Rect buttonRect;
    /**
     * Distance in px that the hint icon drifts left and down over one shakeDuration.
     */
    private int maxOffset;
    /**
     * 一次提示动画的时间
     */
    private int shakeDuration = 600;
    /**
     * A value of -1 in any of these three fields means no hint pass is running, so onDraw picks a
     * new random position and start time.
     */
    private int hintX = -1;
    private int hintY = -1;
    private long hintStartTime = -1;
    /**
     * 标记是否还需要通知准备完成
     */
    private boolean pendingReadyCallback = true;
    /**
     * 当前选中的下标
     */
    private int currentIndex;
    /**
     * 小人大小
     */
    private int spriteSize;
    /**
     * 图片的宽度
     */
    private int imageWidth;
    /**
     * 图片的高度
     */
    private int imageHeight;
    /**
     * 中心按钮的大小
     */
    private int buttonSize;
    /**
     * 底部的padding
     */
    private int bottomPadding;
    /**
     * 水平方向的半径
     */
    private double radiusX;
    /**
     * 垂直方向的半径
     */
    private double radiusY;
    /**
     * 记录进入摇动阶段的时间
     */
    private long shakeStartTime;
    /**
     * 记录进入释放阶段的时间
     */
    private long releaseStartTime;
    /**
     * 被释放的角度
     */
    private double releaseDegree;

    public ShakeShakeView(Context context) {
        super(context);
    }

    public ShakeShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeShakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * 开始摇动
     */
    public void startShake() {
        // Only starts from idle (both phase timers at zero or below), so taps during a shake or
        // release are ignored.
        if (shakeStartTime <= 0 && releaseStartTime <= 0) {//如果处于静止状态
            releaseDegree = 0;
            shakeStartTime = SystemClock.uptimeMillis();//记录开始时间
            releaseStartTime = 0;
            // Starts the redraw loop; onDraw keeps invalidating while shakeStartTime is positive.
            invalidate();

            if (listener != null) {
                listener.onShake(currentIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null == buttonRect) break;
                if (buttonRect.contains((int) event.getX(), (int) event.getY())) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_38_2_2");
                    //点击事件
                    startShake();
                } else {
                    //没有点在中心按钮上则处理小人的点击事件
                    if (listener != null && 0 == shakeStartTime && 0 == releaseStartTime) {
                        // Checked only while idle. Every sprite whose rect contains the point is
                        // reported, so overlapping sprites can produce several onSpriteClick
                        // calls.
                        for (int i = 0; i < sprites.size(); i++) {
                            Sprite sprite = sprites.get(i);
                            if (sprite != null && sprite.rect != null && sprite.rect.contains((int) event.getX(), (int) event.getY())) {
                                listener.onSpriteClick(i);
                            }
                        }
                    }
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ready) {
            //对画布系统执行一些优化
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            //按比例缩放背景
            if (srcRect == null || dstRect == null) {
                // Crops the background to the view's aspect ratio. For a 1080x1920 view (ratio
                // 1.778) and a 750x1000 image (ratio 1.333), the else branch keeps full height and
                // takes width 1000/1.778 = 562, with left = (750-562)/2 = 94, giving columns
                // 94..656.
                float backgroundWV = 1f * getHeight() / getWidth();
                float imageWV = 1f * backgroundBitmap.getHeight() / backgroundBitmap.getWidth();
                if (backgroundWV <= imageWV) {
                    // When the view is relatively wider, the crop keeps the full width and only
                    // the top rows. A square view over a 750x1000 image uses rows 0..750.
                    int srcHeight = Math.round(backgroundWV * backgroundBitmap.getWidth());
                    srcRect = new Rect(0, 0, backgroundBitmap.getWidth(), srcHeight);
                } else {
                    int srcWidth = (int) (backgroundBitmap.getHeight() / backgroundWV);
                    int left = (backgroundBitmap.getWidth() - srcWidth) / 2;
                    srcRect = new Rect(left, 0, backgroundBitmap.getWidth() - left, backgroundBitmap.getHeight());
                }
                dstRect = new Rect(0, 0, getWidth(), getHeight());
            }
            //画背景
            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, paint);

            //画提示摇一摇的文字和图片
            if (0 == shakeStartTime && 0 == releaseStartTime) {
                if (-1 == hintX || -1 == hintY || -1 == hintStartTime) {
                    hintX = (int) (getWidth() * Math.random());//计算随机X的坐标
                    // getHeight()/4 is integer division, so the hint starts in the top quarter of
                    // the view.
                    hintY = (int) (getHeight() / 4 * Math.random());//计算随机Y的坐标
                    hintStartTime = SystemClock.uptimeMillis();//记录起始时间
                }

                long duration = SystemClock.uptimeMillis() - hintStartTime;
                // After 600 ms the pass resets, and the next draw chooses a new spot.
                if (duration > shakeDuration) {
                    hintX = -1;
                    hintY = -1;
                    hintStartTime = -1;
                } else {
                    float durationPercent = 1f * duration / shakeDuration;
                    int offset = (int) (maxOffset * durationPercent);
                    int x = hintX - offset;
                    int y = hintY + offset;
                    if (durationPercent < 0.5f) {
                        // Alpha rises and then falls across the pass. At 150 ms of 600 it is
                        // 0.25*382.5 = 95. At 300 ms the else branch gives 0.5*382.5 = 191, which
                        // then falls toward 0.
                        paint.setAlpha((int) (durationPercent * 255 * 1.5f));
                    } else {
                        paint.setAlpha((int) ((1f - durationPercent) * 255 * 1.5f));
                    }
                    Rect hintRect = new Rect(x, y, x + hintBitmap.getWidth(), y + hintBitmap.getHeight());
                    canvas.drawBitmap(hintBitmap, null, hintRect, paint);
                    // paint is shared by every draw call, so the full alpha is restored.
                    paint.setAlpha(255);
                }

                // An expired pass requests no frame here; the next pass begins on whatever draw
                // happens next.
                if (-1 != hintX && -1 != hintY && -1 != hintStartTime) {
                    invalidate();
                }
            }

            //画圆环
            paint.setAlpha(125);
            // The circle shares its center with the sprite ellipse (the height above
            // bottomPadding, halved).
            canvas.drawCircle(getWidth() / 2, (getHeight() - bottomPadding) / 2, (float) radiusX, paint);
            paint.setAlpha(255);
            //画中心按钮
            if (null == buttonRect) {
                int left = (getWidth() - buttonSize) / 2;
                int top = (getHeight() - bottomPadding - buttonSize) / 2;
                buttonRect = new Rect(left, top, left + buttonSize, top + buttonSize);
            }
            canvas.drawBitmap(centerBitmap, null, buttonRect, paint);
            //画小人
            int left = (getWidth() - imageWidth) / 2;
            // Centers the body image in the area above bottomPadding, lifted by 3 dp.
            int top = (getHeight() - bottomPadding - imageHeight) / 2 - DisplayUtil.dipToPx(getContext(), 3);
            float scale = 1f * imageHeight / bodyBitmap.getHeight();
            Matrix matrix = new Matrix();
            // The translation comes before the scale, so translating by left/scale lands the
            // scaled image at left, top; the image is scaled to imageHeight.
            matrix.postTranslate(left / scale, top / scale);
            matrix.postScale(scale, scale);
            //实现摇一摇摇动的时候小人有左右摇摆的效果
            float rotate = 0;
            // rotate is a triangle wave with a 400 ms period: 0→1, 1→0, 0→-1, -1→0, each over 100
            // ms. At 250 ms, 250%400 = 250 gives index 2 and spring 50, so rotate = -0.5, which
            // means -5 degrees.
            if (shakeStartTime > 0) {
                long duration = SystemClock.uptimeMillis() - shakeStartTime;
                int r = 100;//每次转动的时间
                int index = (int) (duration % (r * 4) / r);//转动的方向下标
                long spring = duration % (r * 4) % r;//在当前的方向上转动了多少时间
                switch (index) {
                    case 0:
                        rotate = 1f * spring / (r * 1f);
                        break;
                    case 1:
                        rotate = 1f - 1f * spring / (r * 1f);
                        break;
                    case 2:
                        rotate = -1f * spring / (r * 1f);
                        break;
                    case 3:
                        rotate = -1f + 1f * spring / (r * 1f);
                        break;
                }
            }
            // Rocks up to ±10 degrees about a pivot at the horizontal center, level with the body
            // image's bottom edge.
            matrix.postRotate(10 * rotate, getWidth() / 2, (getHeight() - bottomPadding) / 2 + imageHeight / 2 - DisplayUtil.dipToPx(getContext(), 3));
            canvas.drawBitmap(bodyBitmap, matrix, paint);
            //画可选项
            double currentDegree = getCurrentDegree();
            for (Sprite sprite : sprites) {
                sprite.rect = getSpriteRect(sprite.angle + currentDegree);
                canvas.drawBitmap(sprite.bitmap, null, sprite.rect, paint);
            }

            // The view keeps redrawing while either phase is active.
            if (shakeStartTime > 0 || releaseStartTime > 0) {
                invalidate();
            }

            if (pendingReadyCallback) {
                pendingReadyCallback = false;
                if (listener != null) {
                    listener.onReady();
                }
            }
        }
    }

    /**
     * Returns a spriteSize square centered on the ellipse point for the given angle.
     */
    private Rect getSpriteRect(double degree) {
        int left = (int) computeX(degree) - spriteSize / 2;
        int top = (int) computeY(degree) - spriteSize / 2;
        return new Rect(left, top, left + spriteSize, top + spriteSize);
    }

    /**
     * 当前角度
     *
     * @return 角度
     */
    private double getCurrentDegree() {
        // The base offset puts the currentIndex sprite at -π/2, where computeY gives center +
        // radiusY, the bottom of the ellipse.
        double currentDegree = getCurrentDegreeOffset();
        if (shakeStartTime > 0) {//开始摇动的时间
            long duration = SystemClock.uptimeMillis() - shakeStartTime;
            double percent = 1;
            if (duration < 900) {
                // Over the first 900 ms the input (duration/1.8)/500 runs from 0 to 1, giving one
                // accelerating turn. After that the wheel turns linearly, one turn per 500 ms. At
                // 1150 ms, (250%500)/500 = 0.5 gives an offset of π.
                percent = 1f * accelerateInterpolator.getInterpolation((long) (1f * duration / 1.8f) / 500f);
            } else {
                percent = (long) ((duration - 900f) % 500f) * 1.0 / 500;
            }
            //处理精度问题
            if (percent < 0.01) {
                percent = 0;
            }
            double offset = 2 * Math.PI * percent;
            currentDegree -= offset;
        } else if (releaseStartTime > 0) {//如果开始释放
            long duration = SystemClock.uptimeMillis() - releaseStartTime;
            if (duration < 1000) {
                // The input reaches 1 at 1000 ms. The offset eases from releaseDegree to a full
                // turn. At 500 ms the input is 0.5, the default decelerate curve gives 1-(0.5)^2 =
                // 0.75, and the offset is releaseDegree + (2π - releaseDegree)*0.75.
                double percent = decelerateInterpolator.getInterpolation((long) (1f * duration / 2) / 500f);
                //处理精度问题
                if (percent < 0.01) {
                    percent = 0;
                }
                double offset = releaseDegree + (2 * Math.PI - releaseDegree) * percent;
                currentDegree -= offset;
            } else {
                // Clearing the timer ends the redraw loop. The listener is called from inside
                // onDraw, and this frame falls back to the resting angle.
                releaseStartTime = 0;
                if (listener != null) {
                    listener.onShakeFinished(currentIndex);
                }
            }
        }

        // Java % keeps the sign, so the result lies in (-2π, 2π).
        return currentDegree % (2 * Math.PI);
    }

    private double getCurrentDegreeOffset() {
        // Requires sprites to be non-empty and currentIndex in range.
        return -(sprites.get(currentIndex).angle + Math.PI / 2);
    }

    /**
     * 计算x坐标
     *
     * @param degree 当前的角度
     * @return x坐标
     */
    private double computeX(double degree) {
        // The ellipse is centered horizontally in the view.
        return radiusX * Math.cos(degree) + getWidth() / 2f;
    }

    /**
     * 计算y坐标
     *
     * @param degree 当前的角度
     * @return y坐标
     */
    private double computeY(double degree) {
        // Negated because screen y grows downward; the vertical center excludes bottomPadding.
        return -1 * radiusY * Math.sin(degree) + (getHeight() - bottomPadding) / 2f;
    }
}
