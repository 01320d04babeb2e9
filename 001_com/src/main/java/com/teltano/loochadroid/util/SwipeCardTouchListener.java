/*
 * Drags a card view under the finger. On release it either throws the card off screen left or
 * right, treats a short touch on the avatar as a tap, or springs the card back. onTouch moves and
 * rotates the view and reports to SwipeCallback, and handleRelease picks the outcome. animateOff
 * posts message 10 to the handler, which runs the exit animation and then calls onAccept or
 * onReject, followed by onReset. Origin, size and parent width are read once in the constructor,
 * so the view must already be laid out inside a ViewGroup.
 */
package com.teltano.loochadroid.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.vr.R;

/**
 * Handles card swiping.
 */
@TargetApi(11)
public class SwipeCardTouchListener implements View.OnTouchListener {
    View view;
    final Object tag;
    private float downX;
    private float downY;
    private float cardX;
    private float cardY;
    private final float originX;
    private final float originY;
    private final float pivotX;
    private final int width;
    private final int height;
    private final int parentWidth;
    private float maxRotation;
    final SwipeCallback callback;
    /**
     * -1 means no gesture is active. A move arriving in that state resets the card.
     */
    private int pointerId = -1;
    /**
     * Set to width/8 in the constructor. For a 400 px card that is 50 px, the horizontal drag
     * needed to count as a swipe.
     */
    private int threshold;
    private Rect hitRect;
    private View avatarView;
    /**
     * Set when an exit animation is queued and cleared at its end. While it is set, swipeLeft and
     * swipeRight do nothing.
     */
    boolean animating = false;
    /**
     * cos 45° ≈ 0.707, used to size the extra distance in offscreenDistance.
     */
    private float diagonalCos = (float) Math.cos(Math.toRadians(45));
    private final long animDuration = 400;

    private long downTime = 0;
    private long upTime = 0;

    public SwipeCardTouchListener(final View view, final Object tag, float maxRotation, final SwipeCallback callback) {
        this.view = view;
        this.originX = view.getX();
        this.originY = view.getY();
        this.height = view.getHeight();
        this.width = view.getWidth();
        this.pivotX = width / 2f;
        this.tag = tag;
        // The parent must be a ViewGroup; its width scales the rotation and is the right-hand exit
        // edge.
        this.parentWidth = ((ViewGroup) view.getParent()).getWidth();
        this.maxRotation = maxRotation;
        this.callback = callback;
        this.halfWidth = width / 2;
        this.threshold = width / 8;
        this.hitRect = new Rect();
        this.avatarView = view.findViewById(R.id.id_avatar);
        // Screen bounds of the avatar child. A release counts as a tap only when the down point
        // lies inside them.
        this.hitRect = BitmapUtils.getViewBounds(hitRect, avatarView);
    }

