package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.college.R;

/**
 * Base of the list adapters that inflate one row layout per cursor row. The row of each position is
 * turned into its cache element once (toElement) and kept until the cursor changes. A long click on
 * a row view that carries its element (tag cache_element) and position (tag position) asks the
 * subclass for a menu.
 */
public abstract class CursorAdapterBase<T extends CacheElement> extends ResourceCursorAdapter implements View.OnLongClickListener {

    private final SparseArray<CacheElement> elements = new SparseArray<CacheElement>();

    public CursorAdapterBase(Context context, int layout) {
        this(context, layout, null);
    }

    public CursorAdapterBase(Context context, int layout, Cursor cursor) {
        super(context, layout, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Starts a screen for a result when the adapter runs in an activity, else just starts it.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds the element of the cursor's current row; null when the adapter keeps none.
     */
    public CacheElement toElement(Cursor cursor) {
        return null;
    }

    /**
     * The element of the row at position, built once per cursor; null when there is none.
     */
    public CacheElement getCacheElement(int position) {
        CacheElement element = elements.get(position);
        if (element == null) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
                element = toElement(cursor);
                if (element != null) {
                    elements.put(position, element);
                }
            }
        }
        return element;
    }

    /**
     * The element of the row at position, as the adapters ask with a boxed position; the list's own
     * getItem(int) stays the cursor.
     */
    public Object getItem(Integer position) {
        return getCacheElement(position);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        elements.clear();
        return super.swapCursor(newCursor);
    }

    @Override
    protected void onContentChanged() {
        elements.clear();
        super.onContentChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        elements.clear();
        super.notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onLongClick(View v) {
        Object position = v.getTag(com.teltano.loochadroid.vr.R.id.position);
        return onItemLongClick((T) v.getTag(R.id.cache_element), position instanceof Integer ? (Integer) position : null);
    }

    /**
     * A long click on the row of element; by default it shows the element's menu.
     */
    public boolean onItemLongClick(T element, Integer position) {
        return showMenu(element, position);
    }

    /**
     * Shows the action menu of element; true when one was shown. By default handleElement decides.
     */
    public boolean showMenu(T element, Integer position) {
        return handleElement(element, position);
    }

    /**
     * The menu of a long-pressed element, for adapters that handle any element type; true when one
     * was shown.
     */
    public boolean handleElement(CacheElement element, Integer position) {
        return false;
    }
}
