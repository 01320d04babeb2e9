package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of chosen users (RecordPair: server the user's id, relative the avatar): the subclass
 * draws the cells; users are added from a pick, removed by cell, and their ids read back.
 */
public abstract class RecordPairAdapter extends BaseAdapter {

    protected final Context context;
    protected final ArrayList<RecordPair> items = new ArrayList<RecordPair>();

    public RecordPairAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Adds the picked users that the grid does not hold yet. */
    public void addRecords(List<RecordPair> records) {
        for (RecordPair record : records) {
            if (!getIds().contains(Long.valueOf(record.server))) {
                items.add(record);
            }
        }
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    /** The ids of the chosen users, in grid order. */
    public ArrayList<Long> getIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (RecordPair record : items) {
            ids.add(Long.valueOf(record.server));
        }
        return ids;
    }

    public static class ViewHolder {
        public LoadableImageView imageView;
    }
}
