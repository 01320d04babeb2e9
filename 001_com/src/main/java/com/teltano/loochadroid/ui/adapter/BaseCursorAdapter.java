package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheElement;

/**
 * Base of the content adapters that may start with a cursor of their own; T is the element type
 * of their rows.
 */
public abstract class BaseCursorAdapter<T extends CacheElement> extends LoadContentAdapter {

    public BaseCursorAdapter(Context context, int layout) {
        super(context, layout);
    }

    public BaseCursorAdapter(Context context, int layout, Cursor cursor) {
        super(context, layout);
        if (cursor != null) {
            changeCursor(cursor);
        }
    }

    /**
     * A long press on a row view: by default the menu of the element the view carries.
     */
    public boolean onItemLongClick(View v) {
        return onLongClick(v);
    }
}
