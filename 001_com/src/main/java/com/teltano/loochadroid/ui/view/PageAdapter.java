package com.teltano.loochadroid.ui.view;

import android.view.View;

/**
 * The pages of an oval-scroller pager. Subclasses give the view of each page; the pager registers
 * itself as the adapter's listener when the adapter is set.
 */
public abstract class PageAdapter {
    /** The college pager's name for the adapter's listener. */
    public interface PageChangeListener {
    }

    /** The campus pager's name for the adapter's listener. */
    public interface PageListener {
    }

    protected PageChangeListener pageChangeListener;
    protected PageListener pageListener;

    /** The view of the page at this position. */
    public abstract View getView(int position);

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }
}
