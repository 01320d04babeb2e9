package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

/**
 * The choices of one setting of the text settings dialog, one cell each, the chosen one on blue.
 */
public abstract class SettingAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items;
    private int selectedPosition = -1;

    protected SettingAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The chosen item; null before one is chosen. */
    public T getSelectedItem() {
        return selectedPosition < 0 || selectedPosition >= items.size() ? null : items.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new Gallery.LayoutParams(size, size));
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundColor(Color.WHITE);
        cell.setTextColor(Color.DKGRAY);
        bindCell(cell, getItem(position));
        // the chosen cell stands on blue
        if (position == selectedPosition) {
            cell.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        }
        return cell;
    }

    /** Shows the item in its cell. */
    protected abstract void bindCell(TextView cell, T item);
}
