package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.teltano.loochadroid.college.data.FontSizeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The font sizes a text can be sent in, in sp, each shown as a sample of its size.
 */
public class FontSizeAdapter extends SettingAdapter<FontSizeItem> {

    private static final int[] SIZES = {14, 16, 18, 20, 24, 28};

    public FontSizeAdapter(Context context) {
        super(context, sizes());
    }

    private static List<FontSizeItem> sizes() {
        List<FontSizeItem> list = new ArrayList<FontSizeItem>();
        for (int size : SIZES) {
            list.add(new FontSizeItem(size));
        }
        return list;
    }

    /** The position of the size; -1 when it is not offered. */
    public int getPositionOfSize(int size) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSize() == size) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindCell(TextView cell, FontSizeItem item) {
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getSize());
        cell.setText("Aa");
    }
}
