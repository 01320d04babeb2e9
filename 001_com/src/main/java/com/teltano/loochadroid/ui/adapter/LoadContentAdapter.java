package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;

/**
 * Selectable cursor adapter of the content controls. It tells its observer when its content
 * changed or became invalid, tells its listener about the selection, and does not count as empty
 * while a load runs.
 */
public abstract class LoadContentAdapter extends CursorSelectAdapter {

    /** Gets the selection changes of the adapter. */
    public interface AdapterListener {
        void onSelectChanged(boolean isSelectAll, int count);

        void onMultiSelect();
    }

    /** Gets the content changes of the adapter's cursor. */
    public interface ContentObserver2 {
        void onContentChanged();

        void onContentInvalidated();
    }

    protected int type;
    private boolean loading;
    private AdapterListener adapterListener;
    private ContentObserver2 contentObserver;
    private final SelectionListener selectionForwarder = new SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isAllSelected, int count) {
            if (adapterListener != null) {
                adapterListener.onSelectChanged(isAllSelected, count);
            }
        }
    };
    private final DataSetObserver invalidationObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            if (contentObserver != null) {
                contentObserver.onContentInvalidated();
            }
        }
    };

    public LoadContentAdapter(Context context, int layout) {
        super(context, layout);
        registerDataSetObserver(invalidationObserver);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
        setSelectionListener(selectionForwarder);
    }

    public void setContentObserver(ContentObserver2 observer) {
        this.contentObserver = observer;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isEmpty() {
        return !loading && super.isEmpty();
    }

    public void setAllSelected(boolean selected) {
        selectAll(selected);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        if (contentObserver != null) {
            contentObserver.onContentChanged();
        }
    }

    public void onResume() {
        activate();
    }

    public void onPause() {
        deactivate();
    }

    /** Lets go of the cursor and of every listener. */
    public void release() {
        unregisterDataSetObserver(invalidationObserver);
        contentObserver = null;
        adapterListener = null;
        changeCursor(null);
    }
}
