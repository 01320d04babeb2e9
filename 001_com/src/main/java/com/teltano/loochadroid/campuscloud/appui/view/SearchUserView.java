/*
 * Shows the full list of user search results in a pull-to-refresh list, with an empty-state group
 * over it. setKeyWord passes the keyword straight to the presenter's confirmText. The
 * FriendSearchView callbacks setResultData, clearResults and showNoData then fill or empty the
 * adapter and toggle the empty group. Rows use the same item layout and avatar click handling as
 * the multi-search preview.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.QueryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendSearchView;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SearchUserView extends BaseLayout<QueryPresenter<FriendSearchView>> implements FriendSearchView {
    UserAdapter adapter;
    View emptyView;
    public SearchUserView(Context context) {
        super(context);
        initView(context);
    }

    public SearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The inner ListView's dividers are removed because each row draws its own divider view. The
     * presenter is installed last, after the adapter and empty view are set.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_search_pull_refresh_list,this);
        PullToRefreshListView pullListView = (PullToRefreshListView) this.findViewById(R.id.id_pull_list_view);
        pullListView.getRefreshableView().setDivider(null);
        pullListView.getRefreshableView().setDividerHeight(0);
        emptyView =  this.findViewById(R.id.id_empty_group);
        adapter = new UserAdapter(getContext());
        pullListView.setAdapter(adapter);
        setPresenter(new FriendSearchPresenter());
    }

    /**
     * Only hides the empty group and never shows it; showing it is left to showNoData. An empty
     * result leaves the group as it was. INVISIBLE keeps the group's space in the layout.
     */
    @Override
    public void setResultData(List<CacheFriend> users) {
        adapter.setData(users);
        if(adapter.getCount() > 0){
            emptyView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Passing null makes the adapter clear its list without adding anything.
     */
    @Override
    public void clearResults() {
        adapter.setData(null);
    }

    /**
     * The keyword is not used; the list is emptied and then the empty group is shown.
     */
    @Override
    public void showNoData(String keyWord) {
        clearResults();
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Unlike the multi-search view, there is no empty-keyword check here, so null or "" is passed
     * on unchanged.
     */
    public void setKeyWord(String keyWord){
        getPresenter().confirmText(keyWord);
    }

    /**
     * Holds its own copy of the results, so later changes to the caller's list are not seen.
     */
    private class UserAdapter extends BaseAdapter implements View.OnClickListener{
        Context context;
        List<CacheFriend> users;
        public UserAdapter(Context context) {
            this.context = context;
            users = new ArrayList<>();
        }

        /**
         * Replaces the whole list; null leaves it empty.
         */
        public void setData(List<CacheFriend> data){
            this.users.clear();
            if(data !=null){
                this.users.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their ViewHolder, and the avatar listener is attached only when a
         * view is inflated. The user tag is reset on every bind, so a click opens the user now
         * shown in that row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            ViewHolder holder = null;
            if(convertView == null){
                itemView = LayoutInflater.from(context).inflate(R.layout.layout_search_multi_item, null);
                holder=new ViewHolder();
                holder.headerArea = itemView.findViewById(R.id.id_space_head_area);
                holder.avatar = (CropLoadableImageView) itemView.findViewById(R.id.id_avatar);
                holder.nameView = (VerifyNameTextView) itemView.findViewById(R.id.id_name);
                holder.divider = itemView.findViewById(R.id.id_divider);
                holder.headerArea.setOnClickListener(this);
                itemView.setTag(holder);
            }else{
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }
            CacheFriend friend = (CacheFriend) getItem(position);
            holder.avatar.load(friend.avatar);
            holder.nameView.setText(friend.getCacheUser().getDisplayName());
            // Hides only the last row's divider; for example, with 4 items, position 3 gives 4 ==
            // 4.
            if((position+1) == getCount()) {
                holder.divider.setVisibility(INVISIBLE);
            }else{
                holder.divider.setVisibility(VISIBLE);
            }
            holder.headerArea.setTag(R.id.cache_element, friend.getCacheUser());
            return itemView;
        }

        private class ViewHolder {
            View headerArea;
            CropLoadableImageView avatar;
            VerifyNameTextView nameView;
            View divider;
        }
        /**
         * The logged-in user's own row opens ActUserSpace. Any other user opens ActSimpleProfile
         * with the CacheUser passed as the "cache_user" extra. The TextUtils.equals comparison is
         * null-safe.
         */
        @Override
        public void onClick(View v) {
            CacheUser cacheUser = (CacheUser) v.getTag(R.id.cache_element);
            if(cacheUser != null){
                Intent intent;
                if (LoochaCookie.isLoggedIn()
                        && TextUtils.equals(LoochaCookie.getLoochaUserId(), cacheUser.getUserId())) {
                    intent = new Intent(context, ActUserSpace.class);
                    CampusActivityManager.launchIntent(context, intent);
                } else {
                    intent = new Intent(context, ActSimpleProfile.class);
                    intent.putExtra("cache_user", cacheUser);
                    CampusActivityManager.launchIntent(context, intent);
                }
            }
        }
    }
}
