/*
 * Builds a vertical list of rows from RecycleItem values and reuses row views between calls.
 * setData first hands the current children to recycleViews, which queues them by item type, 0 as
 * big and any other as normal. It then takes a queued view of the matching kind or inflates a new
 * one, fills its image and text, picks a background by position and adds it. Each row keeps its
 * item as tag so onClick and onLongClick can pass it to the OnItemActionListener.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 把外部设置的item依次添加到LinearLayout中，并按类型回收、复用item的视图。
 */

public class RecycleLinearView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * getType selects the row layout, 0 for the big one and any other value for the normal one;
     * getUrl feeds the image and getText the text.
     */
    public interface RecycleItem {
        int getType();
        String getUrl();
        String getText();
    }

    OnItemActionListener itemClickListener;

    public RecycleLinearView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        bigItemTopPadding = ConvertUtil.convertDpToPixel(10);
        setBackgroundResource(R.drawable.bg_xms_whole_white_with_border);
    }

    /**
     * Unlike the context-only constructor, this one uses the no-touch background and adds 1 pixel
     * of padding on every side.
     */
    public RecycleLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        bigItemTopPadding = ConvertUtil.convertDpToPixel(10);
        setBackgroundResource(R.drawable.bg_xms_whole_white_with_border_no_touch);
        setPadding(1,1,1,1);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // setData tags every row it adds with its item, so the cast holds for those rows.
            RecycleItem item = (RecycleItem) v.getTag();
            itemClickListener.onItemClick(this, item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemClickListener != null) {
            RecycleItem item = (RecycleItem) v.getTag();
            itemClickListener.onItemLongClick(this, item);
        }
        // Returning true consumes the long press even with no listener, so no click follows it.
        return true;
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        itemClickListener = listener;
    }

    Queue<View> recycledBigItems = new LinkedList<>();
    Queue<View> recycledNormalItems = new LinkedList<>();
    LayoutInflater inflater;
    int bigItemTopPadding = 0;

    /**
     * 用给定的item重建子视图；类型0为大图item，其余为普通item。
     *
     * @param items
     */

    public void setData(RecycleItem... items) {
        // Recycling first puts the old rows into the queues before any are polled below.
        recycleViews();
        if (items != null) {
            int length = items.length;
            // i is the 1-based position compared with length: three items get head, center and
            // bottom backgrounds; a single item gets the whole background; the last row's divider
            // is made invisible.
            int i = 1;
            for (RecycleItem item : items) {
                View itemView = null;
                if (item.getType() == 0) {
                    itemView = recycledBigItems.poll();
                } else {
                    itemView = recycledNormalItems.poll();
                }

                if (itemView == null) {
                    // A null parent means addView later gives the row default LinearLayout params.
                    itemView = inflater.inflate(item.getType() == 0 ?
                            R.layout.layout_rich_big_item :
                            R.layout.layout_rich_normal_item
                            , null);
                    // Padding is set only on fresh views; a reused view keeps its own, which
                    // matches because the queues are split by type.
                    itemView.setPadding(0, item.getType() == 0 ?
                            bigItemTopPadding :
                            0, 0, 0);
                }

                if (itemView != null) {
                    LoadableImageView imageView = (LoadableImageView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_image);
                    TextView textView = (TextView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_text);
                    View divider = itemView.findViewById(com.teltano.loochadroid.R.id.id_divider);
                    imageView.load(item.getUrl());
                    textView.setText(item.getText());
                    if (i < length) {
                        if (i == 1) {
                            itemView.setBackgroundResource(R.drawable.bg_xms_head_white_with_border);
                            divider.setVisibility(VISIBLE);
                        } else {
                            itemView.setBackgroundResource(R.drawable.bg_xms_center_white_with_border);
                            divider.setVisibility(VISIBLE);
                        }
                    } else if (i == length) {
                        if (i == 1) {
                            itemView.setBackgroundResource(R.drawable.bg_xms_whole_white_with_border);
                            divider.setVisibility(INVISIBLE);
                        } else {
                            itemView.setBackgroundResource(R.drawable.bg_xms_bottom_white_with_border);
                            divider.setVisibility(INVISIBLE);
                        }
                    }
                    itemView.setTag(item);
                    itemView.setOnClickListener(this);
                    itemView.setOnLongClickListener(this);
                    this.addView(itemView);
                    i++;
                }
            }
        }
    }

    /**
     * Collects children last to first, removes them all at once, then queues each one by its tag's
     * type, so a view is only reused for the same type. Children with no tag are dropped instead
     * of queued.
     */
    public void recycleViews() {
        int childCount = getChildCount();
        List<View> recycledViews = new ArrayList<View>();
        for (int i = childCount - 1; i >= 0; i--) {
            if(getChildAt(i) != null)
                recycledViews.add(getChildAt(i));
        }
        removeAllViews();
        for (View view : recycledViews) {
            RecycleItem recycleItem = (RecycleItem) view.getTag();
            if (recycleItem != null) {
                if (recycleItem.getType() == 0) {
                    recycledBigItems.add(view);
                } else {
                    recycledNormalItems.add(view);
                }
            }
        }
        recycledViews.clear();
    }

    /**
     * parent is always this RecycleLinearView; item is the tag of the row that was pressed.
     */
    public interface OnItemActionListener {
        void onItemClick(View parent, RecycleItem item);

        void onItemLongClick(View parent, RecycleItem item);
    }

}
