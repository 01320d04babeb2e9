package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

/**
 * Cursor adapter whose rows may use different layouts: a subclass sets the layout with
 * setLayoutId right before super.newView inflates it. The cursor is handed in whole by the screen
 * that loads it (setCursor), and a long-pressed row's element goes to showContextMenu.
 */
public abstract class BaseCursorAdapter2<T extends CacheElement> extends CursorAdapterBase<T> {

    protected Context context;
    protected AdminActionMenu adminActionDialog;

    public BaseCursorAdapter2(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    /**
     * The layout the next newView inflates.
     */
    public void setLayoutId(int layoutId) {
        setViewResource(layoutId);
    }

    /**
     * Shows the cursor a loader delivered. The old one is not closed: its loader owns it.
     */
    public void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public boolean handleElement(CacheElement element, Integer position) {
        return showContextMenu(element, position);
    }

    /**
     * The menu of a long-pressed row; true when one was shown. None by default.
     */
    public boolean showContextMenu(CacheElement element, Integer position) {
        return false;
    }
}
