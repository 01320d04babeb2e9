/*
 * A photo tile in the comment composer: an image with a delete button in its top right corner that
 * can also be swiped vertically to delete. The scroll container passes each event to
 * interceptScroll. Once a mostly vertical move passes the touch slop, scrolling turns true,
 * onInterceptTouchEvent takes events from the children, and onTouchEvent drags the content up or
 * down within maxOffset. On release past 60% of maxOffset the tile animates to the full offset and
 * reports its view id to the delete listener; otherwise it springs back. A Scroller drives these
 * animations through computeScroll.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class CommentViewPhoto extends RelativeLayout implements View.OnClickListener, CommentViewPhotoHorizontalScrollView.HorizontalScrollItem {
    LoadableImageView imageView;
    private OnPhotoDeleteListener deleteListener;
    /**
     * Starts as 120 dp and is converted to pixels in initViews, so after construction it holds
     * pixels.
     */
    private int maxOffset = 120;
    /**
     * The fraction of maxOffset a release must pass to count as a delete swipe.
     */
    private static float scrollRatio = 0.6f;
    private Scroller scroller;
    /**
     * downX and downY are the drag anchor and move with each applied step; lastY is only set on
     * ACTION_DOWN in interceptScroll.
     */
    private int downX, downY, lastY;
    /**
     * Set by interceptScroll when it claims the gesture, cleared on up or cancel;
     * onInterceptTouchEvent reads it.
     */
    private boolean scrolling;
    private int touchSlop = 0;

    public CommentViewPhoto(Context context) {
        super(context);
        initViews();
    }

    public CommentViewPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentViewPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        imageView = new LoadableImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = CommonTextUtils.dpToPx(getContext(), 10);
        // A 10 dp margin on every side leaves room for the delete button to sit over the image
        // corner.
        layoutParams.setMargins(padding, padding, padding, padding);
        addView(imageView, layoutParams);
        ImageView deleteView = new ImageView(getContext());
        int buttonSize = CommonTextUtils.dpToPx(getContext(), 25);
        deleteView.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteView.setImageResource(R.drawable.ic_comment_view_new_photo_delete);
        deleteView.setOnClickListener(this);
        LayoutParams deleteParams = new LayoutParams(buttonSize, buttonSize);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(deleteView, deleteParams);
        // Converts the 120 dp start value to pixels for this display.
        maxOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxOffset
                , getResources().getDisplayMetrics()));
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void reset() {
        // A zero-duration scroll moves straight back to 0; computeScroll applies it on the next
        // draw.
        startScroll(0, 0, 0);
        scrolling = false;
        dragging = false;
    }

    /**
     * Unlike reset, this animates back and leaves dragging as it is.
     */
    public void smoothReset() {
        smoothScrollTo(0, 0);
        scrolling = false;
    }

    /**
     * Once true, interceptScroll returns true for later moves without checking the slop again.
     */
    private boolean dragging = false;

    @Override
    public boolean interceptScroll(MotionEvent ev) {
        boolean result = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The method returns the scrolling flag, so the caller sees true from the claiming move
        // until up or cancel.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scrolling = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging)
                    return true;
                // A running spring-back is stopped so it does not fight the finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                // A movement qualifies once it passes the slop and is mostly vertical.
                if (dy != 0 && touchSlop < dy && dy > dx * 2) {
                    scrolling = true;
                    dragging = true;
                    // The anchor is reset to the claiming point, so the first drag step in
                    // onTouchEvent starts from here, not from the down point.
                    downX = x;
                    downY = y;
                }

                break;
        }
        result = scrolling;
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This view takes events from its children only after interceptScroll has claimed the
        // gesture.
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int oldX = 0;
        // Moves are relative: each step adds the finger travel since the last anchor to the
        // current scroll.
        int oldY = getScrollY();
        int moveY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                smoothReset();
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                // E.g. with maxOffset 300 px the threshold is 180 px: a release at 200 snaps to
                // 300 and deletes, while a release at 150 returns to 0.
                if (oldY > maxOffset * scrollRatio) {
                    moveY = maxOffset;
                } else if (oldY < -maxOffset * scrollRatio) {
                    moveY = -maxOffset;
                } else {
                    moveY = 0;
                }
                smoothScrollTo(0, moveY);
                if (moveY != 0) {
                    notifyDelete();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers scrollY, so the content follows the finger; e.g.
                // oldY 0, downY 100, y 140 gives -40.
                moveY = oldY - y + downY;
                // A step is applied only when the finger is more than the slop from lastY; lastY
                // is not updated here, so this distance is measured from the down point.
                if (touchSlop < Math.abs(y - lastY)) {
                    if (moveY > maxOffset) {
                        moveY = maxOffset;
                    } else if (moveY < -maxOffset) {
                        moveY = -maxOffset;
                    }
                    scrollTo(oldX, moveY);
                    downX = x;
                    downY = y;
                    dragging = true;
                }
                break;
        }
        // Every event is consumed, so the parent does not get it back.
        return true;
    }

    private void smoothScrollTo(int x, int y) {
        // The duration is 3 ms per pixel of distance; e.g. 120 px takes 360 ms.
        int distance = y - getScrollY();
        startScroll(x, y, Math.abs(distance) * 3);
    }

    private void startScroll(int x, int y, int duration) {
        int oldY = getScrollY();
        // Only the vertical axis is animated; the x argument is ignored.
        scroller.startScroll(0, oldY, 0, y - oldY, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends, which stops the redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate(); // Keep on drawing until the animation has
            // finished.
        }
    }

    public void loadImage(String url) {
        imageView.load(url);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    @Override
    public void onClick(View v) {
        notifyDelete();
    }


    private void notifyDelete() {
        if (deleteListener != null) {
            // Sends the view id, which CommentView sets to the photo's index.
            deleteListener.onPhotoDelete(getId());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height decides the width: a 140 dp tall tile becomes 98 dp wide, whatever width the
        // parent offered.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Children are then measured against that width as an exact size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round((float)getMeasuredHeight() * 0.7f), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setOnPhotoDeleteCallBacks(OnPhotoDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnPhotoDeleteListener {
        public void onPhotoDelete(int id);
    }
}
