package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomZone;

import java.util.List;

/**
 * The zones of a template activity: each zone's area, with its praise and comment counts unless
 * they are hidden. A tap goes to the item click listener.
 */
public class AdapterTemplateZone extends ArrayAdapter<TelecomZone> implements View.OnClickListener {
    private AdapterView.OnItemClickListener onItemClickListener;
    private boolean showExtraInfo = true;

    public AdapterTemplateZone(Context context) {
        super(context, R.layout.layout_template_zone_item);
    }

    public void setZones(List<TelecomZone> zones) {
        setNotifyOnChange(false);
        clear();
        if (zones != null) {
            addAll(zones);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setShowExtraInfo(boolean showExtraInfo) {
        this.showExtraInfo = showExtraInfo;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.layout_template_zone_item, parent, false);
        TelecomZone zone = getItem(position);
        ((TextView) view.findViewById(R.id.id_name)).setText(zone.area_name);
        TextView info = (TextView) view.findViewById(R.id.id_info);
        info.setVisibility(showExtraInfo ? View.VISIBLE : View.GONE);
        info.setText(getContext().getString(R.string.template_zone_counts, zone.praise_count, zone.comment_count));
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            int position = (Integer) v.getTag(R.id.position);
            onItemClickListener.onItemClick(null, v, position, position);
        }
    }
}
