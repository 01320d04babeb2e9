package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tabs that are one line of text each; the selected tab is drawn selected.
 */
public class TextTabAdapter<E> extends AbstractTabAdapter<E> {

    /** A tab that names itself. */
    public interface TextItem {
        String getText();
    }

    public TextTabAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        TextView view = new TextView(getContext());
        int padding = Math.round(10 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        return view;
    }

    @Override
    public void bindView(E data, View view, boolean selected) {
        TextView text = (TextView) view;
        text.setText(data instanceof TextItem ? ((TextItem) data).getText() : String.valueOf(data));
        text.setSelected(selected);
    }
}
