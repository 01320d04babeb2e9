/*
 * Shows a short preview of friend search results for a keyword, with a "see more" link and a
 * group-search button below it, inside a layout driven by a presenter. setKeyWord hands the
 * keyword to the presenter and stores it as a tag on both clickable views. Results come back
 * through setResultData, which fills the adapter, sets which parts are visible and sizes the list
 * to fit every row. Clicks on the link or button pass the stored keyword to the Navigator given to
 * setListener, with USER or GROUP scope. Tapping a row's avatar area opens the user's own space
 * for the logged-in user, or a simple profile for anyone else.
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
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Navigator;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SubmitTextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendMultiSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView3;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SearchMultiView extends BaseLayout<SubmitTextPresenter<FriendListView3>> implements View.OnClickListener,FriendListView3 {
    ListView listView;
    FriendAdapter adapter;
    TextView seeMoreView;

    public SearchMultiView(Context context) {
        super(context);
        initView(context);
    }

    public SearchMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchMultiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The presenter is installed only after the adapter and all views exist, because setKeyWord
     * and setResultData use them without null checks. The list id comes from a different R class
     * than the other ids.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_search_multi_first,this);
        listView = (ListView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        adapter = new FriendAdapter(getContext());
        listView.setAdapter(adapter);
        seeMoreView = (TextView) findViewById(R.id.id_see_more);
        seeMoreView.setOnClickListener(this);
        buttonGroup = findViewById(R.id.id_button_group_layout);
        keyWordView = (TextView) buttonGroup.findViewById(R.id.id_key);
        buttonGroup.setOnClickListener(this);
        setPresenter(new FriendMultiSearchPresenter());
    }
    /**
     * Both fields are assigned in initView, which runs from every constructor.
     */
    TextView keyWordView;
    View buttonGroup;

    /**
     * TextUtils.isEmpty treats null as empty, so null or "" hides the list, link and button. A
     * blank keyword such as " " is not empty, so it is still submitted. The tags keep the
     * untrimmed keyword, while the label shows it trimmed.
     */
    public void setKeyWord(String keyWord){
        if(!TextUtils.isEmpty(keyWord)) {
            getPresenter().submitText(keyWord);
            seeMoreView.setTag(R.id.id_cache_data,keyWord);
            buttonGroup.setTag(R.id.id_cache_data, keyWord);
            keyWordView.setText(keyWord.trim());
        }else{
            listView.setVisibility(GONE);
            seeMoreView.setVisibility(GONE);
            buttonGroup.setVisibility(GONE);
        }
    }

    /**
     * users must not be null: the adapter accepts null, but the isEmpty call below does not. The
     * group button stays visible whether or not there are results.
     */
    @Override
    public void setResultData(List<CacheFriend> users) {
        adapter.setData(users);
        if(users.isEmpty()){
            seeMoreView.setVisibility(GONE);
            listView.setVisibility(GONE);
            buttonGroup.setVisibility(VISIBLE);
        }else{
            seeMoreView.setVisibility(VISIBLE);
            listView.setVisibility(VISIBLE);
            buttonGroup.setVisibility(VISIBLE);
        }
        // The list is made as tall as all its rows. Only the first row is measured, with an
        // unspecified size spec, and every row is assumed to have that height. For example, a
        // 120px first row with 3 items gives 360; no items gives 0.
        int totalHeight = 0;
        int itemCount = adapter.getCount();
        if(itemCount >0){
            View view = adapter.getView(0,null,listView);
            view.measure(0,0);
            totalHeight = view.getMeasuredHeight() * itemCount;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * The keyword is read back from the tag that setKeyWord stored, so it is null if no non-empty
     * keyword was ever set. Nothing happens while no Navigator is set.
     */
    @Override
    public void onClick(View v) {
        String keyWord = (String) v.getTag(R.id.id_cache_data);
        switch (v.getId()){
            case R.id.id_see_more:{
                if(listener!= null){
                    listener.navigate(Navigator.Scope.USER, keyWord);
                }
            }
            break;
            case R.id.id_button_group_layout:{
                if(listener!= null){
                    listener.navigate(Navigator.Scope.GROUP,keyWord);
                }
            }
            break;
        }
    }

    /**
     * Keeps its own list, so later changes to the caller's list do not reach the adapter.
     */
    private class FriendAdapter extends BaseAdapter implements View.OnClickListener{
        Context context;
        List<CacheFriend> friends;
        public FriendAdapter(Context context) {
            this.context = context;
            friends = new ArrayList<>();
        }

        /**
         * Replaces the whole list; null simply leaves it empty.
         */
        public void setData(List<CacheFriend> data){
            this.friends.clear();
            if(data !=null){
                this.friends.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row's click listener is attached only once, when its view is inflated. Rebinding a
         * recycled row replaces the user tag, so a click always resolves to the user now shown in
         * that row.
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
            // Only the last row hides its divider, and INVISIBLE keeps the row height unchanged.
            // For example, with 3 items, position 2 gives 3 == 3.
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
         * TextUtils.equals is null-safe. The logged-in user's own row opens ActUserSpace with no
         * extras. Any other user, or any row when nobody is logged in, opens ActSimpleProfile with
         * the CacheUser under the "cache_user" extra.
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
    /**
     * Stays null until setListener is called, and onClick checks for that.
     */
    Navigator listener;
    public void setListener(Navigator navigator){
        this.listener = navigator;
    }
}
