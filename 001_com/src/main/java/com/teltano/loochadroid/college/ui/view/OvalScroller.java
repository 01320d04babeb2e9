package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a cropped background, a ring and five item bitmaps placed on an oval, with the front item
 * largest. A horizontal swipe or a click on an item rotates the ring by whole slots. Every
 * animated rotation is reported to the listener through onRotate.
 */
public class OvalScroller extends RelativeLayout implements View.OnTouchListener {
    private ScrollView scrollParent; // parent ScrollView
    private int itemSize; // base size of each item icon
    private Bitmap coverBitmap;
    private Rect coverDst;
    private Rect coverSrc; // source rect cropping the background bitmap to the view's aspect ratio
    private Bitmap ringBitmap;
    private Rect ringRect; // target rect of the ring bitmap, computed once
    private int ringHeight; // default height of ring
    private Paint paint; // global Paint, used for all Bitmap drawing
    private float downX = -1f; // finger down x
    private float downY = -1f;
    private List<Bitmap> itemBitmaps; // element orders define the position of each element in the Ring
    private OvalScrollerListener listener; // scroller event listener interface
    // angle of each item at its last static position
    private Map<Integer, Double> itemAngles;
    private int touchMode; // current swipe mode
    private int modeNone = 0; // no swipe mode decided yet
    private int modeSwipeLeft = 1; // swipe started in the top quarter of the view
    private int modeSwipeRight = 2; // swipe started below the top quarter of the view
    private float touchSlop; // minimum move distance of a swipe; smaller moves count as a click
    private int frontIndex; // index of the front element (the biggest) in all elements
    private Map<Integer, Rect> itemRects; // to record the last time animation targetRect for finger collision detection
    private double ovalRadiusX; // x radius of the oval
    private double ovalRadiusY; // y radius of the oval
    private double stepAngle; // signed rotation angle of the current animation
    /**
     * 3π/2 is the bottom of the oval on screen, the front position, because centerY negates the
     * sine.
     */
    private double currentAngle = 3 * Math.PI / 2; // angle at which the rotation starts
    private double targetAngle = currentAngle; // angle at which the rotation ends
    private double angleStep; // Pi*2 / items.size
    public int forwardDir = 1;
    public int backwardDir = -1;
    private OvershootInterpolator interpolator;
    private long animStartTime; // start time of the rotation animation
    private long animDuration = -1; // rotation duration; 0 rotates immediately, -1 means nothing pending
    private double flattenRatio = 0.35; // how much items shrink toward the back of the oval
    /**
     * These gaps fit exactly five items. From the front, the next slots lie π/2, 3π/8, π/4 and
     * 3π/8 further on, and a last π/2 closes the circle, 2π in all.
     */
    private double angleFront = Math.PI / 2; // angle gaps between neighbouring items
    private double angleSide = 3 * Math.PI / 8;
    private double angleDiagonal = Math.PI / 4;
    private int starTravel; // distance the star travels
    private int starDuration = 600; // millis of a star flash and of a rotation
    private Bitmap starBitmap;
    private int starX = -1; // star initial coordinate
    private int starY = -1;
    private long starStartTime = -1; // the time moment when star flash

    public OvalScroller(Context context) {
        super(context);
        initView();
    }

