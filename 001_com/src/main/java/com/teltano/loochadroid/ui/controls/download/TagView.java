package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout. A click reports the tag; a long click asks for the cross
 * (edit) state; while the cross shows, a click moves the tag out instead.
 */
public class TagView extends TextView implements View.OnClickListener, View.OnLongClickListener {

    public interface TagClickListener {
        void onItemClick(int position, TagContainerLayout.TagItem item);

        void onItemCross(int position, TagContainerLayout.TagItem item);

        void onItemMove(int position);
    }

    private final TagContainerLayout.TagItem item;
    private final boolean crossEnabled;
    private int position;
    private TagClickListener listener;

    public TagView(Context context, TagContainerLayout.TagItem item, boolean crossEnabled) {
        super(context);
        this.item = item;
        this.crossEnabled = crossEnabled;
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        GradientDrawable background = new GradientDrawable();
        background.setColor(crossEnabled ? 0xFFFFE0E0 : 0xFFEEEEEE);
        background.setStroke(1, Color.GRAY);
        background.setCornerRadius(pad);
        setBackgroundDrawable(background);
        setText(crossEnabled ? item.getText() + " \u00d7" : item.getText());
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public TagContainerLayout.TagItem getItem() {
        return item;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setTagClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (crossEnabled) {
            listener.onItemMove(position);
        } else {
            listener.onItemClick(position, item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && !crossEnabled) {
            listener.onItemCross(position, item);
            return true;
        }
        return false;
    }
}
