/*
 * Splits touches on a RelativeLayout into single tap, double tap and long press for an
 * InterceptListener, while still letting child views get ordinary clicks. onInterceptTouchEvent
 * takes a finished tap away from the children. Unless a second tap arrives within the double-tap
 * window, GestureHandler later replays the saved down and up through dispatchTouchEvent so the
 * children receive them. Touches no child takes go to onTouchEvent, which delays its single-tap
 * callback in the same way. Both paths share the gesture flags and the handler, whose delayed
 * messages decide each outcome.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ConvertUtil;

public class InterceptableRelativeLayout extends RelativeLayout {
    /**
     * A down counts as a double tap when it follows the previous up by at most this many ms; a 300
     * ms system timeout gives 250 ms. The same window also delays replayed taps and single-tap
     * callbacks.
     */
    private static final int doubleTapWindow = ViewConfiguration.getDoubleTapTimeout() - 50;

    private static final int tapWindow = ViewConfiguration.getTapTimeout() - 50;

    /**
     * The long press fires this long plus tapWindow after the down; with 500 ms and 100 ms system
     * timeouts that is 700 + 50 = 750 ms.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout() + 200;


    public InterceptableRelativeLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public InterceptableRelativeLayout(Context context) {
        super(context);
        init(context);
    }


    public void setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
    }

    /**
     * The returned pendingClick stays true from an intercepted tap's up until the next handler
     * message runs, so a gesture starting in that gap is taken from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener (a list that shares the row's layout and taps the row itself) touches
        // pass as in a plain RelativeLayout.
        if (!interceptEnabled || interceptListener == null) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                // A replayed down is the stored event itself, so it must be neither recycled nor
                // copied again; any other down recycles the previous copy and replaces it.
                if (lastInterceptDown != null && lastInterceptDown != ev) {
                    lastInterceptDown.recycle();
                }
                if (lastInterceptDown != ev) {
                    lastInterceptDown = MotionEvent.obtain(ev);
                }

                // A new down drops any long press still queued from the previous touch.
                resetGestureState();

                // Replays skip this check so they cannot trigger the double-tap action again. A
                // double tap removes every queued message, including the first tap's replay, so
                // that tap never reaches the children.
                if (!replayingEvents && isDoubleTap(lastInterceptUp, lastInterceptDown)) {
                    handler.removeCallbacksAndMessages(null);
                    doubleTapPending = true;

                    if (!LoochaCookie.isLoggedIn()) {
                        Intent i = new Intent(getContext(), AppDelegate.getInstance().getWebActivity());
                        getContext().startActivity(i);
                    } else if (interceptListener != null && interceptListener.shouldShowDoubleTap(this)) {
                        showDoubleTapView();
                    }
                }

                if (!replayingEvents) {
                    // Absolute uptime is used, so the delay counts from the finger's down rather
                    // than from when this line runs.
                    handler.sendEmptyMessageAtTime(
                            MSG_LONGPRESS,
                            ev.getDownTime() + longPressTimeout + tapWindow
                    );
                }

                break;

            case MotionEvent.ACTION_UP:
                handler.removeMessages(MSG_LONGPRESS);

                // As with the down copy: the replayed up is the stored object and must survive.
                if (lastInterceptUp != null && lastInterceptUp != ev) {
                    lastInterceptUp.recycle();
                }
                if (lastInterceptUp != ev) {
                    lastInterceptUp = MotionEvent.obtain(ev);
                }

                // The replayed up ends the replay, and returning false lets it reach the children
                // as the end of a normal click.
                if (replayingEvents) {
                    replayingEvents = false;
                    return false;
                }

                // The second up of a double tap, or the up after a long press, is consumed so the
                // children see no click for it.
                if (doubleTapPending) {
                    doubleTapPending = false;
                    return true;
                }

                if (longPressed) {
                    longPressed = false;
                    return true;
                }

                // An ordinary tap is intercepted now, so the children get a cancel, and it is
                // replayed once the double-tap window has passed since its down, e.g. 250 ms after
                // the down. The handler replays lastInterceptDown and lastInterceptUp, not the
                // message's object.
                pendingClick = true;

                Message msg = handler.obtainMessage(MSG_REPLAY_EVENTS, ev);
                handler.sendMessageAtTime(
                        msg, ev.getDownTime() + doubleTapWindow
                );

                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                moveX = ev.getX();
                moveY = ev.getY();

                // Manhattan distance from the down: 10 px across plus 10 px down is 20, which
                // exceeds a touch slop of 16 and cancels the pending long press.
                if (Math.abs(moveX - downX) + Math.abs(moveY - downY) > touchSlop) {
                    resetGestureState();
                }
                break;
        }

        return pendingClick;
    }

    /**
     * Clears the double-tap and long-press flags and unschedules the long press; queued clicks and
     * replays stay.
     */
    private void resetGestureState() {
        doubleTapPending = false;
        handler.removeMessages(MSG_LONGPRESS);
        longPressed = false;
    }

    private void onLongPress() {
        longPressed = true;
        if (interceptListener != null) {
            interceptListener.onLongPressView(this);
        }
    }

    /**
     * True when the down comes at least 40 ms and at most doubleTapWindow after the earlier up. A
     * down 120 ms after the up counts, one 30 ms after does not, and a missing event means no
     * double tap.
     */
    private boolean isDoubleTap(MotionEvent lastEvent, MotionEvent event) {
        if (lastEvent != null && event != null) {
            long delta = event.getEventTime() - lastEvent.getEventTime();
            return delta <= doubleTapWindow && delta >= 40 /*minimum time difference*/;
        }

        return false;
    }

    /**
     * Handles gestures that no child took or that this layout intercepted, and returns true so the
     * rest of the gesture arrives here. A tap reaches onSingleTap only through the delayed
     * MSG_CLICK.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!interceptEnabled || interceptListener == null) {
            return super.onTouchEvent(ev);
        }

        boolean consume = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                if (lastTouchDown != null) {
                    lastTouchDown.recycle();
                }
                lastTouchDown = MotionEvent.obtain(ev);

                // Compared with the last up seen here, not with the intercept path's copies.
                if (isDoubleTap(lastTouchUp, lastTouchDown)) {
                    // Removing the first tap's click and setting touchConsumed makes the click
                    // queued by this second tap's up end silently in onTapConfirmed.
                    handler.removeMessages(MSG_CLICK);
                    touchConsumed = true;

                    if (!LoochaCookie.isLoggedIn()) {
                        Intent i = new Intent(getContext(), AppDelegate.getInstance().getWebActivity());
                        getContext().startActivity(i);
                    } else if (interceptListener != null && interceptListener.shouldShowDoubleTap(this)) {
                        showDoubleTapView();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // Queued at the down time plus both windows, e.g. 250 + 50 = 300 ms after the
                // down, which leaves room for a second tap to remove it.
                handler.sendEmptyMessageAtTime(
                        MSG_CLICK,
                        ev.getDownTime() + doubleTapWindow + tapWindow
                );

                handler.removeMessages(MSG_LONGPRESS);

                if (lastTouchUp != null) {
                    lastTouchUp.recycle();
                }
                lastTouchUp = MotionEvent.obtain(ev);

                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Only a cancel drops the long press directly; a move does so once it passes the
                // slop.
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeMessages(MSG_LONGPRESS);
                }

                moveX = ev.getX();
                moveY = ev.getY();

                if (Math.abs(moveX - downX) + Math.abs(moveY - downY) > touchSlop) {
                    resetGestureState();
                }
                break;
        }

        return consume;
    }

    /**
     * Flags are checked in order and only the first one set is cleared, so each click message
     * swallows at most one flag. The listener hears a single tap only when none is set.
     */
    private void onTapConfirmed(View view) {
        if (touchConsumed) {
            touchConsumed = false;
        } else if (longPressed) {
            longPressed = false;
        } else if (doubleTapPending) {
            doubleTapPending = false;
        } else if (interceptListener != null) {
            interceptListener.onSingleTap(view);
        }
    }

    /**
     * Created once as an 85 dp square centred in the layout; later calls reuse it and bring it
     * above children added since.
     */
    public void showDoubleTapView() {
        if (doubleTapView == null) {
            doubleTapView = new SimpleDoubleTapView(getContext());
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            params.width = ConvertUtil.convertDpToPixel(85);
            params.height = ConvertUtil.convertDpToPixel(85);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            doubleTapView.setLayoutParams(params);

            addView(doubleTapView);
        }

        doubleTapView.bringToFront();
        doubleTapView.startAnimation();
    }

    /**
     * When false, both touch methods behave as in a plain RelativeLayout.
     */
    public void setInterceptFlag(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    /**
     * Drops the queued long press so it cannot report on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        resetGestureState();
        super.onDetachedFromWindow();
    }

    /**
     * Must run from every constructor, since the touch methods use handler and touchSlop without
     * null checks. The no-argument Handler binds to the constructing thread's Looper.
     */
    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        handler = new GestureHandler(this);
    }

    private GestureHandler handler;

    /**
     * MSG_CONTEXT_CLICK is accepted and ignored by GestureHandler, and any unknown code throws.
     */
    private static final int MSG_CLICK = 1;
    private static final int MSG_LONGPRESS = 2;

    private static final int MSG_CONTEXT_CLICK = 3;
    private static final int MSG_REPLAY_EVENTS = 4;

    /**
     * Runs the delayed gesture steps on the layout's thread; every message first clears
     * pendingClick so the layout stops taking new gestures.
     */
    private static class GestureHandler extends Handler {

        GestureHandler(InterceptableRelativeLayout container) {
            this.layout = container;
        }

        @Override
        public void handleMessage(Message msg) {
            layout.pendingClick = false;

            switch (msg.what) {
                case MSG_CLICK:
                    layout.onTapConfirmed(layout);
                    break;
                case MSG_LONGPRESS:
                    layout.onLongPress();
                    break;
                case MSG_CONTEXT_CLICK:
                    break;
                case MSG_REPLAY_EVENTS:
                    // A double tap in the meantime cancels the replay. The flag makes the
                    // intercept path pass both events on to the children, and its up branch clears
                    // it.
                    if (!layout.doubleTapPending) {
                        layout.replayingEvents = true;

                        layout.dispatchTouchEvent(layout.lastInterceptDown);
                        layout.dispatchTouchEvent(layout.lastInterceptUp);
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }

        InterceptableRelativeLayout layout;
    }


    public interface InterceptListener {
        void onSingleTap(View view);

        void onLongPressView(View view);

        boolean shouldShowDoubleTap(View view);
    }


    private InterceptListener interceptListener;

    /**
     * Created lazily by showDoubleTapView.
     */
    SimpleDoubleTapView doubleTapView;

    private int touchSlop;

    /**
     * Copies owned by this view and recycled when replaced; the intercept pair is what
     * GestureHandler replays.
     */
    private MotionEvent lastInterceptDown;
    private MotionEvent lastInterceptUp;

    private MotionEvent lastTouchDown;
    private MotionEvent lastTouchUp;

    private boolean pendingClick = false;
    /**
     * Set by a double tap seen in onTouchEvent; it swallows the next MSG_CLICK.
     */
    private boolean touchConsumed;
    private boolean doubleTapPending = false;

    private boolean longPressed = false;
    /**
     * True only while GestureHandler dispatches the saved tap.
     */
    private boolean replayingEvents = false;

    private boolean interceptEnabled = true;

    /**
     * Down and latest move positions, shared by both touch paths for the slop test.
     */
    float downX;
    float downY;
    float moveX;
    float moveY;

}
