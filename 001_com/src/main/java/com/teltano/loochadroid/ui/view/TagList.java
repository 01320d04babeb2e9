package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CachePhotoTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of photo tags, the selected ones checked, at most getMaxCheckedCount of them. A tap on a
 * tag goes to the listener, with whether the limit stops it from being checked.
 */
public class TagList extends GridView {

    public interface TagListItemClickListener {
        void onTagClick(CachePhotoTag tag, boolean isCreator);

        /**
         * action 1: the tag was checked, 2: unchecked.
         */
        void onTagAction(int action, CachePhotoTag tag, boolean hasViewCloud);
    }

    private int maxHeight = Integer.MAX_VALUE;
    private int maxCheckedCount;
    private TagListItemClickListener listener;

    public TagList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setAdapter(new TagListAdapter());
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    public void setTagListItemClickListener(TagListItemClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<CachePhotoTag> tags, int checkedCount) {
        ((TagListAdapter) getAdapter()).setTags(tags);
    }

    public void setMaxCheckedCount(int maxCheckedCount) {
        this.maxCheckedCount = maxCheckedCount;
    }

    public int getMaxCheckedCount() {
        return maxCheckedCount;
    }

    public class TagListAdapter extends BaseAdapter implements OnClickListener {
        private List<CachePhotoTag> tags = new ArrayList<CachePhotoTag>();

        public List<CachePhotoTag> getTags() {
            return tags;
        }

        void setTags(List<CachePhotoTag> tags) {
            this.tags = tags != null ? tags : new ArrayList<CachePhotoTag>();
            notifyDataSetChanged();
        }

        private int checkedCount() {
            int count = 0;
            for (CachePhotoTag tag : tags) {
                count += tag.selection ? 1 : 0;
            }
            return count;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tags.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : inflate(getContext(), R.layout.layout_photo_tag_item, null));
            CachePhotoTag tag = tags.get(position);
            view.setText(tag.count > 0 ? tag.name + " " + tag.count : tag.name);
            view.setSelected(tag.selection);
            view.setTag(tag);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            CachePhotoTag tag = (CachePhotoTag) v.getTag();
            if (listener != null) {
                listener.onTagClick(tag, !tag.selection && checkedCount() >= maxCheckedCount);
            }
        }
    }
}
