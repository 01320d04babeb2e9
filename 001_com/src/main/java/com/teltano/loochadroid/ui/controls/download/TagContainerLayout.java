package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out TagViews in rows that wrap at the container's width. The cover view shows while the
 * tags are in the cross (edit) state.
 */
public class TagContainerLayout extends ViewGroup {

    /** What a tag shows, and the id that identifies it. */
    public interface TagItem {
        String getId();

        String getText();
    }

    private final List<TagItem> tags = new ArrayList<TagItem>();
    private TagView.TagClickListener tagClickListener;
    private boolean enableCross = false;
    private boolean moved = false;
    private View cover;
    private final int spacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setTags(List<TagItem> items) {
        // items may be the list getTags returned, so it is copied before clearing
        List<TagItem> copy = new ArrayList<TagItem>(items);
        removeAllTags();
        for (TagItem item : copy) {
            addTag(item);
        }
    }

    /** A copy: changing it does not change the shown tags. */
    public List<TagItem> getTags() {
        return new ArrayList<TagItem>(tags);
    }

    public void addTag(TagItem item) {
        tags.add(item);
        TagView view = new TagView(getContext(), item, enableCross);
        view.setTagClickListener(tagClickListener);
        addView(view);
        updatePositions();
    }

    public void removeTag(int position) {
        if (position < 0 || position >= tags.size()) {
            return;
        }
        tags.remove(position);
        removeViewAt(position);
        updatePositions();
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    /** Takes effect for tags added afterwards. */
    public void setEnableCross(boolean enableCross) {
        this.enableCross = enableCross;
        if (cover != null) {
            cover.setVisibility(enableCross ? View.VISIBLE : View.GONE);
        }
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean getMoved() {
        return moved;
    }

    public void setCover(View cover) {
        this.cover = cover;
        cover.setVisibility(enableCross ? View.VISIBLE : View.GONE);
    }

    public void setOnTagClickListener(TagView.TagClickListener listener) {
        this.tagClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setTagClickListener(listener);
        }
    }

    private void updatePositions() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setPosition(i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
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
