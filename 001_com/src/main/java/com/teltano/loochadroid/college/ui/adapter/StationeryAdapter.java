package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.teltano.loochadroid.college.data.StationeryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stationeries a text can be sent on, each shown by its name.
 */
public class StationeryAdapter extends SettingAdapter<StationeryItem> {

    private static final String[] NAMES = {"plain", "lined", "grid", "letter"};

    public StationeryAdapter(Context context) {
        super(context, stationeries());
    }

    private static List<StationeryItem> stationeries() {
        List<StationeryItem> list = new ArrayList<StationeryItem>();
        for (String name : NAMES) {
            list.add(new StationeryItem(name));
        }
        return list;
    }

    /** The position of the stationery; -1 when it is not offered. */
    public int getPosition(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindCell(TextView cell, StationeryItem item) {
        cell.setText(item.getName());
    }
}
