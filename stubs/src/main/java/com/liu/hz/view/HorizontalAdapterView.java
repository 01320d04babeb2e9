// Stand-in for the horizontal list library com.liu.hz.view (unpublished, not served by any registry):
// the adapter-backed base of the horizontal lists, with the item-click listeners in the two forms callers use.
package com.liu.hz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class HorizontalAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id);
    }

    /** The same listener under the short name some callers use. */
    public interface c_2 {
        void a(HorizontalAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;
    private c_2 shortItemClickListener;

    public HorizontalAdapterView(Context context) {
        super(context);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract void setSelection(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemClickListener(c_2 listener) {
        shortItemClickListener = listener;
    }

    public int getCount() {
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Tells the listeners of a click on the item at position; false when none listens. */
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position, id);
            handled = true;
        }
        if (shortItemClickListener != null) {
            shortItemClickListener.a(this, view, position, id);
            handled = true;
        }
        return handled;
    }
}
