package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The rows of a dialog's list: one line each, the checked one (if any) marked.
 */
public class ChoiceListAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private String[] items;
    private int checkedItem;

    public ChoiceListAdapter(Context context, String[] items, int checkedItem) {
        this(context, items, -1, checkedItem);
    }

    /**
     * layoutId is the row layout (a CheckedTextView), or -1 for the plain one.
     */
    public ChoiceListAdapter(Context context, String[] items, int layoutId, int checkedItem) {
        this.context = context;
        this.items = items != null ? items : new String[0];
        this.layoutId = layoutId > 0 ? layoutId : android.R.layout.simple_list_item_checked;
        this.checkedItem = checkedItem;
    }

    public void setItems(String[] items) {
        this.items = items != null ? items : new String[0];
        notifyDataSetChanged();
    }

    public void setCheckedItem(int position) {
        this.checkedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false));
        row.setText(items[position]);
        row.setChecked(position == checkedItem);
        return row;
    }
}
