/*
 * List adapter for AudioInfo rows. Each row loads album art from the item's content URI, falling
 * back to a music icon. It shows the duration as minutes:seconds and splits the file name into a
 * name and an extension.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.AudioInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AdapterMusicPick extends ArrayAdapter<AudioInfo> {

    static class ItemViewHolder {
        public LoadableImageView imgAlbum;
        public TextView tvName;
        public TextView tvSuffix;
        public TextView tvSize;
    }

    /**
     * UTC keeps the local time zone offset out when a millisecond duration is formatted as a Date.
     * 125000 ms gives "02:05"; mm is the minute within the hour.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("mm:ss");

    public AdapterMusicPick(Context context) {
        super(context, R.layout.layout_music_pick_item, R.id.id_name);
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_music_pick_item, parent, false);
            holder = new ItemViewHolder();
            holder.imgAlbum = (LoadableImageView) convertView.findViewById(R.id.id_album);
            holder.tvName = (TextView) convertView.findViewById(R.id.id_name);
            holder.tvSuffix = (TextView) convertView.findViewById(R.id.id_suffix);
            holder.tvSize = (TextView) convertView.findViewById(R.id.id_size);
            // The fallback images are set once per inflated view and stay in place when the view
            // is recycled.
            holder.imgAlbum.setBrokenImage(R.drawable.ic_music);
            holder.imgAlbum.setDefaultImage(R.drawable.ic_music);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        AudioInfo info = getItem(position);
        holder.imgAlbum.loadUri(info.uri);
        holder.tvSize.setText(mTimeFormat.format(new Date(info.duration)));
        // A row without a file shows an empty name and the unknown-suffix text.
        String name = "";
        if (info.file != null) {
            name = info.file.getName();
        }
        // The split is at the last dot, so "a.b.mp3" gives "a.b" and "mp3", and "song." gives
        // "song" and an empty suffix.
        int si = name.lastIndexOf(".");
        if (si != -1) {
            holder.tvName.setText(name.substring(0, si));
            holder.tvSuffix.setText(name.substring(si + 1));
        } else {
            holder.tvName.setText(name);
            holder.tvSuffix.setText(R.string.str_campus_music_unkown_suffix);
        }
        return convertView;
    }
}
