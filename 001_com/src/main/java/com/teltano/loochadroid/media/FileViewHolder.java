/*
 * Holds the views of one file row and turns a tap on the row into a selection toggle. It updates
 * the check icon in place without a rebind. The tapped path comes from the tag that
 * FileListAdapter sets on itemLayout.
 */
package com.teltano.loochadroid.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    RelativeLayout itemLayout;
    TextView nameView;
    LoadableImageView thumbnail;
    TextView timeView;
    FileSelectionListener listener;
    ImageView checkView;

    public FileViewHolder(View itemView, FileSelectionListener listener) {
        super(itemView);
        this.listener = listener;
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.id_item_layout);
        thumbnail = (LoadableImageView) itemView.findViewById(R.id.id_img);
        nameView = (TextView) itemView.findViewById(R.id.id_name);
        timeView = (TextView) itemView.findViewById(R.id.id_time);
        checkView = (ImageView) itemView.findViewById(R.id.id_check);
        // Only the item layout listens for clicks, and it is the view whose tag carries the path.
        itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row that was never bound has no tag, so a click on it is ignored.
        String path = (String) v.getTag(R.id.id_data);
        if (listener != null && path != null) {
            listener.toggleSelection(path);
            // The icon follows the listener's state after the toggle, so a listener that refuses a
            // selection leaves the box unchecked.
            if (listener.isSelected(path)) {
                checkView.setImageResource(R.drawable.ic_cb_checked);
            } else {
                checkView.setImageResource(R.drawable.ic_cb_uncheck);

            }
        }
    }
}
