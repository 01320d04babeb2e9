/*
 * Lets a live anchor pick a stream cover from a grid of uploaded covers, each carrying a review
 * state, with an add slot at the end. The presenter fills the list through showAnchorCovers,
 * removes entries through showAnchorNames and marks a cover through showAnchorError. The inner
 * adapter holds the list, draws each state and turns taps and long presses into presenter calls.
 * Binding, clicks and removal all update two shared fields: selectedCoverId, the file id to mark,
 * and selectedCover, the object saved from the menu.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.view.UploadingImageCoverView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.loochadroid.live.mvp.presenter.AnchorCoverPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAnchorCoverView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 直播封面添加界面<p>
 */
public class ActCampusLiveCoverSelect extends ActSlidingPullToRefreshListView<AnchorCoverPresenter<LiveAnchorCoverView>, GridView> implements View.OnClickListener, LiveAnchorCoverView {

    PullToRefreshGridView gridView;
    CoverAdapter adapter;
    RelativeLayout emptyView;
    ImageView addPhotoButton;
    /**
     * File id of the cover to mark as chosen; getView compares it with each cover's fileId.
     */
    String selectedCoverId;
    /**
     * The cover saved when the menu item fires. A tap sets it, and so do binding the row that
     * matches selectedCoverId and syncCoverState; it is cleared when its cover is removed.
     */
    AnchorCover selectedCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText((CharSequence) getResources().getString(R.string.str_live_add_image));
        addPopupTextItem(R.id.id_save, getResources().getString(R.string.save));
        // the white title and back arrow stand on the live screens' red head
        setHeadBackgroundColor(getResources().getColor(R.color.color_live_red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull-to-refresh is off, so the grid changes only through presenter callbacks and adapter
        // edits.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        gridView = (PullToRefreshGridView) findViewById(R.id.id_pull_refresh_gridview);
        // While the list is empty the grid draws no add slot (getCount returns 0), so this button,
        // not a grid cell, is what starts loadCover then.
        addPhotoButton = (ImageView)findViewById(R.id.id_add_photo);
        addPhotoButton.setOnClickListener(this);
        emptyView = (RelativeLayout)findViewById(R.id.id_empty_group);
        adapter=new CoverAdapter(this);
        gridView.setAdapter(adapter);
        setPresenter(LivePresenterProvider.getInstance().getPayPresenter());
        return gridView;
    }

    @Override
    public void onItemSelected(int id) {
        // The id argument is not checked. Any menu item that fires saves selectedCover's image URL
        // and file id, or shows a hint when nothing is selected.
        if(selectedCover!=null){
            getPresenter().saveCover(selectedCover.imgUrl, String.valueOf(selectedCover.fileId));
        }else{
            ToastHelper.showToast(this,R.string.str_select_cover_hint, Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_live_cover_select;
    }

    @Override
    public void showAnchorCovers(List<AnchorCover> covers, boolean isLoadingMore) {
        // A null list leaves the adapter as it is but still updates the empty view.
        if(covers != null){
            adapter.addCovers(covers, isLoadingMore);
        }
        // getCount adds the add slot only when covers exist, so a count of 0 means there are no
        // covers at all.
        if(adapter.getCount()>0){
            emptyView.setVisibility(View.INVISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAnchorNames(List<String> fileIds) {
        // Each given id is matched against the covers' getId value, not their fileId.
        if (adapter!= null){
            adapter.removeCovers(fileIds);
        }
    }

    @Override
    public void showAnchorError(String fileId) {
        // Only the id is recorded here; the check mark and selectedCover follow the next time the
        // matching row is bound.
        selectedCoverId = fileId;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_add_photo){
            getPresenter().loadCover();
        }
    }

    /**
     * Owns the cover list and listens for clicks and long clicks on every row and add icon; it
     * reads each row's cover from the view's cache_element tag.
     */
    class CoverAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        List<AnchorCover> covers;

        public CoverAdapter(Context contex) {
            this.context = contex;
            covers=new ArrayList<AnchorCover>();
        }

        public void addCovers(List<AnchorCover> covers, boolean isLoadingMore) {
            // isLoadingMore appends to the list; otherwise the list is replaced. The argument must
            // not be null, which the activity checks before calling.
            if (isLoadingMore) {
                this.covers.addAll(covers);
            } else {
                this.covers.clear();
                this.covers.addAll(covers);
            }
            notifyDataSetChanged();
        }

        public void removeCovers(List<String> ids) {
            for (String id : ids) {
                for (int i=0;i<covers.size();i++){
                    // A matching cover is removed. syncCoverState runs first, so the ready count
                    // it takes still includes the cover being removed.
                    if (TextUtils.equals(String.valueOf(covers.get(i).getId()),id)){
                        // A removed cover must not stay selected, or the menu could still save it.
                        if (selectedCover!=null && TextUtils.equals(selectedCover.getId(),id)){
                            selectedCover = null;
                        }
                        syncCoverState(String.valueOf(covers.get(i).fileId), id);
                        covers.remove(i);
                    }
                }
            }
            notifyDataSetChanged();
        }

        // When the saved live cover is removed, clear it or fall back to another approved cover
        private void syncCoverState(String fileId, String id){
            if (TextUtils.equals(fileId, CampusSettings.getLiveCoverFileId())) {
                // Example: the saved cover is the only ready cover, so the count is 1 and the
                // saved cover is cleared. With 2 or more, another ready cover replaces it; if
                // several qualify, the last one in the list wins.
                if (countReadyCovers() <= 1){
                    CampusSettings.saveLiveCover("","");
                } else {
                    for (AnchorCover cover : covers) {
                        // State 0 marks a ready cover. The removed one is excluded by id because
                        // it is still in the list at this point.
                        if (cover.state == 0 && !TextUtils.equals(cover.getId(), id)){
                            CampusSettings.saveLiveCover(cover.imgUrl, String.valueOf(cover.fileId));
                            selectedCover = cover;
                        }
                    }
                }
            }
        }

        // One extra slot at the end for the add button
        @Override
        public int getCount() {
            // Example: 3 covers give a count of 4, with position 3 as the add slot; an empty list
            // gives 0, so no add slot is drawn.
            return covers.size() > 0 ? covers.size() + 1 : covers.size();
        }

        @Override
        public Object getItem(int position) {
            return covers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views, cached in the row's default tag; the cover itself goes in the cache_element
         * tag.
         */
        class CoverHolder {
            UploadingImageCoverView avatarView;
            ImageView statusIcon;
            ImageView addIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoverHolder holder = null;
            // A new row registers the adapter as its click and long-click listener once; recycled
            // rows keep those listeners and only receive new data.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_cover_item, null);
                holder = new CoverHolder();
                holder.avatarView = (UploadingImageCoverView) convertView.findViewById(R.id.id_avatar);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.id_item_status);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.id_add_photo);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
                holder.addIcon.setOnClickListener(this);
            } else {
                holder = (CoverHolder) convertView.getTag();
            }
            // The last position is always the add slot, and every other position maps directly
            // into covers.
            if (position != getCount() - 1) {
                AnchorCover element = covers.get(position);
                convertView.setTag(R.id.cache_element, element);
                // States: 0 is ready, 1 is under review or still uploading, 2 is failed; any other
                // value is drawn as ready.
                switch (element.state) {
                    case 0:
                        holder.avatarView.doSucessImages();
                        break;
                    case 1:
                        // A negative id together with an attached file marks a cover that exists
                        // only locally, so binding starts its upload and gives the row view the
                        // local id to report back. Once onUploadSuccess sets a server id and drops
                        // cacheFile, the same state is drawn as checking instead.
                        if (element.cacheFile != null && ConvertUtil.stringToLong(element.getId()) < 0) {
                            holder.avatarView.setmAnchorId(ConvertUtil.stringToLong(element.getId()));
                            holder.avatarView.doUploadImages(element.cacheFile, new UploadingImageCoverView.UploadListener() {
                                @Override
                                public void onUploadSuccess(CacheFile file, Long requestId, AnchorCover cover) {
                                    CoverAdapter.this.onUploadSuccess(file, requestId, cover);
                                }

                                @Override
                                public void onUploadStatus(CacheFile file, int status, Long localId) {
                                    // Upload status goes to the presenter together with the local
                                    // id it belongs to.
                                    getPresenter().uploadCover(file, localId);
                                }
                            });

                        } else {
                            holder.avatarView.doCheckingImages();
                        }
                        break;
                    case 2:
                        holder.avatarView.doFailImages();
                        break;
                    default:
                        holder.avatarView.doSucessImages();
                        break;
                }
                holder.avatarView.load(element.imgUrl);
                holder.addIcon.setVisibility(View.INVISIBLE);
                // Binding also restores the selection: the row whose fileId equals selectedCoverId
                // gets the check mark and becomes selectedCover.
                if (TextUtils.equals(selectedCoverId, String.valueOf(element.fileId))) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    selectedCover = element;
                } else {
                    holder.statusIcon.setVisibility(View.INVISIBLE);
                }
                holder.avatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.INVISIBLE);
                holder.addIcon.setVisibility(View.VISIBLE);
                // Clearing the tag lets the click handlers treat this row as the add slot.
                convertView.setTag(R.id.cache_element,null);
            }
            return convertView;
        }

        public void onUploadSuccess(CacheFile file, Long requestId, AnchorCover cover) {
            // Finds the local entry whose temporary id equals requestId, then gives it the server
            // id and the file id. It stays in state 1 so it shows as under review, and clearing
            // cacheFile keeps the next bind from uploading again.
            for (AnchorCover item : covers) {
                if (TextUtils.equals(String.valueOf(requestId), item.getId())) {
                    item.setId(cover.getId());
                    item.fileId = ConvertUtil.stringToLong(file.serverId);
                    item.state = 1;
                    item.cacheFile = null;
                    getPresenter().replaceCover(file, requestId);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            AnchorCover element = (AnchorCover) view.getTag(R.id.cache_element);
            // A null tag means the add slot was tapped.
            if (view.getId() == R.id.id_add_photo || element == null) {
                getPresenter().loadCover();
            } else {
                switch (element.state) {
                    case 0:
                        // Example: tapping a ready cover with fileId 42 sets selectedCoverId to
                        // "42" and redraws, so getView moves the check mark to that row.
                        selectedCoverId = String.valueOf(element.fileId);
                        selectedCover = element;
                        notifyDataSetChanged();
                        break;
                    case 1:
                        CoverHolder holder = (CoverHolder) view.getTag();
                        // A local cover (negative id) is uploaded again only if its upload is not
                        // running. A server-side cover (positive id) only shows the under-review
                        // toast, and an id of 0 does nothing.
                        if (holder != null && holder.avatarView != null && !holder.avatarView.isUploading() && ConvertUtil.stringToLong(element.getId()) < 0) {
                            holder.avatarView.reUpload();
                        } else {
                            if (ConvertUtil.stringToLong(element.getId()) > 0)
                                ToastHelper.showToast(ActCampusLiveCoverSelect.this, R.string.young_spokesperson_checking, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:
                        getPresenter().clearCover();
                        break;
                }

            }
        }

        @Override
        public boolean onLongClick(View view) {
            AnchorCover element = (AnchorCover) view.getTag(R.id.cache_element);
            // The add slot and covers with fileId 0 return false, so their long press is not
            // consumed.
            if(element != null && element.fileId!=0){
                if(element.state == 1 && ConvertUtil.stringToLong(element.getId()) > 0){
                    ToastHelper.showToast(ActCampusLiveCoverSelect.this, R.string.young_spokesperson_checking, Toast.LENGTH_SHORT);
                }else{
                    // Deletion goes through the presenter's showCover and is refused while fewer
                    // than two ready covers exist.
                    if(canDeleteCover()){
                        getPresenter().showCover(element);
                    }else{
                        ToastHelper.showToast(ActCampusLiveCoverSelect.this, R.string.str_delete_cover_hint, Toast.LENGTH_SHORT);
                    }
                }
                return true;
            }
            return false;
        }

        private boolean canDeleteCover(){
            // Example: states 0, 1, 0 give 2 ready covers, so deletion is allowed; states 0, 1
            // give 1 and it is refused, and an empty list always refuses.
            boolean ret = true;
            if(covers!=null && !covers.isEmpty()){
                int readyCover = countReadyCovers();
                if(readyCover <= 1){
                    ret = false;
                }
            }else{
                ret = false;
            }
            return ret;
        }

        private int countReadyCovers(){
            // Counts covers in state 0. The count decides whether a cover may be deleted and
            // whether a removed saved cover can be replaced.
            int count = 0;
            for(AnchorCover cover:covers){
                if(cover.state == 0){
                    count++;
                }
            }
            return  count;
        }

    }
}
