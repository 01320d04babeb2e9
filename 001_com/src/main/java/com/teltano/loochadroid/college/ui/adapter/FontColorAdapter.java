package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.teltano.loochadroid.college.data.FontColorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The colours a text can be sent in, each shown as a sample in its colour.
 */
public class FontColorAdapter extends SettingAdapter<FontColorItem> {

    private static final String[] COLORS = {"#333333", "#e53935", "#fb8c00", "#43a047", "#1e88e5", "#8e24aa"};

    public FontColorAdapter(Context context) {
        super(context, colors());
    }

    private static List<FontColorItem> colors() {
        List<FontColorItem> list = new ArrayList<FontColorItem>();
        for (String color : COLORS) {
            list.add(new FontColorItem(color));
        }
        return list;
    }

    /** The position of the colour; -1 when it is not offered. */
    public int getPosition(String color) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getColor().equalsIgnoreCase(color == null ? "" : color)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindCell(TextView cell, FontColorItem item) {
        cell.setText("A");
        cell.setTextColor(Color.parseColor(item.getColor()));
    }
}
