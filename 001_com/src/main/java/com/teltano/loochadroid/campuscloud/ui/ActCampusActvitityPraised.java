/*
 * Shows the people linked to a campus activity in a list that loads more rows when pulled up at
 * its end, in one of two modes chosen by the presenter. VotePresenter drives the screen through
 * the VoteView callbacks. initAdapter stores the owner id and installs either a plain visitor
 * adapter or a vote adapter, and appendVisitors then feeds pages of Visitor rows into it. In
 * visitor mode a row tap opens a simple profile; in vote mode the row's button sends a vote
 * through the presenter, and a row tap opens a message screen carrying the owner and visitor ids.
 * The adapter only exists after initAdapter, so appendVisitors must be called after it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoteContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VotePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.VoteView;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ActCampusActvitityPraised extends ActSlidingPullToRefreshListView<VoteContract<VoteView>, ListView> implements VoteView {

    /**
     * Inner list of the pull-to-refresh widget; it is set in createPullRefreshView and used by
     * initAdapter to attach the adapter.
     */
    ListView listView;
    /**
     * Null until initAdapter runs; after that it holds either a VisitorAdapter or its VoteAdapter
     * subclass.
     */
    VisitorAdapter adapter;
    /**
     * Owner id passed to initAdapter; VoteAdapter clicks read it for voting and for the extras of
     * the screen they open.
     */
    String ownerId;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling at the end of the list is enabled, so the widget loads further pages rather
        // than refreshing from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The layout from getBodyLayoutId must contain id_list as a PullToRefreshListView, or this
        // cast fails.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
        listView.setDivider(getResources().getDrawable(R.drawable.notices_divider));
        // empty header view above the list
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        View view = new View(this);
        view.setLayoutParams(params);
        // The header is added here, before initAdapter calls setAdapter, because older ListView
        // versions reject addHeaderView once an adapter is set.
        listView.addHeaderView(view);
        return pullToRefreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new VotePresenter());
    }

    @Override
    public void setTitle(String title) {
        setTitleText(title);
    }

    /**
     * Installing a new adapter drops any rows the previous one held; vote true picks VoteAdapter
     * and false the plain visitor list.
     */
    @Override
    public void initAdapter(String ownerId, boolean vote) {
        this.ownerId = ownerId;
        if(!vote){
            adapter = new VisitorAdapter(this);
        } else {
            adapter = new VoteAdapter(this);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void appendVisitors(List<Visitor> visitorList, boolean append) {
        // Requires initAdapter to have run first, since adapter starts out null.
        adapter.appendVisitors(visitorList,append);
    }

    /**
     * Keeps its own list of Visitor rows and is the click listener for each row's group view,
     * which opens the tapped user's profile.
     */
    private class VisitorAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<Visitor> visitors;

        public VisitorAdapter(Context context) {
            this.context = context;
            visitors = new ArrayList<Visitor>();
        }

        /**
         * A null or empty list changes nothing, even with append false; otherwise append false
         * replaces the rows. Example: with 3 rows shown, 2 new rows with append false leave 2 rows
         * and with append true make 5, while an empty list with append false still leaves 3.
         */
        public void appendVisitors(List<Visitor> visitors,boolean append) {
            if (visitors != null && !visitors.isEmpty()) {
                if(!append){this.visitors.clear();}
                this.visitors.addAll(visitors);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return visitors.size();
        }

        @Override
        public Object getItem(int position) {
            return visitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VisitorViewHolder holder;
            // Rows are inflated once and then recycled; the holder kept in the view tag saves the
            // findViewById lookups on each later bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_loocha_visitors_item, null);
                holder = new VisitorViewHolder();
                holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
                holder.group = convertView.findViewById(R.id.id_loocha_friends_item_group);
                // The listener is set only when the row is created; the data it needs is tagged
                // again on every bind below.
                holder.group.setOnClickListener(this);
                holder.nameText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
                holder.titleText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_title);
                holder.phoneText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_phone);
                holder.arrow = (ImageView) convertView.findViewById(R.id.id_loocha_friends_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (VisitorViewHolder) convertView.getTag();
            }

            Visitor visitor = (Visitor) getItem(position);
            // A CacheUser is built fresh on each bind from the visitor's id, name and avatar, and
            // that one object feeds the avatar, the name text and the profile click.
            CacheUser cacheUser = new CacheUser(visitor.id, visitor.name,
                    visitor.avatar);
            holder.avatar.setCacheUser(cacheUser);
            holder.nameText.setText(cacheUser.getDisplayName());
            LoochaNavigation.setVerifyNameText(holder.nameText,visitor.id);
            // Long.valueOf needs visitor.time to hold a whole number; the pattern gives month and
            // day, then hours and minutes, such as 03月05日 14:30.
            String times = DateUtil.formatWithPattern(Long.valueOf(visitor.time),"MM月dd日 HH:mm");
            holder.phoneText.setText(times);
            // The title line of the shared row layout is hidden in this list.
            holder.titleText.setVisibility(View.GONE);

            // Tags are rewritten on every bind, so a recycled row's click uses the visitor it now
            // shows; onClick reads only the CacheUser.
            holder.group.setTag(R.id.indexPosition, visitor.id);
            holder.group.setTag(R.id.position, position);
            holder.group.setTag(R.id.id_cache_data, cacheUser);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only the row group has this listener, but the id is checked before the tag is cast.
            if (v.getId() == R.id.id_loocha_friends_item_group) {
                CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_cache_data);
                Intent intent = new Intent(context, ActSimpleProfile.class);
                intent.putExtra("cache_user", cacheUser);
                CampusActivityManager.launchIntent(context, intent);
            }
        }

        private class VisitorViewHolder {
            View group;
            UserAvatarView avatar;
            TextView nameText;
            TextView titleText;
            TextView phoneText;
            ImageView arrow;
        }
    }

    /**
     * Reuses the parent's visitor list and appendVisitors, but binds a different layout with a
     * vote count and a vote button and replaces the click handling. Casting recycled tags to
     * VoteViewHolder holds because a list has only one adapter at a time and setAdapter drops the
     * old recycled views.
     */
    private class VoteAdapter extends VisitorAdapter implements View.OnClickListener{
        public VoteAdapter(Context context) {
            super(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_loocha_vote_item, null);
                holder = new VoteViewHolder();
                holder.group = convertView.findViewById(R.id.id_loocha_friends_item_group);
                holder.group.setOnClickListener(this);
                holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
                holder.voteText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_vote);
                holder.voteButton = (Button) convertView.findViewById(R.id.id_button_vote);
                // One adapter listens to both the vote button and the row group; onClick tells
                // them apart by view id.
                holder.voteButton.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (VoteViewHolder) convertView.getTag();
            }

            Visitor visitor = (Visitor) getItem(position);
            CacheUser cacheUser = new CacheUser(visitor.id, visitor.name,
                    visitor.avatar);
            holder.avatar.setCacheUser(cacheUser);
            holder.nameText.setText(cacheUser.getDisplayName());
            LoochaNavigation.setVerifyNameText(holder.nameText,visitor.id);
            // str_vote_count is a format string filled with the visitor's vote count.
            holder.voteText.setText(context.getString(R.string.str_vote_count,visitor.vote_count));
            // On the button, the R.id.position tag holds the vote record id, which onClick casts
            // back to a String; on the group, the same key holds the int row position.
            holder.voteButton.setTag(R.id.position,visitor.vote_compete_record_id);
            holder.group.setTag(R.id.indexPosition, visitor.id);
            holder.group.setTag(R.id.position, position);
            // The whole Visitor is tagged on the group because the row click needs both its name
            // and its id.
            holder.group.setTag(R.id.cache_element, visitor);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.id_button_vote){
                String voteId = (String)v.getTag(R.id.position);
                // Only the presenter is called; the vote count shown in the row is not changed
                // here.
                getPresenter().voteForActivity(ownerId,voteId);
            } else if(v.getId() == R.id.id_loocha_friends_item_group){
                Visitor visitor = (Visitor)v.getTag(R.id.cache_element);
                // Opens a message screen titled with the visitor's name, with the visitor as
                // publisher and ownerId as space owner; both type values are passed as strings.
                Intent questionIntent = new Intent(context, ActCampusMyUniversityNewUserGuide.class);
                questionIntent.putExtra("title", context.getString(R.string.other_space_message, visitor.name));
                questionIntent.putExtra("space_publisher_id", visitor.id);
                questionIntent.putExtra("space_owner_id", ownerId);
                questionIntent.putExtra("space_type", String.valueOf(4));
                questionIntent.putExtra("message_type", String.valueOf(1707));
                CampusActivityManager.launchIntent(context, questionIntent);
            }
        }

        private class VoteViewHolder {
            View group;
            UserAvatarView avatar;
            TextView nameText;
            TextView voteText;
            Button voteButton;
        }
    }
}
