/*
 * Grid adapter over MediaInfo rows. A row whose id equals FLAG_START_CAMERA is drawn as a
 * take-photo or take-video tile; any other row is drawn as a thumbnail with a checkbox and a gif
 * badge. Selection is a list of content URIs. checkToSelectOrNot toggles the tapped row's URI,
 * stops new picks at mLimit, passes the new count to the listener and redraws. getView reads the
 * same list to tick the boxes. Cell size is worked out once, from the width of the view given to
 * setParent.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.photoedit.PhotoEditorContants;
import com.teltano.loochadroid.utils.MediaInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdapterImageBrowser extends ArrayAdapter<MediaInfo> {

    /**
     * Cell width in pixels. 0 means not yet known; once it is non-zero, every later cell reuses
     * it.
     */
    private int itemWidth = 0;

    private OnImageSelectedListener listener;

    /**
     * Held weakly so the adapter does not keep the parent view alive; null until setParent is
     * called.
     */
    private WeakReference<View> mParentRef;
    /**
     * Maximum number of selected URIs; checkToSelectOrNot refuses a new pick once the list size
     * equals it.
     */
    private int mLimit = PhotoEditorContants.PHOTO_SINGLE;

    /**
     * Affects only getView: when set, gif rows show no checkbox.
     */
    private boolean mGifFlag = false;

    public void setParent(View v) {
        mParentRef = new WeakReference<View>(v);
    }

    public void setOnItemSelectedListener(OnImageSelectedListener l) {
        listener = l;
    }

    public void setLimit(int l) {
        mLimit = l;
    }

    public void setGifFlag(boolean flag) {
        mGifFlag = flag;
    }

    /**
     * Selected URIs in the order they were picked. getSelectedImagePositions returns this same
     * list, so a caller that changes it changes the adapter's selection.
     */
    private ArrayList<Uri> selectUriList = new ArrayList<Uri>();

    public AdapterImageBrowser(Context context) {
        super(context, R.layout.gird_item_image, R.id.id_image);
    }

    public ArrayList<Uri> getSelectedImagePositions() {
        return selectUriList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gird_item_image, parent, false);
            holder = new ViewHolder(convertView);
            // Sizing runs only when a cell is inflated, so a recycled cell keeps the size it got
            // at that time.
            setLayoutParams(holder.iv);
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.image_padding);
            convertView.setPadding(padding, padding, padding, padding);
            holder.iv.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaInfo info = getItem(position);
        // id -10000 marks the take-camera entry
        if (info.id != PhotoEditorContants.FLAG_START_CAMERA) {
            boolean isGif = info.type != null && info.type.endsWith("/gif");
            holder.cb.setVisibility(mGifFlag && isGif ? View.GONE : View.VISIBLE);
            // Set again from the selection list on every call, because a recycled view still shows
            // its previous row's state.
            holder.cb.setChecked(selectUriList.contains(info.uri));
            holder.gif.setVisibility(isGif ? View.VISIBLE : View.GONE);
            holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iv.setBackgroundColor(Color.WHITE);
            holder.iv.loadUri(info.uri);
        } else {
            holder.cb.setVisibility(View.GONE);
            holder.gif.setVisibility(View.GONE);
            holder.iv.load(null);
            // The camera tile shows a centred icon on black instead of a cropped thumbnail.
            holder.iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.iv.setBackgroundColor(Color.BLACK);
            // flag 1 is video
            if (info.flag == 1) {
                holder.iv.setImageResource(R.drawable.ic_take_video);
            } else {
                holder.iv.setImageResource(R.drawable.ic_take_photo);
            }
        }
        return convertView;
    }


    public static class ViewHolder {
        public View parent;
        public View gif;
        public CheckBox cb;
        public LoadableImageView iv;

        public ViewHolder(View v) {
            parent = v;
            cb = (CheckBox) v.findViewById(R.id.id_image_select);
            iv = (LoadableImageView) v.findViewById(R.id.id_image_sm);
            gif = v.findViewById(R.id.id_image_gif);
        }
    }

    /**
     * With parent width 1080, list width 200 and spacing 10, the width is (1080 - 200 - 10*3) / 2
     * = 425 and the height is 425*5/6 = 354. While the parent is unset or reports width 0, the
     * inflated size is left as it is.
     */
    public void setLayoutParams(View iv) {
        if (itemWidth == 0 && mParentRef != null && mParentRef.get() != null) {
            int width = mParentRef.get().getWidth();
            if (width != 0) {
                Resources resources = getContext().getResources();
                itemWidth = (width
                        - resources.getDimensionPixelSize(R.dimen.image_browser_list_width)
                        - resources.getDimensionPixelSize(R.dimen.image_browser_gird_space) * 3) / 2;
            }
        }
        // The image's container in the item layout must be a RelativeLayout, otherwise this cast
        // throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        if (itemWidth != 0) {
            params.width = itemWidth;
            params.height = itemWidth * 5 / 6;
        }
    }

    /**
     * Returns true when the tap is fully handled here: either the camera tile finished the
     * activity, or the limit was reached and a toast was shown. Returns false after a toggle or
     * for a null row.
     */
    public boolean checkToSelectOrNot(int position) {
        MediaInfo info = getItem(position);
        if (info != null) {
            if (info.id == PhotoEditorContants.FLAG_START_CAMERA) {
                Intent intent = new Intent();
                intent.putExtra("_photo_take_camera", true);
                ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getContext()).finish();
                return true;
            } else {
                boolean tag = false;
                if (selectUriList.contains(info.uri)) {
                    tag = selectUriList.remove(info.uri);
                } else {
                    // Removal is checked first, so a selected row can still be unticked at the
                    // limit. With limit 9 and 9 already selected, tapping a new row only shows the
                    // toast.
                    if (getSelectedImagePositions().size() == mLimit) {
                        Toast.makeText(getContext(), getContext().getString(R.string.max_limit_image,String.valueOf(mLimit)), Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        tag = selectUriList.add(info.uri);
                    }
                }
                // The listener and the redraw fire only when the list actually changed.
                if (tag) {
                    if (listener != null) {
                        listener.onImageSelected(selectUriList.size());
                    }
                    notifyDataSetChanged();
                }
            }
        }
        return false;
    }
}
