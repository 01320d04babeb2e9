package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.teltano.loochadroid.R;

/**
 * A layout that wraps a scrollable view (the refreshable view) between a header and a footer
 * loading layout. Pulling the content past its start or end edge scrolls this layout and reveals
 * the loading layout; releasing it far enough starts a refresh, reported to the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The pull moves the layout by the finger's distance divided by this. */
    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    private int touchSlop;
    private float lastMotionX, lastMotionY;
    private float initialMotionX, initialMotionY;
    private boolean beingDragged = false;
    private State state = State.RESET;
    private Mode mode = Mode.getDefault();
    private Mode currentMode;
    private PullType pullType = PullType.NORMAL;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;

    private boolean showViewWhileRefreshing = true;
    private boolean scrollingWhileRefreshingEnabled = false;
    private boolean filterTouchEvents = true;
    private boolean overScrollEnabled = true;
    private boolean layoutVisibilityChangesEnabled = true;
    private int headHeight = 0;

    private AnimationStyle loadingAnimationStyle = AnimationStyle.getDefault();
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    private OnPullBackToOriginListener onPullBackToOriginListener;
    private View.OnTouchListener baseTouchListener;
    /** Hears the pull distance, the refresh start and end, and the content's scroll. */
    protected PullYListener pullYListener;

    private SmoothScrollRunnable currentSmoothScroll;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        this.mode = mode;
        loadingAnimationStyle = animStyle;
        init(context, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared in XML go into the refreshable view when it is a ViewGroup.
        final T view = getRefreshableView();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected final FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return overScrollEnabled && mode.permitsPullToRefresh();
    }

    public final boolean getShowViewWhileRefreshing() {
        return showViewWhileRefreshing;
    }

    public final boolean isScrollingWhileRefreshingEnabled() {
        return scrollingWhileRefreshingEnabled;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** The older, negated form of setScrollingWhileRefreshingEnabled. */
    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        setScrollingWhileRefreshingEnabled(!disableScrollingWhileRefreshing);
    }

    /** NOHEAD keeps the content and the header in place: only the pull listeners see the pull. */
    public void setPullType(PullType pullType) {
        this.pullType = pullType;
        updateUIForMode();
    }

    /** The height of the header (and footer), which is also the distance that arms a refresh. */
    public void setPullToRefreshHeadHeight(int height) {
        headHeight = height;
        refreshLoadingViewsSize();
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public void setPullYListener(PullYListener listener) {
        pullYListener = listener;
    }

    public void setOnPullBackToOriginListener(OnPullBackToOriginListener listener) {
        onPullBackToOriginListener = listener;
    }

    /** Sees every touch event that reaches this layout before it and its children do. */
    public void setOnPullToRefreshBaseOnTouchListener(View.OnTouchListener listener) {
        baseTouchListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return createLoadingLayoutProxy(includeStart, includeEnd);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        getLoadingLayoutProxy(true, true).setLastUpdatedLabel(label);
    }

    public void setPullLabel(CharSequence pullLabel, Mode mode) {
        getLoadingLayoutProxy(mode.showHeaderLoadingLayout(), mode.showFooterLoadingLayout()).setPullLabel(pullLabel);
    }

    /** The text the header shows while the next refresh runs, such as a "new messages" notice. */
    public void setHeadText(CharSequence text) {
        headerLayout.setRefreshingLabel(text);
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh from the start; with doScroll false the header is not scrolled into view. */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            if (mode == Mode.BOTH) {
                currentMode = Mode.PULL_FROM_START;
            }
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    /** Starts loading more from the end, as a completed pull from the end would. */
    public final void startLoadMore() {
        if (!isRefreshing() && mode.permitsPullFromEnd()) {
            currentMode = Mode.PULL_FROM_END;
            setState(State.REFRESHING, true);
        }
    }

    /** True while the content is scrolled to its end, where a pull from the end may start. */
    public final boolean isScrolledToEnd() {
        return isReadyForPullEnd();
    }

    /** Puts the header back at once, without the animation onReset runs. */
    public final void scrollToOrigin() {
        if (currentSmoothScroll != null) {
            currentSmoothScroll.stop();
        }
        setHeaderScroll(0);
    }

    public final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderSize() {
        return headHeight > 0 ? headHeight : headerLayout.getContentSize();
    }

    protected final int getFooterSize() {
        return headHeight > 0 ? headHeight : footerLayout.getContentSize();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    /** Subclasses read their own attributes of the PullToRefresh styleable here. */
    protected void handleStyledAttributes(TypedArray a) {
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout layout = new LoadingLayout(context, mode, getPullToRefreshScrollDirection(), loadingAnimationStyle, attrs);
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }

    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart && mode.showHeaderLoadingLayout()) {
            proxy.addLayout(headerLayout);
        }
        if (includeEnd && mode.showFooterLoadingLayout()) {
            proxy.addLayout(footerLayout);
        }
        return proxy;
    }

    /** Keeps the loading layouts as they are while a subclass scrolls the header itself. */
    protected final void disableLoadingLayoutVisibilityChanges() {
        layoutVisibilityChangesEnabled = false;
    }

    protected void onPullToRefresh() {
        if (currentMode == Mode.PULL_FROM_END) {
            footerLayout.pullToRefresh();
        } else {
            headerLayout.pullToRefresh();
        }
    }

    protected void onReleaseToRefresh() {
        if (currentMode == Mode.PULL_FROM_END) {
            footerLayout.releaseToRefresh();
        } else {
            headerLayout.releaseToRefresh();
        }
    }

    protected void onRefreshing(final boolean doScroll) {
        if (mode.showHeaderLoadingLayout()) {
            headerLayout.refreshing();
        }
        if (mode.showFooterLoadingLayout()) {
            footerLayout.refreshing();
        }
        if (pullYListener != null) {
            pullYListener.onRefreshStart();
        }
        if (!doScroll) {
            callRefreshListener();
        } else if (showViewWhileRefreshing && pullType != PullType.NOHEAD) {
            int target = currentMode == Mode.PULL_FROM_END || currentMode == Mode.MANUAL_REFRESH_ONLY ? getFooterSize() : -getHeaderSize();
            smoothScrollTo(target, new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            });
        } else {
            smoothScrollTo(0);
            callRefreshListener();
        }
    }

    protected void onReset() {
        beingDragged = false;
        layoutVisibilityChangesEnabled = true;
        headerLayout.reset();
        footerLayout.reset();
        if (pullYListener != null) {
            pullYListener.onRefreshReset();
        }
        smoothScrollTo(0, new Runnable() {
            @Override
            public void run() {
                if (onPullBackToOriginListener != null) {
                    onPullBackToOriginListener.onPullBackToOrigin();
                }
            }
        });
    }

    final void setState(State state, final boolean... params) {
        this.state = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length == 0 || params[0]);
                break;
            case OVERSCROLLING:
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, this.state, currentMode);
        }
    }

    /** Scrolls the layout: negative values reveal the header, positive ones the footer. */
    protected final void setHeaderScroll(int value) {
        int maximumPullScroll = getMaximumPullScroll();
        if (maximumPullScroll > 0) {
            value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        }
        if (layoutVisibilityChangesEnabled) {
            headerLayout.setVisibility(value < 0 && pullType != PullType.NOHEAD ? View.VISIBLE : View.INVISIBLE);
            footerLayout.setVisibility(value > 0 && pullType != PullType.NOHEAD ? View.VISIBLE : View.INVISIBLE);
        }
        if (pullType != PullType.NOHEAD) {
            if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
                scrollTo(0, value);
            } else {
                scrollTo(value, 0);
            }
        }
        if (pullYListener != null) {
            if (value <= 0) {
                pullYListener.onPullY(value);
            }
            if (value >= 0) {
                pullYListener.onPullEndY(value);
            }
        }
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, null);
    }

    private void smoothScrollTo(int newScrollValue, Runnable onDone) {
        if (currentSmoothScroll != null) {
            currentSmoothScroll.stop();
        }
        int oldScrollValue = getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
        if (pullType == PullType.NOHEAD || oldScrollValue == newScrollValue) {
            if (oldScrollValue != newScrollValue || newScrollValue == 0) {
                setHeaderScroll(newScrollValue);
            }
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        currentSmoothScroll = new SmoothScrollRunnable(oldScrollValue, newScrollValue, onDone);
        post(currentSmoothScroll);
    }

    private int getMaximumPullScroll() {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            return Math.round(getWidth() / FRICTION);
        }
        return Math.round(getHeight() / FRICTION);
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
        }
        if (a.hasValue(R.styleable.PullToRefresh_ptrAnimationStyle)) {
            loadingAnimationStyle = AnimationStyle.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 0));
        }
        overScrollEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrOverScroll, true);
        scrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
        if (background != null) {
            refreshableView.setBackground(background);
        }
        handleStyledAttributes(a);
        a.recycle();
        updateUIForMode();
    }

    /** Places the loading layouts that the mode shows around the refreshable view. */
    protected void updateUIForMode() {
        if (this == headerLayout.getParent()) {
            removeView(headerLayout);
        }
        if (mode.showHeaderLoadingLayout() && pullType != PullType.NOHEAD) {
            super.addView(headerLayout, 0, loadingLayoutParams());
        }
        if (this == footerLayout.getParent()) {
            removeView(footerLayout);
        }
        if (mode.showFooterLoadingLayout() && pullType != PullType.NOHEAD) {
            super.addView(footerLayout, -1, loadingLayoutParams());
        }
        refreshLoadingViewsSize();
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    private LinearLayout.LayoutParams loadingLayoutParams() {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Hides the loading layouts just outside the visible area with negative padding. */
    private void refreshLoadingViewsSize() {
        int headerSize = headerLayout.getParent() == this ? getHeaderSize() : 0;
        int footerSize = footerLayout.getParent() == this ? getFooterSize() : 0;
        if (headHeight > 0) {
            headerLayout.setSize(headHeight);
            footerLayout.setSize(headHeight);
        }
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            setPadding(getPaddingLeft(), -headerSize, getPaddingRight(), -footerSize);
        } else {
            setPadding(-headerSize, getPaddingTop(), -footerSize, getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        // The refreshable view keeps this layout's size, whatever the padding takes away.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL ? lp.height != h : lp.width != w) {
            if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
                lp.height = h;
            } else {
                lp.width = w;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (baseTouchListener != null) {
            baseTouchListener.onTouch(this, ev);
        }
        if (getContext() instanceof OnDispatchTouchEventListener) {
            ((OnDispatchTouchEventListener) getContext()).onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isReadyForPull() {
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float x = event.getX(), y = event.getY();
                    final float diff, oppositeDiff;
                    if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
                        diff = x - lastMotionX;
                        oppositeDiff = y - lastMotionY;
                    } else {
                        diff = y - lastMotionY;
                        oppositeDiff = x - lastMotionX;
                    }
                    if (Math.abs(diff) > touchSlop && (!filterTouchEvents || Math.abs(diff) > Math.abs(oppositeDiff))) {
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            beingDragged = true;
                            if (mode == Mode.BOTH) {
                                currentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            lastMotionX = x;
                            beingDragged = true;
                            if (mode == Mode.BOTH) {
                                currentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    beingDragged = false;
                }
                break;
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && (onRefreshListener != null || onRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
        }
        return false;
    }

    /** Follows the finger: scrolls the layout and moves the state between pull and release. */
    private void pullEvent() {
        final float initialMotionValue, lastMotionValue;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            initialMotionValue = initialMotionX;
            lastMotionValue = lastMotionX;
        } else {
            initialMotionValue = initialMotionY;
            lastMotionValue = lastMotionY;
        }
        final int newScrollValue;
        final int itemDimension;
        if (currentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = getFooterSize();
        } else {
            newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = getHeaderSize();
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0 && !isRefreshing()) {
            float scale = itemDimension > 0 ? Math.abs(newScrollValue) / (float) itemDimension : 1f;
            if (currentMode == Mode.PULL_FROM_END) {
                footerLayout.onPull(scale);
            } else {
                headerLayout.onPull(scale);
            }
            if (pullYListener != null) {
                pullYListener.onPullPercent(scale);
            }
            if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /** Moves the header scroll from one value to another over a short time. */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final int scrollToY;
        private final int scrollFromY;
        private final Runnable onDone;
        private boolean continueRunning = true;
        private long startTime = -1;

        SmoothScrollRunnable(int fromY, int toY, Runnable onDone) {
            scrollFromY = fromY;
            scrollToY = toY;
            this.onDone = onDone;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            float fraction = Math.min(1f, elapsed / (float) SMOOTH_SCROLL_DURATION_MS);
            int current = scrollFromY - Math.round((scrollFromY - scrollToY) * interpolator.getInterpolation(fraction));
            setHeaderScroll(current);
            if (continueRunning && current != scrollToY) {
                postOnAnimation(this);
            } else if (continueRunning && onDone != null) {
                onDone.run();
            }
        }

        void stop() {
            continueRunning = false;
            removeCallbacks(this);
        }
    }

    public enum Mode {
        DISABLED(0x0),
        PULL_FROM_START(0x1),
        PULL_FROM_END(0x2),
        BOTH(0x3),
        /** Refreshes only when started by code, never by a pull. */
        MANUAL_REFRESH_ONLY(0x4);

        /** Older names of PULL_FROM_START and PULL_FROM_END. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        /** Maps the ptrMode attribute's value; an unknown value gives the default. */
        static Mode mapIntToValue(final int modeInt) {
            for (Mode value : Mode.values()) {
                if (modeInt == value.intValue) {
                    return value;
                }
            }
            return getDefault();
        }

        public boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /** NORMAL shows the loading layouts; NOHEAD hides them and keeps the content in place. */
    public enum PullType {
        NORMAL, NOHEAD
    }

    public enum AnimationStyle {
        /** The indicator turns with the pull. */
        ROTATE,
        /** The indicator flips over when a release would refresh. */
        FLIP;

        static AnimationStyle getDefault() {
            return ROTATE;
        }

        static AnimationStyle mapIntToValue(int modeInt) {
            return modeInt == 0x1 ? FLIP : ROTATE;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Hears the header returning to its place after a refresh or a pull ends. */
    public interface OnPullBackToOriginListener {
        default void onPullBackToOrigin() {
        }
    }

    /** Lets a view lying over the list keep the touches that start on it from the pull. */
    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(PullToRefreshBase refreshView, MotionEvent ev);
    }

    /**
     * Hears how far the layout is pulled: the fraction of the header size, the scroll of a pull
     * from the start (negative) and from the end (positive), the content's first child top, and
     * the start and end of a refresh.
     */
    public interface PullYListener {
        void onPullPercent(float percent);

        void onPullY(int offset);

        default void onPullEndY(int offset) {
        }

        default void onContentScroll(int firstChildTop) {
        }

        default void onRefreshStart() {
        }

        default void onRefreshReset() {
        }
    }
}
