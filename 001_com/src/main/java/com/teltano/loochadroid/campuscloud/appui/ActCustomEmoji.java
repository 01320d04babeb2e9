/*
 * Shows the user's saved custom emojis in a grid and lets them pick several to move to the front
 * or delete. refreshUi copies the activity's sortMode flag into the adapter. In normal mode an add
 * item is appended last and the title counts only the real emojis; in sort mode the add item is
 * removed, check marks appear and the bottom bar is shown. EmojiManagePresenter supplies the data
 * through showCustomEmojis, and the two bottom buttons hand it the selected ids. Both the activity
 * and the adapter update the title and the enabled state of the bottom buttons as the selection
 * changes.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PathListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.EmojiManagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CustomEmojiView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActCustomEmoji extends ActSlidingBase<PathListPresenter<CustomEmojiView>> implements View.OnClickListener,CustomEmojiView{

    GridView gridView;
    EmojiAdapter adapter;
    /**
     * True while the user is selecting emojis; the only changes after onCreate come from the popup
     * items in onItemSelected.
     */
    boolean sortMode = false;
    View bottomGroup;
    TextView moveFrontButton;
    TextView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_custom_emoji);
        sortMode = false;
        gridView = (GridView)findViewById(R.id.id_emojis);
        adapter = new EmojiAdapter(this);
        gridView.setAdapter(adapter);
        bottomGroup = findViewById(R.id.id_bottom_group);
        moveFrontButton = (TextView)findViewById(R.id.id_move_front);
        deleteButton = (TextView)findViewById(R.id.id_delete);
        moveFrontButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // refreshUi runs before the presenter is set, so the adapter starts in normal mode with
        // only the add item, and the title reads 0 until emojis arrive.
        refreshUi();
        setPresenter(new EmojiManagePresenter());
    }

    /**
     * Applies sortMode to the adapter, which also clears the selection, and rebuilds the popup
     * menu with one item for the current mode: sort out in normal mode, complete in sort mode.
     */
    private void refreshUi(){
        adapter.setSelectMode(sortMode);
        clearPopupItems();
        if(!sortMode){
            addPopupTextItem(R.id.id_sort_out,getString(R.string.str_sort_out));
            bottomGroup.setVisibility(View.GONE);
            // Subtracts one for the add item that setSelectMode(false) has just placed at the end:
            // with 5 emojis the count is 6 and the title shows 5.
            setTitleText(getString(R.string.str_my_emojis,adapter.getCount()-1));
        }else {
            addPopupTextItem(R.id.id_complete,getString(R.string.complete));
            bottomGroup.setVisibility(View.VISIBLE);
            // setSelectMode has just cleared the selection, so the buttons start disabled and the
            // title starts at zero.
            setBottomButtonsEnabled(false);
            setTitleText(getString(R.string.str_my_select_emojis,0));
        }
    }

    @Override
    public void onItemSelected(int viewId) {
        if(viewId == R.id.id_sort_out){
            sortMode = true;
            refreshUi();
        }else if(viewId == R.id.id_complete){
            sortMode = false;
            refreshUi();
        }
    }

    /**
     * Enabled buttons use the full action colours and disabled ones use dimmed colours;
     * setEnabled(false) also keeps taps from reaching onClick.
     */
    public void setBottomButtonsEnabled(boolean enable) {
        if(enable){
            moveFrontButton.setTextColor(0xFF02B8CD);
            deleteButton.setTextColor(0xFFEB4066);
        }else {
            moveFrontButton.setTextColor(0xFFAEAEAE);
            deleteButton.setTextColor(0x80EB4066);
        }
        moveFrontButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
    }

    @Override
    public void showCustomEmojis(List<CacheCustomEmoji> emojis) {
        adapter.setEmojis(emojis);
    }

    @Override
    public void onEmojiRefresh() {
        // Clears only the id list; the check marks follow on the next redraw, and the buttons are
        // updated by the next setEmojis call.
        adapter.clearSelected();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_move_front){
            // Both actions pass the adapter's own selection list, not a copy.
            getPresenter().showPaths(adapter.getSelectedIds());
        }else if(v.getId() == R.id.id_delete){
            getPresenter().removePaths(adapter.getSelectedIds());
        }
    }

    class EmojiAdapter extends BaseAdapter implements View.OnClickListener{

        private Context context;
        private List<CacheCustomEmoji> emojis;
        private boolean selectMode;
        // placeholder item shown last that triggers adding a new emoji
        private CacheCustomEmoji addButtonEmoji;
        /**
         * Ids of the checked emojis. Every mode switch clears it, and getView reads it to draw
         * each check mark.
         */
        private List<String> selectedIds;

        public EmojiAdapter(Context context){
            this.context = context;
            emojis = new ArrayList<CacheCustomEmoji>();
            addButtonEmoji = new CacheCustomEmoji();
            addButtonEmoji.id = String.valueOf(-1);
            // The add item is an ordinary CacheCustomEmoji with id -1 and an image path under the
            // outer assets folder, so getView draws it like any other emoji; onClick tells it
            // apart by reference, not by id.
            addButtonEmoji.img = FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_custom_emoji_add.png";
            selectedIds = new ArrayList<String>();
        }

        /**
         * Replaces the list but keeps the mode rules: the add item is added back only outside
         * select mode. The title and buttons are recomputed because selectedIds is kept across a
         * data change.
         */
        public void setEmojis(List<CacheCustomEmoji> emojis){
            this.emojis.clear();
            this.emojis.addAll(emojis);
            if(!selectMode){
                this.emojis.add(addButtonEmoji);
                setTitleText(getString(R.string.str_my_emojis,getCount()-1));
            }else {
                setTitleText(getString(R.string.str_my_select_emojis,adapter.getSelectedIds().size()));
            }
            setBottomButtonsEnabled(!selectedIds.isEmpty());
            notifyDataSetChanged();
        }

        public void setSelectMode(boolean selectMode){
            this.selectMode = selectMode;
            selectedIds.clear();
            // The add item is only ever placed last, so checking the final element is enough. The
            // guard stops repeated calls in the same mode from adding a second copy.
            boolean hasAddButton = emojis.size()>0&&emojis.get(emojis.size()-1)==addButtonEmoji;
            if(hasAddButton&&selectMode){
                this.emojis.remove(addButtonEmoji);
            }else if(!hasAddButton&&!selectMode){
                this.emojis.add(addButtonEmoji);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        public List<String> getSelectedIds(){
            return selectedIds;
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder;
            if(convertView == null){
                holder = new EmojiViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_custom_emoji_item,null);
                holder.image = (LoadableImageView)convertView.findViewById(R.id.id_emoji_img);
                holder.checkView = convertView.findViewById(R.id.id_emoji_check);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            }else {
                holder = (EmojiViewHolder)convertView.getTag();
            }
            CacheCustomEmoji emoji = emojis.get(position);
            // Check marks are drawn from selectedIds, so rows rebuilt while scrolling keep the
            // right state.
            holder.image.load(emoji.img);
            if(selectMode){
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setBackgroundResource(selectedIds.contains(emoji.id)? R.drawable.ic_emoji_check:R.drawable.ic_emoji_uncheck);
            }else {
                holder.checkView.setVisibility(View.GONE);
            }
            // Set on every bind, so the shared click listener knows which emoji a recycled row now
            // shows.
            convertView.setTag(R.id.id_cache,emoji);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CacheCustomEmoji emoji = (CacheCustomEmoji)v.getTag(R.id.id_cache);
            if(emoji!=null){
                // Tapping the add item asks the presenter to reload. The add item is removed in
                // select mode, so this branch is reached only in normal mode.
                if(emoji == addButtonEmoji){
                    getPresenter().reload();
                }else {
                    // Outside select mode, taps on real emojis do nothing. Inside it, a tap
                    // toggles the id and updates only this row's check view, without a full
                    // notifyDataSetChanged.
                    if(selectMode){
                        if(selectedIds.contains(emoji.id)){
                            selectedIds.remove(emoji.id);
                            v.findViewById(R.id.id_emoji_check).setBackgroundResource(R.drawable.ic_emoji_uncheck);
                        }else {
                            selectedIds.add(emoji.id);
                            v.findViewById(R.id.id_emoji_check).setBackgroundResource(R.drawable.ic_emoji_check);
                        }
                        setBottomButtonsEnabled(!selectedIds.isEmpty());
                        setTitleText(getString(R.string.str_my_select_emojis,selectedIds.size()));
                    }
                }
            }
        }

        public void clearSelected() {
            selectedIds.clear();
        }
    }

    static class EmojiViewHolder{
        LoadableImageView image;
        View checkView;
    }
}
