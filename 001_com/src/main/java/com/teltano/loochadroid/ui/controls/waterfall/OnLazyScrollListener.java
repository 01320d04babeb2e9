package com.teltano.loochadroid.ui.controls.waterfall;

/**
 * LazyScrollListener under the short names the waterfall pages implement.
 */
public abstract class OnLazyScrollListener implements LazyScrollListener {

    public abstract void onTop();

    public abstract void onScroll();

    public abstract void onBottom();

    public abstract void onScrollChanged(int x, int y, int oldx, int oldy);

    @Override
    public void onReachBottom() {
        onBottom();
    }

    @Override
    public void onScrollTop() {
        onTop();
    }

    @Override
    public void onScrolling() {
        onScroll();
    }

    @Override
    public void notifyScrollChanged(int x, int y, int oldx, int oldy) {
        onScrollChanged(x, y, oldx, oldy);
    }
}
