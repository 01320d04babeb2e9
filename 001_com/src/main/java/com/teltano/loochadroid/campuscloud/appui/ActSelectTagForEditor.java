/*
 * Shows a grid of tags and returns the one the user taps to the calling activity.
 * HomeMenuPresenter3 is attached after the grid and adapter exist; tags arrive through
 * showHomeMenus and go into the adapter along with a message id. A tapped cell sends back the tag
 * object, its id and that message id. The finish override makes sure the caller always gets
 * RESULT_OK, with an empty Intent when nothing was picked, so callers must check for the extras.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuTagsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomeMenuPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeMenuView2;
import com.teltano.loochadroid.ui.controls.CustomEmojiGridView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActSelectTagForEditor extends ActSlidingBase<MenuTagsPresenter<HomeMenuView2>> implements
        HomeMenuView2 {
    CustomEmojiGridView tagGrid;
    ActSelectTagForEditor.TagAdapter tagAdapter;
    /**
     * Set only when a tag was returned, so finish() does not replace that result with the empty
     * one.
     */
    boolean resultSent=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_tag_select);
        setBodyLayout(R.layout.layout_select_tag_for_editor);
        tagGrid= (CustomEmojiGridView) findViewById(R.id.id_grid_view);
        tagAdapter=new TagAdapter(this);
        tagGrid.setAdapter(tagAdapter);
        setPresenter(new HomeMenuPresenter3());
    }

    @Override
    public void showHomeMenus(List<CacheHomeMenu> listMenu, String msg_id) {
        // The message id travels with the list and is echoed back in the result of any tap.
        tagAdapter.setTags(listMenu,msg_id);
    }

    @Override
    public void finish() {
        // Leaving without a pick, for example with back, still reports RESULT_OK but carries no
        // "cache_element" extra.
        if(!resultSent) {
            setResult(RESULT_OK,new Intent());
        }
        super.finish();
    }

    class TagAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<CacheHomeMenu> tags;
        String message_id;
        public TagAdapter(Context context) {
            this.context = context;
            tags=new ArrayList<>();
        }

        /**
         * Replaces the adapter's own list rather than keeping the caller's list; the caller's list
         * must not be null.
         */
        public void setTags(List<CacheHomeMenu> menu, String msg_id) {
            this.message_id=msg_id;
            tags.clear();
            tags.addAll(menu);
            notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern. A new cell is inflated, and gets this adapter as its
            // click listener, only when no recycled view is offered; otherwise the holder is read
            // back from the view's tag.
            TagViewHolder tagViewHolder = null;
            if (convertView == null) {
                tagViewHolder = new TagViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_tag_for_editor_item, null);
                tagViewHolder.iconView = (LoadableImageView) convertView.findViewById(R.id.id_icon);
                tagViewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                convertView.setTag(tagViewHolder);
                convertView.setOnClickListener(this);
            } else {
                tagViewHolder = (TagViewHolder) convertView.getTag();
            }
            CacheHomeMenu tag = tags.get(position);
            tagViewHolder.iconView.load(tag.icon);
            tagViewHolder.nameView.setText(tag.name);
            // The tag is rebound on every call, so a recycled cell always points at the item it
            // now shows.
            convertView.setTag(R.id.cache_element,tag);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CacheHomeMenu tag= (CacheHomeMenu) v.getTag(R.id.cache_element);
            // Cells without a bound tag are ignored.
            if(tag!=null) {
                Intent data=new Intent();
                data.putExtra("cache_element",tag);
                data.putExtra("smallclassify_id",tag.getId());
                data.putExtra("message_id",message_id);
                setResult(RESULT_OK,data);
                // The flag is set before finish() so the override keeps this result instead of
                // sending the empty Intent.
                resultSent=true;
                finish();
            }
        }

        class TagViewHolder {
            LoadableImageView iconView;
            TextView nameView;
        }
    }
}
