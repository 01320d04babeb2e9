/*
 * Feeds a media grid from a cursor and keeps a parallel list of the real MediaItems it has seen.
 * Each swapCursor walks the new cursor and appends every row except the id -1 capture placeholder.
 * clearItems must therefore run before each new cursor, or the items are doubled; clearItems is
 * also what creates the list. newView builds each view and attaches a GridItemHolder as its tag,
 * and bindView rebinds that holder for each row. Taps go to the ImageSelectionListener, either as
 * selection toggles or as capture requests.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends CursorAdapter {

    ImageSelectionListener listener;
    FileType type;
    /**
     * Created only by clearItems, so getItems returns null before the first clear.
     */
    List<MediaItem> items;
    boolean selectable;
    private GridItemHolder currentHolder;
    LayoutInflater inflater;

    public MediaGridAdapter(Context context, Cursor c, ImageSelectionListener listener, FileType type, boolean selectable) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.type = type;
        this.selectable = selectable;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The walk leaves the cursor past its last row; CursorAdapter moves to each position
        // itself before binding, so display is not affected.
        if (newCursor != null) {
            if (newCursor.moveToFirst()) {
                do {
                    MediaItem item = MediaItem.fromCursor(newCursor, type);
                    // Rows with id -1 are the camera capture placeholder, not real media
                    if (item.getId() != -1) {
                        items.add(item);
                    }
                } while (newCursor.moveToNext());
            }
        }

        return super.swapCursor(newCursor);
    }

    public void clearItems() {
        if (items == null) {
            items = new ArrayList<MediaItem>();
        }
        items.clear();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_gallery_selector_grid_item, null);
        // The holder constructor stores itself as the view's tag, and bindView relies on that when
        // the view is reused.
        currentHolder = new GridItemHolder(view, listener, type, selectable);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        currentHolder = (GridItemHolder) view.getTag();
        // A new MediaItem is built from the current row on every bind; the holder keeps no per-row
        // state apart from the item tag set in bind.
        MediaItem item = MediaItem.fromCursor(cursor, type);
        currentHolder.bind(item);
    }

    static class GridItemHolder implements View.OnClickListener {
        SimpleLoadableImageView image;
        ImageView checkView;
        ImageSelectionListener listener;
        FileType type = FileType.IMAGE;
        boolean selectable;

        public GridItemHolder(View view, ImageSelectionListener listener, FileType type, boolean selectable) {
            image = (SimpleLoadableImageView) view.findViewById(R.id.id_img);
            checkView = (ImageView) view.findViewById(R.id.id_check);
            this.listener = listener;
            this.type = type;
            view.setTag(this);
            image.setOnClickListener(this);
            this.selectable = selectable;
        }

        /**
         * The item is stored on the image view first, so onClick can find it. The placeholder row
         * gets a capture icon, no check mark and no load. Real items take their check state from
         * the listener and load their file path, with a fallback image chosen by type.
         */
        public void bind(MediaItem MediaItem) {
            image.setTag(R.id.id_data, MediaItem);
            if (MediaItem.getId() == -1) {
                checkView.setImageDrawable(null);
                image.setImageResource(type == FileType.IMAGE ? R.drawable.ic_camera_picture : R.drawable.ic_camera_video);
            } else {
                if (listener != null && listener.isSelected(MediaItem)) {
                    checkView.setImageResource(R.drawable.ic_cb_checked);
                } else {
                    checkView.setImageResource(R.drawable.ic_cb_uncheck);

                }
                // For real items, the check view is shown only when selectable is false.
                checkView.setVisibility(selectable ? View.GONE : View.VISIBLE);
                if (type == FileType.VIDEO) {
                    image.setDefaultImage(R.drawable.ic_default_video);
                    image.setBrokenImage(R.drawable.ic_default_video);
                } else {
                    image.setDefaultImage(R.drawable.ic_default_image);
                    image.setBrokenImage(R.drawable.ic_default_image);
                }
                image.load(MediaItem.getPath());
            }
        }

        @Override
        public void onClick(View v) {
            MediaItem item = (MediaItem) v.getTag(R.id.id_data);
            // Real items toggle and repaint their check mark in place; the id -1 tile instead asks
            // the listener for a photo capture in image grids and a video capture otherwise.
            if (listener != null && item != null && item.getId() != -1) {
                listener.toggleSelection(item);
                if (listener.isSelected(item)) {
                    checkView.setImageResource(R.drawable.ic_cb_checked);
                } else {
                    checkView.setImageResource(R.drawable.ic_cb_uncheck);

                }
            } else if (item != null && item.getId() == -1 && listener != null) {
                if (type == FileType.IMAGE) {
                    listener.onCaptureImage();
                } else {
                    listener.onCaptureVideo();
                }
            }
        }
    }
}
