package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.campuscloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cards of a swipe stack in order; subclasses build each card's view.
 */
public abstract class CardAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> items = new ArrayList<T>();

    public CardAdapter(Context context) {
        this.context = context;
    }

    protected abstract View getCardView(int position, View convertView, ViewGroup parent);

    /** Appends the cards at the end of the stack; null adds nothing. */
    public void addItems(List<T> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Each card carries its position and its item, which the swipe stack reads back from it. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View card = getCardView(position, convertView, parent);
        card.setTag(R.id.id_positive_btn, position);
        card.setTag(R.id.id_cache_data, getItem(position));
        return card;
    }
}
