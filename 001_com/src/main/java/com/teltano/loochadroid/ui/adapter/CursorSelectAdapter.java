/*
 * Cursor adapter that tracks a set of selected row positions under none, single or multiple choice
 * mode and reports each selection change to a weakly held listener. Lifecycle callbacks are gated
 * by an active flag: content changes reach the lifecycle listener only while the adapter is
 * active, and activation is dispatched once per inactive-to-active transition. setChoiceMode must
 * be called with a non-none mode before selection methods do anything, because that call creates
 * the position set. The cursor is closed on finalization if it is still open, and the owning
 * fragment is held weakly.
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
 * Cursor adapter with optional single or multiple choice selection.
 */
public abstract class CursorSelectAdapter extends CursorAdapterBase implements AbsListView.OnScrollListener {
    /**
     * Empty hook that subclasses may override.
     */
    public void onDataLoaded() {
    }

    protected Context hostContext;

    public CursorSelectAdapter(Context hostContext, int serverCaps) {
        super(hostContext, serverCaps, null);
        this.hostContext = hostContext;
    }

    /**
     * Lifecycle listener.
     */
    public interface LifecycleListener {
        /**
         * Raised when data changes.
         */
        public void onDataChanged();

        /**
         * Raised when the adapter is activated.
         */
        public void onActivated();
    }

    public interface SelectionListener {
        public void onSelectionChanged(boolean isAllSelected, int count);
    }

    public void setLifecycleListener(LifecycleListener listener) {
        changeListener = listener;
    }

    protected LifecycleListener changeListener;

    public Context getHostContext() {
        return hostContext;
    }

    /**
     * When true, isEmpty reports false even with no rows, so the list does not switch to its empty
     * view.
     */
    protected boolean emptyOverride;

    public void setEmptyOverride(boolean emptyOverride) {
        this.emptyOverride = emptyOverride;
    }

    @Override
    public boolean isEmpty() {
        return emptyOverride ? false : super.isEmpty();
    }

    @Override
    protected void onContentChanged() {
        // Changes that arrive while deactivated are dropped, not queued, so the listener is not
        // told about them later on activate.
        if (changeListener != null && active) {
            changeListener.onDataChanged();
        }
    }

    protected void dispatchActivated() {
        if (changeListener != null) {
            changeListener.onActivated();
        }
    }

    /**
     * Returns false after acting in multiple mode and true when nothing was changed, as happens in
     * none or single mode or before a position set exists.
     */
    public boolean selectAll(boolean isSelect) {
        boolean canSelectAll = false;
        if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE && selectedPositions != null) {
            selectedPositions.clear();
            if (isSelect) {
                // Rows refused by isSelectable are skipped, so with 10 rows and 2 unselectable the
                // set holds 8 and isAllSelected stays false.
                for (int i = 0; i < getCount(); i++) {
                    if (isSelectable(i)) {
                        selectedPositions.add(i);
                    }
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        } else {
            canSelectAll = true;
        }
        return canSelectAll;
    }

    protected boolean isSelectable(int position) {
        return true;
    }

    protected boolean choiceEnabled;

    /**
     * Set selection mode.
     */
    public void setChoiceMode(int mode) {
        // The position set is created only once and then kept, so earlier selections survive
        // switching to none and back; choiceEnabled is true only on the call that creates it.
        choiceMode = mode;
        if (choiceMode != AbsListView.CHOICE_MODE_NONE && selectedPositions == null) {
            selectedPositions = new HashSet<Integer>();
            choiceEnabled = true;
        } else {
            choiceEnabled = false;
        }
    }

    /**
     * @return Current selection mode.
     */
    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Toggle selection.
     */
    public void toggleSelection(int position) {
        setSelected(position, !isSelected(position));
    }

    /**
     * Set selection.
     */
    public void setSelected(int position, boolean selected) {
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }

        // Reaching here implies the set exists, because any non-none mode was set through
        // setChoiceMode, which creates it on first use.
        if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            if (selected) {
                selectedPositions.add(position);
            } else {
                // The int is boxed, so this removes the matching Integer element rather than an
                // index.
                selectedPositions.remove(position);
            }
        } else {
            // Single mode keeps at most one entry: with {3}, selecting 5 clears and gives {5};
            // deselecting 5 while 3 is selected leaves {3} unchanged.
            if (selected || isSelected(position)) {
                selectedPositions.clear();
            }

            if (selected) {
                selectedPositions.add(position);
            }
        }

        notifySelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * @return Whether position is selected.
     */
    public boolean isSelected(int position) {
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            return false;
        }
        if (selectedPositions == null) {
            return false;
        }
        return selectedPositions.contains(position);
    }

    /**
     * @return List of selected positions.
     */
    public List<Integer> getSelectedPositions() {
        // Returns a new list in the set's unspecified order, so callers can modify it without
        // touching the selection.
        List<Integer> out = new ArrayList<Integer>();
        if ((choiceMode != AbsListView.CHOICE_MODE_NONE) && (selectedPositions != null)) {
            out.addAll(selectedPositions);
        }
        return out;
    }

    /**
     * @return Count of selected positions.
     */
    public int getSelectedCount() {
        // Throws NullPointerException if no non-none mode has been set yet, since the set is still
        // null.
        return selectedPositions.size();
    }

    /**
     * @return Whether all are selected.
     */
    public boolean isAllSelected() {
        // Compares against the current row count, so stored positions from an earlier cursor can
        // make this true or false independently of the rows now shown.
        return choiceMode == AbsListView.CHOICE_MODE_MULTIPLE && selectedPositions != null && getSelectedCount() == getCount();
    }

    // pieces of choice mode implementation:

    private void notifySelectionChanged() {
        // The listener is weakly held, so a collected listener silently stops receiving updates.
        if (selectionListener != null && selectionListener.get() != null) {
            selectionListener.get().onSelectionChanged(isAllSelected(), getSelectedCount());
        }
    }

    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private Set<Integer> selectedPositions;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = new WeakReference<SelectionListener>(selectionListener);
    }

    private WeakReference<SelectionListener> selectionListener;

    @Override
    protected void finalize() throws Throwable {
        // Closes a still-open cursor when the adapter is garbage-collected.
        if (getCursor() != null && !getCursor().isClosed()) {
            getCursor().close();
        }
        super.finalize();
    }

    /**
     * Whether this adapter is active.
     */
    private boolean active = false;

    /**
     * Set active.
     */
    public void activate() {
        // Repeated activate calls dispatch onActivated only on the first one after a deactivate.
        if (!active) {
            active = true;
            dispatchActivated();
        }
    }

    /**
     * Deactivate.
     */
    public void deactivate() {
        active = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive; getFragment returns
     * null once it is collected.
     */
    private WeakReference<Fragment> fragment;


    public void setFragment(Fragment fragment) {
        this.fragment = new WeakReference<Fragment>(fragment);
    }

    public Fragment getFragment() {
        return fragment != null ? fragment.get() : null;
    }

}
