package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teltano.loochadroid.R;

/**
 * An adapter for tab items that keeps track of a single selected item, so the
 * individual implementations only need to build and bind item views.
 */
public abstract class AbstractTabAdapter<E> extends ArrayAdapter<E> implements View.OnClickListener{
	private E selectedItem;
	private OnTabSelectedListener<E> listener;
	/**
	 * Holds a position to select once items exist. It is null when no selection is waiting.
	 */
	private Integer pendingPosition;

	public void setOnTabSelectedListener(OnTabSelectedListener<E> listener) {
		this.listener = listener;
	}

	public AbstractTabAdapter(Context context) {
		super(context, 0);
	}

    /**
     * The position is clamped to the last item, e.g. 5 with 3 items selects index 2. With no items
     * it is kept and applied on the next notifyDataSetChanged().
     */
    public void selectPosition(int position) {
        if (getCount() > 0) {
            pendingPosition = null;
            setSelectedItem(getItem(Math.min(position, getCount() - 1)));
        } else {
            pendingPosition = position;
            selectedItem = null;
        }
    }

    @Override
    public void clear() {
        // Notification is held off so that clearing does not fire selection callbacks on a
        // half-cleared list.
        setNotifyOnChange(false);
        // The selected index is remembered, so the same position is selected again after the
        // adapter is refilled. Items are compared by identity.
        if (selectedItem != null && pendingPosition == null) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) == selectedItem) {
                    pendingPosition = i;
                    break;
                }
            }
        }
        super.clear();
        selectedItem = null;
        setNotifyOnChange(true);
    }

	/**
	 * Must be overridden to create the view for a tab item.
	 *
	 * @param position
	 * @param parent
	 * @return the new item view
	 */
	public abstract View createView(int position, ViewGroup parent);

	/**
	 * Must be overridden to bind an item to a view with the same position.
	 * The view may have been built in the past and is reused.
	 * 
	 * @param data
	 * @param view
	 */
	public abstract void bindView(E data, View view, boolean selected);

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = createView(position, parent);
			// The click listener is attached only when a view is created. The tag below is
			// refreshed on every bind, so a reused view reports its current item.
			view.setOnClickListener(this);
		}

		E item = getItem(position);

		bindView(item, view, item == selectedItem);

		// Tag the view with its item, so a click can select it.
		view.setTag(R.id.id_tags,item);

		return view;
	}

	// Capturing for clicks on item views
	@Override
	public void onClick(View view) {

		E item = (E) view.getTag(R.id.id_tags);
		setSelectedItem(item);
	}

	private void setSelectedItem(E item) {
		if (item != selectedItem) {
			selectedItem = item;
			notifyDataSetChanged();
		}
	}

    @Override
    public void notifyDataSetChanged() {
        // A waiting position is applied first. selectPosition() then calls back into this method
        // with pendingPosition cleared. The listener fires on every notify while an item is
        // selected, not only when the selection changes.
        if (pendingPosition != null && getCount() > 0) {
            selectPosition(pendingPosition);
        } else {
            if (listener != null && selectedItem != null) {
                listener.onTabChanged(selectedItem);
            }
            super.notifyDataSetChanged();
        }
    }


    public interface OnTabSelectedListener<E> {
		void onTabChanged(E selected);
	}
}