    public OvalScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OvalScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        setWillNotDraw(false);
        itemSize = DensityUtil.dip2px(getContext(), 66);
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_oval_scroller_1);
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star);
        starTravel = DensityUtil.dip2px(getContext(), 130);
        scheduleStarFlash();
        ovalRadiusX = DensityUtil.dip2px(getContext(), 107);
        ovalRadiusY = DensityUtil.dip2px(getContext(), 60);
        ringHeight = DensityUtil.dip2px(getContext(), 164);
        ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_oval_scroller_2);
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        interpolator = new OvershootInterpolator(1.6f);
        itemBitmaps = new ArrayList<Bitmap>();
        itemAngles = new HashMap<Integer, Double>();
        touchSlop = 10f;
        itemRects = new HashMap<Integer, Rect>();
        addItemBitmap(R.drawable.bg_oval_scroller_item_1);
        addItemBitmap(R.drawable.bg_oval_scroller_item_2);
        addItemBitmap(R.drawable.bg_oval_scroller_item_3);
        addItemBitmap(R.drawable.bg_oval_scroller_item_4);
        addItemBitmap(R.drawable.bg_oval_scroller_item_5);
        invalidate();
        setOnTouchListener(this);
    }

    /**
     * redraw after a random delay of 3 to 5 seconds, so a new star flashes, and schedule the next one
     */
    public void scheduleStarFlash() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                scheduleStarFlash();
            }
        }, (long) (3000 + 2000 * Math.random()));
    }

    public void addItemBitmap(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        itemBitmaps.add(bitmap);
        // For five items this is 2π/5 (72°). The slot numbers 0 to 4 used by the gaps, by
        // itemAngle and by click handling fit only five items.
        angleStep = 2 * Math.PI / itemBitmaps.size();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollParent = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float movX;
        float movY;
        touchSwitch:
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // keep the parent ScrollView from intercepting the gesture
                if (null != scrollParent) {
                    // The ring keeps the gesture until the gesture turns out to be vertical.
                    scrollParent.requestDisallowInterceptTouchEvent(true);
                }
                // The listener must be set before the first touch. While the listener is not idle,
                // the gesture is dropped.
                if (!listener.isIdle()) {
                    downX = -1f;
                    downY = -1f;
                    break;
                }
                downX = x;
                downY = y;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (-1f != downX && -1f != downY) {
                    movX = x - downX;
                    movY = y - downY;
                    float offset;
                    if (touchMode == modeNone) {
                        // determine move direction
                        if (3 * Math.abs(movX) > Math.abs(movY) && Math.abs(movX) > touchSlop) {
                            // A forward rotation moves bottom items right and top items left, so
                            // the swipe's meaning depends on where it started. A rightward drag
                            // that starts in the top quarter rotates backward; one that starts
                            // lower rotates forward.
                            if (downY < getHeight() / 4) {
                                touchMode = modeSwipeLeft;
                            } else {
                                touchMode = modeSwipeRight;
                            }
                            offset = movX;
                        } else if (Math.abs(movY) > Math.abs(movX) && Math.abs(movY) > touchSlop && null != scrollParent) {
                            // a vertical move is left to the parent ScrollView
                            scrollParent.requestDisallowInterceptTouchEvent(false);
                            offset = 0;
                        } else {
                            offset = 0;
                        }
                    } else if (touchMode == modeSwipeLeft) {
                        // extract x move offset according to move mode
                        offset = downX - x;
                    } else if (touchMode == modeSwipeRight) {
                        offset = x - downX;
                    } else {
                        offset = 0;
                    }
                    // if drag exceeds limit distance, start rotate event
                    if (Math.abs(offset) > 3 * touchSlop) {
                        // The offset must exceed three times touchSlop (30 px). A swipe during a
                        // running rotation is ignored. Once a rotation starts, downX is cleared,
                        // so one swipe gives at most one rotation.
                        if (currentAngle == targetAngle) {
                            downX = -1f;
                            downY = -1f;
                            if (touchMode == modeSwipeLeft) {
                                if (movX > 0) {
                                    rotateBackward();
                                } else {
                                    rotateForward();
                                }
                            } else if (touchMode == modeSwipeRight) {
                                if (movX > 0) {
                                    rotateForward();
                                } else {
                                    rotateBackward();
                                }
                            }
                            touchMode = modeNone;
                        }
                    }
                }
            }
            break;
            default: {
                if (-1f != downX && -1f != downY) {
                    movX = x - downX;
                    movY = y - downY;
                    // determine whether the event is a click
                    if (Math.abs(movX) <= touchSlop && Math.abs(movY) <= touchSlop) {
                        // The hit test uses itemRects from the last drawn frame.
                        if (currentAngle == targetAngle) {
                            for (int i = 0; i < itemBitmaps.size(); i++) {
                                Rect itemRect = itemRects.get(i);
                                if (null != itemRect && itemRect.contains(Math.round(x), Math.round(y))) {
                                    // determine position(slot) of clicked element
                                    int slot = itemSlot(i);
                                    // Each case brings the clicked item to the front: slot 4
                                    // (left) moves one step forward, slot 3 (upper left) two
                                    // forward, slot 2 (upper right) two backward, and slot 1
                                    // (right) one backward. Clicking the front item does nothing.
                                    switch (slot) {
                                        case 4:
                                            rotateForward();
                                            break;
                                        case 3:
                                            startRotation(2, forwardDir, starDuration);
                                            break;
                                        case 2:
                                            startRotation(2, backwardDir, starDuration);
                                            break;
                                        case 1:
                                            rotateBackward();
                                            break;
                                        case 0:
                                        default:
                                            break;
                                    }
                                    // The labelled break leaves the whole switch, skipping the
                                    // release of the parent and the reset below.
                                    break touchSwitch;
                                }
                            }
                        }
                    }
                    // let the parent ScrollView handle touches again
                    if (null != scrollParent) {
                        scrollParent.requestDisallowInterceptTouchEvent(false);
                    }
                    downX = -1f;
                    downY = -1f;
                    touchMode = modeNone;
                }
            }
            break;
        }
        return true;
    }

    public void rotateForward() {
        startRotation(1, forwardDir, starDuration);
    }

    public void rotateBackward() {
        startRotation(1, backwardDir, starDuration);
    }

    public void selectItem(int index) {
        // Rotates from frontIndex 0 by index steps backward, without animation. A zero duration
        // skips onRotate, so the pager is not moved.
        frontIndex = 0;
        startRotation(index, backwardDir, 0);
    }

    private void startRotation(int steps, int direction, long duration) {
        // stepAngle and targetAngle only mark that a rotation is pending and give its direction.
        // The item positions come from itemAngle in drawRotating.
        stepAngle = direction > 0 ? angleStep : -angleStep;
        stepCount = steps;
        stepAngle *= steps;
        // a zero duration rotates from the start angle without animation
        targetAngle = (0L == duration ? 3f * Math.PI / 2 : currentAngle) + stepAngle;
        animDuration = duration;
        animStartTime = SystemClock.uptimeMillis();
        invalidate();
        if (null != listener && 0L != duration) {
            // Forward reports minus the step count and backward reports plus; for example,
            // rotateForward sends -1. The pager adds this value to its page index.
            listener.onRotate(direction > 0 ? -steps : steps);
        }
    }

    private int stepCount; // number of item steps in the current rotation
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Computed once from the first drawn size; a later size change keeps the first crop and
        // rects.
        if (null == coverSrc || null == coverDst) {
            float viewRatio = getHeight()*1f/getWidth();
            float bitmapRatio = coverBitmap.getHeight()*1f/coverBitmap.getWidth();
            if (viewRatio <= bitmapRatio) {
                // When the view is proportionally wider than the bitmap, the full bitmap width is
                // kept and the top is cut to the view's ratio. For example, a 720×1000 bitmap in a
                // 1080×600 view uses 0,0,720,400.
                coverSrc = new Rect(0, 0, coverBitmap.getWidth(), Math.round(viewRatio*coverBitmap.getWidth()));
            } else {
                int offset = (int) (coverBitmap.getHeight()/viewRatio);
                offset = (coverBitmap.getWidth() - offset)/2;
                coverSrc = new Rect(offset, 0, coverBitmap.getWidth() - offset, coverBitmap.getHeight());
            }
            coverDst = new Rect(0, 0, getWidth(), getHeight());
        }
        canvas.drawBitmap(coverBitmap, coverSrc, coverDst, paint);
        if (null == ringRect) {
            // cache the rect to avoid creating it on every draw
            ringRect = new Rect(getWidth()/2 - (int)ovalRadiusX, getHeight()/2 - ringHeight/2, getWidth()/2 + (int)ovalRadiusX, getHeight()/2 + ringHeight/2);
        }
        // The ring image is stretched to the oval's full width (2 × ovalRadiusX) and ringHeight,
        // centred in the view.
        canvas.drawBitmap(ringBitmap, null, ringRect, paint);
        if (currentAngle == targetAngle) { // draw a flashing star while not rotating
            // A new star starts at a random x and at a y between 50 dp above the top and one fifth
            // of the height minus 50 dp. Stars are drawn only while the ring is at rest.
            if (-1 == starX || -1 == starY || -1L == starStartTime) {
                starX = (int) (getWidth() * Math.random());
                starY = (int) (getHeight()/5 * Math.random() - DensityUtil.dip2px(getContext(), 50));
                starStartTime = SystemClock.uptimeMillis();
            }
            long elapsedTime = SystemClock.uptimeMillis() - starStartTime;
            if (elapsedTime > starDuration) {
                starX = -1;
                starY = -1;
                starStartTime = -1;
            } else {
                // the star moves diagonally down to the left while fading in and out
                float ratio = elapsedTime*1f/starDuration;
                int offset = (int) (starTravel*ratio);
                int translateX = starX - offset;
                int translateY = starY + offset;
                if (ratio < 0.5f) {
                    // Alpha rises to about 191 at half time (255 × 0.5 × 1.5) and falls back to 0
                    // at the end.
                    paint.setAlpha((int) (255 * ratio * 1.5f));
                } else {
                    paint.setAlpha((int) (255 * (1 - ratio) * 1.5f));
                }
                canvas.drawBitmap(starBitmap, null, new Rect(translateX, translateY, translateX + starBitmap.getWidth(), translateY + starBitmap.getHeight()), paint);
                // paint is shared by all drawing, so full alpha must be restored here.
                paint.setAlpha(255);
            }
            // Frames keep coming only while a star is in flight. After it ends, the next star
            // waits for the invalidate from scheduleStarFlash.
            if (starX != -1 && starY != -1 && starStartTime != -1) {
                invalidate();
            }
        }
        drawRotating(canvas);
    }

    /**
     * A zero-duration rotation is not skipped even when currentAngle already equals targetAngle,
     * so its end step still shifts frontIndex.
     */
    public void drawRotating(Canvas canvas) {
        // draw static if it's idle
        if (currentAngle == targetAngle && 0L != animDuration) {
            drawStatic(canvas);
            return;
        }
        boolean rotateForward = stepAngle > 0;
        // calculate the correct current angle of each element according to the start angle/end angle/time elapsed/the anim speed
        long elapsedTime = SystemClock.uptimeMillis() - animStartTime;
        // if all elements reach the target position, draw the end rotate elements
        if (elapsedTime > animDuration) {
            // Resetting to -1 lets the next draw show the ring at rest.
            if (0L == animDuration) animDuration = -1L;
            // frontIndex moves by stepCount; for example, from 0, two steps forward gives (0 - 2 +
            // 5) % 5 = 3.
            shiftFrontIndex(rotateForward, true);
            // wrap the target angle into 0 ~ 2*PI
            targetAngle = (targetAngle + 2 * Math.PI) % (2 * Math.PI);
            // Wrapping turns 3π/2 + 2·72° = 414° into 54°. currentAngle == targetAngle now marks
            // the ring as at rest.
            currentAngle = targetAngle;
            drawStatic(canvas);
            return;
        }
        double ratio;
        for (int i = 0; i < itemBitmaps.size(); i++) {
            ratio = 0D;
            // Step j of item i uses the slot the item holds after j steps: i + j forward, i - j
            // backward. A two-step rotation therefore sums the gaps of both slots passed.
            for (int j = 0; j < stepCount; j++) {
                ratio += itemAngle(rotateForward, (rotateForward ? j : -j) + i);
            }
            // The overshoot interpolator goes past 1 near the end, so items swing past their slot
            // before settling.
            ratio *= interpolator.getInterpolation((float) elapsedTime / animDuration);
            // calculate animation value
            ratio += itemAngles.get(i);
            // draw the item according to the animated value, then invalidate the canvas again
            Bitmap bitmap = itemBitmaps.get(i);
            canvas.drawBitmap(bitmap, null, computeItemRect(i, ratio), paint);
        }
        // Keeps redrawing until elapsedTime passes animDuration.
        invalidate();
    }

    /**
     * angle an item travels in one rotation step
     * @param rotateForward the direction of the movement
     * @param i the item index
     * @return the signed angle of the step
     */
    public double itemAngle(boolean rotateForward, int i) {
        // Forward moves every item to the next slot: the front and slot 4 travel π/2, slot 2
        // travels π/4, and slots 1 and 3 travel 3π/8. Backward moves every item to the previous
        // slot, with the gaps mirrored.
        return rotateForward ? (itemSlot(i) == 4 || itemSlot(i) == 0 || i == frontIndex ? angleFront : (itemSlot(i) == 2 ? angleDiagonal : angleSide))
                : -(itemSlot(i) == 1 || itemSlot(i) == 0 || i == frontIndex ? angleFront : (itemSlot(i) == 3 ? angleDiagonal : angleSide));
    }

    public void shiftFrontIndex(boolean rotateForward, boolean shiftByUnit) {
        if (!shiftByUnit) {
            stepCount--;
            stepCount %= itemBitmaps.size();
        }
        if (rotateForward) {
            frontIndex -= stepCount;
        } else {
            frontIndex += stepCount;
        }
        // Adding the size before % keeps frontIndex within 0 to size - 1 after a negative shift.
        frontIndex = (frontIndex + itemBitmaps.size()) % itemBitmaps.size();
    }

    /**
     * Draws all elements of the ring at their static positions.
     * 1. start from the frontIndex and add the gap angle of each item up to the end
     * 2. continue from index 0 up to the frontIndex
     * 3. save the angle of each item
     * 4. place and scale each drawing according to its angle
     * @param canvas the canvas to draw
     */
    public void drawStatic(Canvas canvas) {
        Bitmap bitmap;
        // From the front, the slots land at 3π/2 (bottom), 2π (right), 19π/8 (upper right), 21π/8
        // (upper left) and 3π (left). The angles are kept unwrapped in itemAngles as the start of
        // the next rotation.
        double angle = 0;
        for (int i = frontIndex; i < itemBitmaps.size(); i++) {
            bitmap = itemBitmaps.get(i);
            if (itemSlot(i) == 1) {
                angle += angleFront;
            } else if (itemSlot(i) != 2 && itemSlot(i) != 4) {
                // The front item adds no gap, so it sits at 3π/2 itself.
                if (i != frontIndex) {
                    angle += angleDiagonal;
                }
            } else {
                angle += angleSide;
            }
            double drawAngle = 3f * Math.PI / 2f + angle;
            itemAngles.put(i, drawAngle);
            canvas.drawBitmap(bitmap, null, computeItemRect(i, drawAngle), paint);
        }
        for (int i = 0; i < frontIndex; i++) {
            bitmap = itemBitmaps.get(i);
            if (itemSlot(i) == 1) {
                angle += angleFront;
            } else if (itemSlot(i) != 2 && itemSlot(i) != 4) {
                angle += angleDiagonal;
            } else {
                angle += angleSide;
            }
            double drawAngle = 3f * Math.PI / 2f + angle;
            itemAngles.put(i, drawAngle);
            canvas.drawBitmap(bitmap, null, computeItemRect(i, drawAngle), paint);
        }
    }

    public int itemSlot(int i) {
        // The slot counts places from the front. For example, with frontIndex 3, item 1 is in slot
        // (1 - 3 + 5) % 5 = 3. i must not be below frontIndex - size.
        return (i - frontIndex + itemBitmaps.size()) % itemBitmaps.size();
    }

    /**
     * compute position of each item
     * items further from the front are drawn smaller
     * @param circleAngle the target circle angle
     * @return calculation results
     */
    private Rect computeItemRect(int index, double circleAngle) {
        // angle from the front position, within 0 ~ 2PI
        double realAngle = (circleAngle - 3 * Math.PI / 2 + 2 * Math.PI) % (2 * Math.PI);
        // Items shrink linearly with angular distance from the front: scale 1 at the front, 0.825
        // at the sides (π/2 away) and 0.65 at the back. A 66 dp item is about 43 dp wide at the
        // back.
        double scaleRatio = 1 - (realAngle <= Math.PI ? realAngle : 2 * Math.PI - realAngle) / Math.PI * flattenRatio;

        // current item width and height
        int width = (int) (itemSize * scaleRatio);
        int height = (int) (scaleRatio * itemSize);
        // current item top left corner
        int left = (int) centerX(circleAngle) - width / 2;
        int top = (int) centerY(circleAngle) - height / 2;
        // store the item draw position for click detection
        Rect rect = new Rect(left, top, width + left, height + top);
        // Overwritten on every draw, so clicks are tested against the last drawn frame.
        itemRects.put(index, rect);
        return rect;
    }

    public double centerX(double angle) {
        return ovalRadiusX * Math.cos(angle) + getWidth() / 2d;
    }

    public double centerY(double angle) {
        // Screen y grows downward, hence the negated sine. The oval centre sits 23 dp above the
        // view centre.
        return -1 * ovalRadiusY * Math.sin(angle) + getHeight() / 2d - DensityUtil.dip2px(getContext(), 23);
    }

    public void setOnOvalScrollerListener(OvalScrollerListener listener) {
        this.listener = listener;
    }

    public interface OvalScrollerListener {
        void onRotate(int direction); // the ring starts rotating by the given number of steps

        boolean isIdle(); // whether touches may start a new rotation
    }
}