    private int halfWidth = 0;
    /**
     * A plain Handler() binds to the looper of the constructing thread, so the exit animation runs
     * there.
     */
    Handler handler = new Handler() {
        @TargetApi(12)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handler.removeMessages(10);
                    Bundle data = msg.getData();
                    if (data != null) {
                        final boolean flag = data.getBoolean("flag");
                        float target_x = data.getFloat("");
                        float target_y = data.getFloat("");
                        long mime = data.getLong("time");
                        view.animate().setDuration(mime).setInterpolator(new AccelerateInterpolator()).x(target_x).y(target_y).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // flag carries the left argument, so a left exit reports onAccept
                                // and a right exit reports onReject. onReset follows in both
                                // cases.
                                if (flag) {
                                    callback.onAccept(tag);
                                    callback.onReset();
                                } else {
                                    callback.onReject(tag);
                                    callback.onReset();
                                }
                                animating = false;
                            }
                        }).rotation(computeRotation(flag));
                    }
                    break;
            }
        }
    };

    /**
     * Paging touch slop from the application context. A release moving less than this horizontally
     * can still be a tap.
     */
    private int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(LoochaApplication.getInstance()));

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    pointerId = event.getPointerId(0);
                    float downX = event.getX(pointerId);
                    float downY = event.getY(pointerId);
                    this.downX = downX;
                    this.downY = downY;
                    // Drag tracking starts from the view's current position, not from
                    // originX/originY.
                    cardX = this.view.getX();
                    cardY = this.view.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    pointerId = -1;
                    // Reports the card's distance from (0,0) and lets handleRelease decide the
                    // outcome, then tells the callback to reset its transform.
                    callback.onProgress(distance(cardX, cardY));
                    this.handleRelease();
                    callback.onTransform(this.view, 0.0f, true, 1.0f, threshold);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Find the index of the active pointer and fetch its position
                    if (pointerId == -1) {
                        this.reset();
                        callback.onTransform(this.view, 0.0f, true, 1.0f, threshold);
                        break;
                    }
                    final int pointerIndex = event.findPointerIndex(pointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Calculate the distance moved
                    final float dx = x - this.downX;
                    final float dy = y - this.downY;
                    cardX += dx;
                    cardY += dy;
                    final float posX = cardX - originX;
                    // Rotation grows linearly with the horizontal offset. For example, maxRotation
                    // 20, parentWidth 1000 and posX 250 give 2*20*250/1000 = 10 degrees.
                    final float rotation = 2 * maxRotation * posX / parentWidth;
                    this.view.setX(cardX);
                    this.view.setY(cardY);
                    this.view.setRotation(rotation);
                    // A 0..1 fraction of the threshold passed to onTransform. For example, cardX
                    // 25 with threshold 50 gives 0.5, and anything at or beyond 50 gives 1.
                    float dist = Math.abs(cardX / threshold);
                    callback.onTransform(this.view, posX, false, (dist >= 1) ? 1 : dist, threshold);
                    dist = distance(cardX, cardY);
                    callback.onProgress(dist);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pointerId = -1;
                    this.reset();
                    callback.onTransform(this.view, 0.0f, true, 1.0f, threshold);
                    break;
            }
        } catch (IllegalArgumentException e) {
            // Errors from pointer lookups are swallowed. The method still returns true, so the
            // view keeps receiving the gesture.
            e.printStackTrace();
        }

        return true;
    }

    private float distance(float x, float y) {
        // Euclidean length measured from (0,0), not from the origin. For example, (3, 4) gives 5.
        return ((float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
    }

    @TargetApi(12)
    private boolean handleRelease() {
        if (this.isSwipingLeft()) {
            StatisticsAgentUtil.onEvent(LoochaApplication.getInstance(), "");
            // A left exit aims at y evaluated at x = -width, and a right exit at x = parentWidth.
            // Both take 100 ms and are posted without delay.
            this.animateOff(true, this.computeExitX(-this.width), 100, true);
        } else if (this.isSwipingRight()) {
            StatisticsAgentUtil.onEvent(LoochaApplication.getInstance(), "");
            this.animateOff(false, this.computeExitX(this.parentWidth), 100, true);
        } else {
            // A tap needs horizontal drift below touchSlop, a down point inside the avatar bounds
            // and a press lasting strictly between 10 and 250 ms. Whether or not it is a tap, the
            // card is then reset.
            boolean clickCondition = Math.abs(cardX - originX) < touchSlop;
            if (clickCondition && hitRect.contains((int) downX, (int) downY)
                    && upTime - downTime > 10 && upTime - downTime < 250) {
                StatisticsAgentUtil.onEvent(LoochaApplication.getInstance(), "");
                callback.onTap(tag);
            }
            this.reset();
        }
        return false;
    }


    private float computeExitX(final int position) {
        float[] xs = {originX, cardX};
        float[] value = {originY, cardY};

        // Takes the origin and the current card position as two points.
        LoadablePresenter calculator = new LoadablePresenter(xs, value);

        final float m = (float) calculator.getSlope(); // m == slope
        final float b = (float) calculator.getIntercept(); // b == intercept

        // Returns m * position + b from the slope and intercept of those two points. Callers use
        // this value as the exit y, despite the method's name.
        return m * position + b;
    }

    @TargetApi(12)
    public void animateOff(final boolean left, float _y, final long duration, boolean _swipe) {
        // A right swipe while logged out is refused: the card springs back and onBlocked is
        // called. When canSwipe(left) returns true, the card also springs back instead of leaving.
        if (!left && !LoochaCookie.isLoggedIn()) {
            this.reset();
            callback.onBlocked();
        } else if (callback.canSwipe(left)) {
            this.reset();
        } else {
            animating = true;
            callback.onProgress(halfWidth);
            // The card travels past the edge by offscreenDistance. For width 400 that is 400/0.707
            // − 400 ≈ 166, so a left exit ends near x = −566.
            final float x = left ? -width - offscreenDistance() : parentWidth + offscreenDistance();
            final float y = _y;

            Message message = new Message();
            message.what = 10;
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag", left);
            bundle.putFloat("", x);
            bundle.putFloat("", y);
            bundle.putLong("time", duration);
            message.setData(bundle);
            // Calls from swipeLeft or swipeRight pass false and wait 200 ms before animating.
            // Touch releases pass true and post at once.
            if (!_swipe) {
                handler.sendMessageDelayed(message, 200);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    @TargetApi(12)
    public void reset() {
        callback.onProgress(0f);
        // Clears the listener so a pending exit listener cannot fire accept or reject after a
        // reset. cardX, cardY, downX and downY are zeroed until the next down.
        view.animate().setDuration(200).setInterpolator(new OvershootInterpolator(1.5f)).x(this.originX).y(this.originY).rotation(0.0f).setListener(null);
        cardX = 0;
        cardY = 0;
        downX = 0;
        downY = 0;
    }

    float computeRotation(boolean left) {
        // A fixed exit angle based on the origin's distance to the parent's right edge. For
        // example, maxRotation 20, parentWidth 1000 and originX 100 give 36 degrees, negated to
        // −36 for a left exit.
        final float rot = 2 * maxRotation * (parentWidth - originX) / parentWidth;
        return left ? -rot : rot;
    }

    /**
     * When a swipe is triggered, the card will animate off the screen.
     * This is the distance in pixels it will travel to get there.
     */
    private float offscreenDistance() {
        return (width / diagonalCos) - width;
    }

    /**************** Status functions ************/
    private boolean isSwipingLeft() {
        return cardX < 0 && isDragged();
    }

    private boolean isSwipingRight() {
        return cardX > 0 && isDragged();
    }

    public boolean isDragged() {
        // Only the horizontal offset from the origin counts. The vertical drag never triggers a
        // swipe.
        return Math.abs(cardX - originX) > threshold;
    }

    /**************** PUBLIC METHODS *****************/

    /**
     * Triggers a swipe to the right.
     */
    public void swipeRight() {
        // Uses originY as the exit y because there is no drag line to follow.
        if (!animating) this.animateOff(false, originY, 400, false);
    }

    /**
     * Triggers a swipe to the left.
     */
    public void swipeLeft() {
        if (!animating) this.animateOff(true, originY, 400, false);
    }

    public interface SwipeCallback {
        public void onReset();

        public void onBlocked();

        public void onAccept(Object tag);

        public void onReject(Object tag);

        public void onTap(Object tag);

        public void onTransform(final View view, float dx, boolean reset, float sign, int threshold);

        public void onProgress(float dst);

        /**
         * Returning true makes animateOff keep the card in place instead of throwing it off
         * screen.
         */
        public boolean canSwipe(boolean direction);

    }
}
