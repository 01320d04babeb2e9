package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.model.ITag;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags in rows that wrap at the view's width; a selected tag is drawn filled. A click on a
 * tag goes to the listener, which may change the selection and call refreshTags.
 */
public class TagCloudView<T extends ITag> extends ViewGroup {

    public interface OnTagClickListener<T> {
        void onTagClick(T tag);
    }

    private final List<T> tags = new ArrayList<T>();
    private OnTagClickListener<T> listener;
    private final int spacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener<T> listener) {
        this.listener = listener;
    }

    public void setTags(List<T> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        removeAllViews();
        for (final T tag : tags) {
            TextView view = new TextView(getContext());
            int pad = spacing + spacing / 2;
            view.setPadding(pad, spacing / 2, pad, spacing / 2);
            view.setGravity(Gravity.CENTER);
            view.setText(tag.getTagName());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(tag);
                    }
                }
            });
            addView(view);
        }
        refreshTags();
    }

    /** Redraws each tag for its current selection. */
    public void refreshTags() {
        for (int i = 0; i < getChildCount() && i < tags.size(); i++) {
            TextView view = (TextView) getChildAt(i);
            boolean selected = tags.get(i).isSelected();
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(spacing * 2);
            background.setStroke(1, 0xFF3F8FD2);
            background.setColor(selected ? 0xFF3F8FD2 : Color.WHITE);
            view.setBackgroundDrawable(background);
            view.setTextColor(selected ? Color.WHITE : 0xFF3F8FD2);
        }
    }

    /** The ids of the selected tags, in shown order. */
    public IdList getSelectedIds() {
        IdList idList = new IdList();
        for (T tag : tags) {
            if (tag.isSelected()) {
                idList.ids.add(ConvertUtil.stringToLong(tag.getTagId()));
            }
        }
        return idList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
