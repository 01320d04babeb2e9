/*
 * Provides a base for RecyclerView adapters: it copies cursor rows into a list of CacheElement
 * items and can wrap them with a header view at position 0 and a footer view at the last position.
 * Header and footer use view types -1000 and -2000. Subclasses supply data view types through
 * getDefaultViewType and build and bind data holders through the abstract methods, which receive
 * positions with the header offset removed. Grid and staggered-grid layouts give the header and
 * footer the full width. Long clicks read an element tag and a position tag from the clicked view
 * and pass them to onItemLongClick.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must override createElement to turn a cursor row into T; the default returns null.
 */
public abstract class BaseCursorRecyclerViewAdapter<T extends CacheElement> extends GenericRecyclerAdapter implements View.OnLongClickListener {
    private View headerView;
    private View footerView;
    protected Context context;
    protected Cursor cursor;
    protected List<T> items;
    /**
     * Index most recently passed to getItem.
     */
    protected int lastPosition;
    protected AdminActionMenu longClickDialog;

    public BaseCursorRecyclerViewAdapter(Context context) {
        super();
        initItems(context);
    }

    /**
     * Stores the view as the footer shown at the last position; no item notification is sent here.
     */
    public void onSingleTap(View view) {
        footerView = view;
    }


    private void initItems(Context context) {
        this.items = new ArrayList<T>();
        this.context = context;
    }


    /**
     * The first call inserts the header at position 0, and later calls replace it in place with a
     * change notification.
     */
    public void onLongPressView(View view) {
        if (headerView == null) {
            headerView = view;
            notifyItemInserted(0);
        } else {
            headerView = view;
            notifyItemChanged(0);
        }
    }


    /**
     * Does nothing when no header is set.
     */
    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    @Deprecated
    public int getItemViewType(int position) {
        // Without header or footer, adapter positions and data positions are the same.
        if (headerView == null && footerView == null) {
            return getDefaultViewType(position);
        }
        if (position == 0 && headerView != null) {
            return -1000;
        }
        // Example: three items plus header and footer give five positions: 0 is the header, 4 is
        // the footer, and 1 to 3 map to data 0 to 2.
        if (position == getItemCount() - 1 && footerView != null) {
            return -2000;
        }
        return headerView != null ? getDefaultViewType(position - 1) : getDefaultViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap views that were set directly, so they need no binding.
        if (isHeaderPosition(holder) || isFooterPosition(holder)) return;
        // Exceptions from the subclass bind are printed and swallowed, and the row keeps whatever
        // it showed before.
        try {
            onBindDataViewHolder(holder, getDataPosition(holder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder wraps the stored header view itself, not a copy.
        if (headerView != null && viewType == -1000) {
            return new HeaderFooterViewHolder(headerView);
        }
        if (footerView != null && viewType == -2000) {
            return new HeaderFooterViewHolder(footerView);
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // In a grid, header and footer take every column, and each data item takes one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == -1000 || getItemViewType(position) == -2000
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Staggered grids use a flag on the item's layout params instead of a span lookup, set as
        // each header or footer view is attached.
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            boolean fullSpan = false;
            if (holder.getLayoutPosition() == 0 && getHeaderView() != null) {
                fullSpan = true;
            } else if (holder.getLayoutPosition() == getItemCount() - 1 && footerView != null) {
                fullSpan = true;
            }
            if (fullSpan) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                layoutParams.setFullSpan(true);
            }
        }
    }


    private boolean isHeaderPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null && position == 0;
    }

    private boolean isFooterPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot each for a header and a footer around the data items.
        int count = getDataCount();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    public int getDataCount() {
        return items.size();
    }

    public int getDefaultViewType(int position) {
        return 1;
    }


    /**
     * Records the index in lastPosition before reading. An index outside the list makes
     * ArrayList.get throw.
     */
    public T getItem(Integer position) {
        lastPosition = position;
        return items.get(position);
    }

    /**
     * Passing the current cursor again does nothing; otherwise the old cursor is closed before the
     * list is refilled.
     */
    public void swapCursor(Cursor cursor) {
        if (this.cursor != cursor) {
            if (this.cursor != null) this.cursor.close();
            fillItems(cursor);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the first row. An item equal to one already in the list is skipped,
     * so duplicate rows are kept once. The new cursor is stored here, even when it is null or
     * empty.
     */
    public synchronized void fillItems(Cursor cursor) {
        if (items != null) {
            items.clear();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                T item = createElement(cursor);
                if (!items.contains(item)) {
                    items.add(item);
                }
            } while (cursor.moveToNext());
        }
        this.cursor = cursor;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public List<T> getItems() {
        return items;
    }
    /**
     * Takes one off the layout position when a header occupies position 0.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    public T createElement(Cursor cursor) {
        return null;
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickDialog == null) {
            longClickDialog = new AdminActionMenu();
        }
        // The clicked view must carry both the cache_element tag and the position tag; the menu
        // object is created lazily here for subclasses to use.
        return onItemLongClick((T) view.getTag(R.id.cache_element), (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.position));
    }

    /**
     * Returns false by default, so a long click is not consumed unless a subclass handles it.
     */
    public boolean onItemLongClick(T cacheElement, Integer position) {
        return false;
    }

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
