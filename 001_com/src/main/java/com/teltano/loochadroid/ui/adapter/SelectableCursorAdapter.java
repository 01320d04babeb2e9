/*
 * Cursor adapter base that adds row selection, load-state callbacks and a switch to never report
 * itself empty. Selected positions live in a set whose use depends on the mode: 0 ignores
 * selection, 2 allows many rows, and any other value keeps at most one. Each applied change
 * refreshes the list and passes the all-selected flag and count to a weakly held listener. Content
 * changes reach the DataStateListener only between markDataLoaded and resetLoaded.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The selectable adapter.
 */

public abstract class SelectableCursorAdapter extends BaseCursorAdapter implements AbsListView.OnScrollListener {
    public interface SelectionListener {
        void onSelectionChanged(boolean isAllSelected, int selectedCount);
    }

    public interface DataStateListener {
        void onLoadStart();

        void onDataChanged();
    }

    public void onLoaded() {
    }

    public void setContentListener(DataStateListener l) {
        this.contentListener = l;
    }

    protected DataStateListener contentListener;

    protected boolean alwaysNotEmpty;
    protected Context hostContext;

    public Context getHostContext() {
        return hostContext;
    }

    public SelectableCursorAdapter(Context context, int layout) {
        super(context, layout, null);
        this.hostContext = context;
    }

    public void setAlwaysNotEmpty(boolean alwaysNotEmpty) {
        this.alwaysNotEmpty = alwaysNotEmpty;
    }

    @Override
    public boolean isEmpty() {
        // When alwaysNotEmpty is set, zero rows still count as non-empty, so a list's empty view
        // stays hidden.
        return alwaysNotEmpty ? false : super.isEmpty();
    }

    @Override
    protected void onContentChanged() {
        // Changes that arrive before markDataLoaded are dropped, not queued.
        if (contentListener != null && dataLoaded) {
            contentListener.onDataChanged();
        }
    }

    protected void notifyDataLoaded() {
        if (contentListener != null)
            contentListener.onLoadStart();
    }

    // selection mode: 0 = none, 2 = multiple, any other value = single
    private Set<Integer> selectedPositions;
    private int selectionMode = 0;
    protected boolean multiSelect;

    /**
     * Only multiple mode with an existing set applies the change and returns false; other modes
     * return true and leave the selection as it is. With 4 rows where row 2 is not selectable,
     * select true gives {0, 1, 3}.
     */
    public boolean selectAll(boolean select) {
        boolean result = false;
        if (selectionMode == 2 && selectedPositions != null) {
            selectedPositions.clear();
            if (select) {
                for (int i = 0; i < getCount(); i++) {
                    if (isSelectable(i)) {
                        selectedPositions.add(i);
                    }
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        } else
            result = true;
        return result;
    }

    protected boolean isSelectable(int position) {
        return true;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        // The set is created once, on the first switch to a non-zero mode, and kept afterwards.
        // multiSelect is true only on that call.
        if (this.selectionMode != 0 && selectedPositions == null) {
            selectedPositions = new HashSet<>();
            multiSelect = true;
        } else
            multiSelect = false;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void toggleSelection(int position) {
        boolean select = !isSelected(position);
        setSelected(position, select);
    }

    public void setSelected(int position, boolean selected) {
        if (selectionMode != 0) {
            if (selectionMode == 2) {
                if (selected)
                    selectedPositions.add(position);
                else
                    selectedPositions.remove(position);
            } else {
                // With {3} selected, selecting 5 gives {5} and unselecting 3 gives {}. Unselecting
                // 5 leaves {3}, but listeners are still notified.
                if (selected || isSelected(position))
                    selectedPositions.clear();
                if (selected)
                    selectedPositions.add(position);
            }

            notifySelectionChanged();
            notifyDataSetChanged();
        }
    }

    public boolean isSelected(int position) {
        boolean selected = false;
        if (selectionMode != 0 && selectedPositions != null)
            selected = selectedPositions.contains(position);
        return selected;
    }

    public List<Integer> getSelectedPositions() {
        // A new list in no set order, so callers can change it without touching the adapter's set.
        List<Integer> set = new ArrayList<>();
        if (selectionMode != 0 && selectedPositions != null) {
            set.addAll(selectedPositions);
        }
        return set;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public boolean isAllSelected() {
        boolean result = false;
        if (selectionMode == 2 && selectedPositions != null) {
            // In the 4-row example above, selectAll(true) selects 3 rows, so this stays false.
            result = getSelectedCount() == getCount();
        }
        return result;
    }

    private void notifySelectionChanged() {
        // Held weakly, so notifications stop once the caller's own reference is gone.
        if (selectionListener != null && selectionListener.get() != null)
            selectionListener.get().onSelectionChanged(isAllSelected(), getSelectedCount());
    }

    private WeakReference<SelectionListener> selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = new WeakReference<>(selectionListener);
    }

    @Override
    protected void finalize() throws Throwable {
        if (getCursor() != null && !getCursor().isClosed()) {
            getCursor().close();
        }
        super.finalize();
    }

    private boolean dataLoaded;

    public void markDataLoaded() {
        // Fires onLoadStart once per cycle until resetLoaded clears the flag.
        if (!dataLoaded) {
            dataLoaded = true;
            notifyDataLoaded();
        }
    }

    public void resetLoaded() {
        dataLoaded = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private WeakReference<Fragment> fragmentRef;

    public void setFragment(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }
}
