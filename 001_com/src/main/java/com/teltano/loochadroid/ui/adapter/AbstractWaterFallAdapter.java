/*
 * Base for waterfall grid adapters. getView passes each row to the subclass's inflateItem, using
 * an inflater taken from the constructor's context. The adapter also holds per-position Rect
 * entries, a position map and a column count for the grid to read. release drops the grid view
 * reference and empties both collections.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWaterFallAdapter extends BaseAdapter {

    public interface ItemActionListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    private Context appContext;
    protected WaterFallGridView gridView;
    /**
     * Indexed by adapter position and filled through addRect. getRects returns this same list
     * rather than a copy.
     */
    protected List<Rect> rects = new ArrayList<Rect>();
    protected SparseArray<Integer> positions = new SparseArray<>();
    protected int columns = 1;
    private LayoutInflater inflater;

    public AbstractWaterFallAdapter(Context context, WaterFallGridView gridView) {
        this.gridView = gridView;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application context is kept instead of the passed one, so this reference is not tied
        // to an activity's lifetime.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItem(inflater, position, convertView, parent);
    }

    public List<Rect> getRects() {
        return rects;
    }

    public void addRect(int position, Rect rect) {
        // List.add(index, …) inserts and shifts later entries up, so position must lie between 0
        // and the current size or an IndexOutOfBoundsException is thrown.
        this.rects.add(position, rect);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void release() {
        this.gridView = null;
        this.rects.clear();
        this.positions.clear();
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    protected abstract View inflateItem(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

    public abstract int getColumnSpan(int position);
}
