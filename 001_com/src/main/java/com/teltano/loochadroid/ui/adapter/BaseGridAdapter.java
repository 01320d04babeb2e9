package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the adapters of a waterfall grid: each item has a height of its own, and the grid keeps
 * here the rect where it placed each position. Subclasses cache heights by position and must clear
 * the caches when positions shift.
 */
public abstract class BaseGridAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    protected final WaterFallGridView gridView;
    protected final Map<Integer, Integer> heightCache = new HashMap<Integer, Integer>();
    protected final Map<Integer, View> itemCache = new HashMap<Integer, View>();
    private final List<Rect> rects = new ArrayList<Rect>();
    protected int clickType;

    public BaseGridAdapter(Context context, WaterFallGridView gridView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    public Context getContext() {
        return context;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /** The rects the grid placed, by position. */
    public List<Rect> getRects() {
        return rects;
    }

    public void setRect(int position, Rect rect) {
        if (position < rects.size()) {
            rects.set(position, rect);
        } else {
            rects.add(rect);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(inflater, position, convertView, parent);
    }

    protected abstract View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

    /** The height of the item at position for the grid's column width. */
    public abstract int getItemHeight(int position);

    /**
     * Forgets the cached heights, views and rects, once the grid has let go of its cells.
     */
    public void release() {
        itemCache.clear();
        heightCache.clear();
        rects.clear();
    }
}
