package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

/**
 * Turns a fling that runs past the content's edge into a short pull of the layout, which then
 * springs back.
 */
public final class OverscrollHelper {

    static final int BOUNCE_BACK_DELAY_MS = 100;

    private OverscrollHelper() {
    }

    /**
     * Called from the refreshable view's overScrollBy. Touch-driven over-scrolls are left to the
     * pull itself; nothing happens while refreshing or with over-scroll turned off.
     */
    public static void overScrollBy(final PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        if (isTouchEvent || view.isRefreshing() || !view.isPullToRefreshOverScrollEnabled()) {
            return;
        }
        final boolean vertical = view.getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        final int delta = vertical ? deltaY : deltaX;
        final int newScroll = (vertical ? scrollY : scrollX) + delta;
        final Mode mode = view.getMode();
        int pull = 0;
        if (newScroll < 0 && mode.permitsPullFromStart()) {
            pull = newScroll;
        } else if (delta > 0 && mode.permitsPullFromEnd() && view.isScrolledToEnd()) {
            pull = delta;
        }
        if (pull == 0) {
            return;
        }
        if (view.getState() != State.OVERSCROLLING) {
            view.setState(State.OVERSCROLLING);
        }
        view.setHeaderScroll(Math.round(pull / PullToRefreshBase.FRICTION));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getState() == State.OVERSCROLLING) {
                    view.setState(State.RESET);
                }
            }
        }, BOUNCE_BACK_DELAY_MS);
    }
}
