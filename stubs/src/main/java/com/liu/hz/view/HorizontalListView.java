// Stand-in for the horizontal list library com.liu.hz.view (unpublished, not served by any registry):
// the horizontal list with header and footer views around the adapter's items, as a ListView has them.
package com.liu.hz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends AbsHorizontalListView {

    private static class FixedView {
        final View view;
        final Object data;
        final boolean selectable;

        FixedView(View view, Object data, boolean selectable) {
            this.view = view;
            this.data = data;
            this.selectable = selectable;
        }
    }

    private final List<FixedView> headers = new ArrayList<FixedView>();
    private final List<FixedView> footers = new ArrayList<FixedView>();
    private boolean headerDividers = true;
    private boolean footerDividers = true;

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        headers.add(new FixedView(view, data, isSelectable));
        rewrap();
    }

    /** addHeaderView under the short name some callers use. */
    public void a(View view, Object data, boolean isSelectable) {
        addHeaderView(view, data, isSelectable);
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        footers.add(new FixedView(view, data, isSelectable));
        rewrap();
    }

    /** addFooterView under the short name some callers use. */
    public void b(View view, Object data, boolean isSelectable) {
        addFooterView(view, data, isSelectable);
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        headerDividers = enabled;
        invalidate();
    }

    public void setFooterDividersEnabled(boolean enabled) {
        footerDividers = enabled;
        invalidate();
    }

    @Override
    protected boolean isDividerAfter(int position) {
        if (position < headers.size()) {
            return headerDividers;
        }
        return position < getCount() - footers.size() - 1 || footerDividers;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && !(adapter instanceof FixedViewsAdapter) && (!headers.isEmpty() || !footers.isEmpty())) {
            adapter = new FixedViewsAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    private void rewrap() {
        ListAdapter current = getAdapter();
        if (current instanceof FixedViewsAdapter) {
            current = ((FixedViewsAdapter) current).inner;
        }
        setAdapter(current == null ? new FixedViewsAdapter(null) : current);
    }

    /** The adapter's items with the header views before them and the footer views after them. */
    private class FixedViewsAdapter extends BaseAdapter {
        final ListAdapter inner;

        FixedViewsAdapter(ListAdapter inner) {
            this.inner = inner;
            if (inner != null) {
                inner.registerDataSetObserver(new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getCount();
        }

        @Override
        public int getCount() {
            return headers.size() + innerCount() + footers.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < headers.size()) {
                return headers.get(position).data;
            }
            position -= headers.size();
            if (position < innerCount()) {
                return inner.getItem(position);
            }
            return footers.get(position - innerCount()).data;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headers.size();
            return p >= 0 && p < innerCount() ? inner.getItemId(p) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headers.size()) {
                return headers.get(position).selectable;
            }
            int p = position - headers.size();
            if (p < innerCount()) {
                return inner.isEnabled(p);
            }
            return footers.get(p - innerCount()).selectable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headers.size()) {
                return detached(headers.get(position).view);
            }
            int p = position - headers.size();
            if (p < innerCount()) {
                return inner.getView(p, null, parent);
            }
            return detached(footers.get(p - innerCount()).view);
        }

        private View detached(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeViewInLayout(view);
            }
            return view;
        }
    }
}
