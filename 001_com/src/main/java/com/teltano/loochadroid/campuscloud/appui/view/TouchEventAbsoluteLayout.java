/*
 * Lets a designated touch view be dragged vertically to move a separate move view, while a quick
 * tap on the touch view is reported as an item click. setTouchView registers this layout as the
 * touch view's listener, and onInterceptTouchEvent stops ancestors from taking gestures that start
 * on the touch view. onTouch records the down position and time, switches to dragging past the
 * paging touch slop, and shifts the move view by the vertical delta through setMenuPos, clamped to
 * a range. setOnMoveView must be called before any drag, because setMenuPos reads the move view's
 * layout params.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ItemClickCallback;
import com.teltano.loochadroid.utils.StringUtil;

public class TouchEventAbsoluteLayout extends AbsoluteLayout implements View.OnTouchListener {

    private static final String TAG = TouchEventAbsoluteLayout.class.getSimpleName();

    public TouchEventAbsoluteLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public TouchEventAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    /**
     * touchSlop is a pixel distance, scaled for the display, that the finger must travel before a
     * gesture counts as a drag.
     */
    public void initTouchSlop(){
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    public void setTouchView(View touchView){
        this.touchView = touchView;
        touchView.setOnTouchListener(this);
    }

    public void setOnMoveView(View moveView){
        this.moveView = moveView;
    }

    public void setCallback(ItemClickCallback callback){
        this.callback = callback;
    }

    /**
     * With canTouchOnEdge true, the point is tested against touchView's frame in this layout's
     * coordinates, which fits intercepted events. With false, it is tested against touchView's own
     * width and height, which fits events given to its listener. Without a touch view, the result
     * is false.
     */
    private boolean isTouchInside(MotionEvent ev, boolean canTouchOnEdge){
        if (touchView != null){
            float x = ev.getX(), y = ev.getY();
            if (canTouchOnEdge){
                return x >= touchView.getLeft() && x <= touchView.getRight() &&
                        y >= touchView.getTop() && y <= touchView.getBottom();
            } else {
                return x >= 0 && x <= touchView.getWidth() && y >= 0 && y <= touchView.getHeight();
            }

        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchView != null){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The flag is cleared on every down, so a gesture that starts outside the
                    // touch view never keeps ancestors from intercepting.
                    touchInside = false;
                    if (isTouchInside(ev, true)){
                        // This stops parent scroll containers from taking the vertical moves that
                        // drive the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        touchInside = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchInside){
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }

        }

        // Returning super's result, not true, lets children such as touchView still receive the
        // events.
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    private void setMenuPos(int sharedYOffset){
        int maxTop;
        // MX4 devices keep a larger margin at the bottom: 207dp instead of 160dp. Example: a
        // 1920px screen at density 3 gives 160dp = 480px, so maxTop = 1440.
        if (TextUtils.equals(Build.MODEL, "MX4")){
            maxTop = LoochaApplication.getScreenHeight() - StringUtil.dpToPx(getContext(), 207);
        } else {
            maxTop = LoochaApplication.getScreenHeight() - StringUtil.dpToPx(getContext(), 160);
        }
        AbsoluteLayout.LayoutParams layoutParamsShared = (AbsoluteLayout.LayoutParams)moveView.getLayoutParams();
        float sharedY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? moveView.getY() : layoutParamsShared.y;
        // Example with maxTop 1440: a current y of 1400 plus an offset of 100 gives 1500, which is
        // clamped to 1440.
        sharedY += sharedYOffset;
        if (sharedY < 0){
            sharedY = 0;
        } else if (sharedY > maxTop){
            sharedY = maxTop;
        }
        // From Honeycomb on, the view is moved through its Y property; earlier versions change the
        // layout param y and request a new layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            moveView.setY(sharedY);
        } else {
            layoutParamsShared.y = (int)sharedY;
            moveView.requestLayout();
        }
    }

    private View touchView;
    private int touchSlop;
    private float touchDownY;
    private View moveView;
    private boolean dragging = false;
    private long touchDownTime = 0;
    private ItemClickCallback callback;
    private boolean touchInside = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // touchDownY and touchDownTime are only reset when the down lands inside the touch
                // view's own bounds.
                if (isTouchInside(event, false)){
                    touchDownY = event.getY();
                    dragging = false;
                    touchDownTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, only a downward travel past the slop starts a drag, while
                // ACTION_MOVE accepts either direction.
                if (!dragging && event.getY() - touchDownY > touchSlop){
                    dragging = true;
                }
                if (dragging){
                    // The offset is the distance from touchDownY in touchView's coordinates.
                    setMenuPos((int) (event.getY() - touchDownY));
                }
                // A tap needs all of these: no drag, a real ACTION_UP rather than a cancel, less
                // than 500 ms since the down, and a callback that is set.
                if (!dragging && event.getAction() == MotionEvent.ACTION_UP
                        && System.currentTimeMillis() - touchDownTime < 500 && callback != null){
                    callback.onItemClick(v);
                }
                // Resetting here means the next gesture starts as a possible tap.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 24px: moving from y 100 to y 130 gives 30 > 24, so
                // dragging begins.
                if (!dragging && Math.abs(event.getY() - touchDownY) > touchSlop){
                    dragging = true;
                }
                if (dragging){
                    setMenuPos((int) (event.getY() - touchDownY));
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the touch view receiving the move and up events of the same
        // gesture.
        return true;
    }

}
