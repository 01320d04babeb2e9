/*
 * Shows a titled, horizontally scrolling strip of recommendations built from one
 * CacheSpeakMessage. The message's type picks one of three modes: type 8 lists live rooms through
 * RecommendLiveListAdapter, while types 9 and 10 both list users through NearbyUserAdapter and
 * differ in the title and in what a tapped user opens. setData stores the message and fills the
 * strip. The stored message is read again when the "view all" label is clicked, so that click
 * routes by the last message given. Each adapter keeps its own list, tags every row with its
 * UserMessage, and opens a screen through CampusActivityManager when a row is tapped.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.server.campus.UserMessage;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPageRecommendView extends RelativeLayout implements View.OnClickListener {

    public HorizontalListView recommendList;
    TextView title;
    TextView viewAll;
    /**
     * Last message passed to setData; onClick reads its type to choose the screen that "view all"
     * opens.
     */
    CacheSpeakMessage speakMessage;

    public MainPageRecommendView(Context context) {
        super(context);
        initViews(context);
    }

    public MainPageRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Delegates to the two-argument constructor, which inflates the layout; defStyleAttr is not
     * passed on.
     */
    public MainPageRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Inflates the layout with this view as the root it is attached to, then caches the list, the
     * title and the "view all" label. Clicks on the label come back to onClick.
     */
    void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_list, this);
        recommendList = (HorizontalListView) this.findViewById(R.id.id_list_item);
        title = (TextView) this.findViewById(R.id.id_schoolmate_title);
        viewAll = (TextView) this.findViewById(R.id.id_view_all);
        viewAll.setOnClickListener(this);
    }

    public void setData(CacheSpeakMessage speakMessage){
        this.speakMessage = speakMessage;
        showList(recommendList, speakMessage);
    }

    /**
     * Builds a fresh adapter on every call, so calling it again with another message replaces the
     * rows rather than appending to them. A type other than 8, 9 or 10 matches no branch and
     * leaves the title and the previous adapter as they were. Types 9 and 10 share
     * NearbyUserAdapter; the fromNotice flag (false for 9, true for 10) decides whether a tap
     * opens the user profile or the main screen.
     */
    public void showList(HorizontalListView listView, CacheSpeakMessage item) {
        if (isLive(item)) {
            title.setText(R.string.str_hot_live_s);
            RecommendLiveListAdapter recommendLiveListAdapter = new RecommendLiveListAdapter(this.getContext());
            recommendLiveListAdapter.addItems(item.list);
            listView.setAdapter(recommendLiveListAdapter);
        } else if (isNearby(item)) {
            title.setText(R.string.nearby_person);
            NearbyUserAdapter nearbyUserAdapter = new NearbyUserAdapter(this.getContext(), false);
            nearbyUserAdapter.setFromNotice(false);
            nearbyUserAdapter.addUsers(item.list);
            listView.setAdapter(nearbyUserAdapter);
        } else if (isFallInLove(item)) {
            title.setText(R.string.str_fall_in_love_one_eye);
            NearbyUserAdapter nearbyUserAdapter = new NearbyUserAdapter(this.getContext(), true);
            nearbyUserAdapter.setFromNotice(true);
            nearbyUserAdapter.addUsers(item.list);
            listView.setAdapter(nearbyUserAdapter);
        }
    }


    /**
     * True only for type 8. isNearby tests 9 and isFallInLove tests 10, so the three tests never
     * overlap and at most one branch runs in showList and in onClick.
     */
    private boolean isLive(CacheSpeakMessage item) {
        if (item.getType() == 8) {
            return true;
        }
        return false;
    }

    private boolean isNearby(CacheSpeakMessage item) {
        if (item.getType() == 9) {
            return true;
        }
        return false;
    }

    private boolean isFallInLove(CacheSpeakMessage item) {
        if (item.getType() == 10) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Uses the same type tests as showList, so the screen opened matches the strip: ActNewMain
        // on tab_index 3 for type 8, ActNearbyUser with the map hidden for type 9, and ActNewMain
        // on tab_index 2 for type 10.
        switch (v.getId()) {
            case R.id.id_view_all:
                if (isLive(speakMessage)) {
                    Intent intent = new Intent(this.getContext(), ActNewMain.class);
                    intent.putExtra("tab_index", 3);
                    CampusActivityManager.launchIntent(this.getContext(), intent);
                } else if (isNearby(speakMessage)) {
                    Intent intent = new Intent(this.getContext(), ActNearbyUser.class);
                    intent.putExtra("is_show_map", false);
                    CampusActivityManager.launchIntent(this.getContext(), intent);
                } else if (isFallInLove(speakMessage)) {
                    Intent intent = new Intent(this.getContext(), ActNewMain.class);
                    intent.putExtra("tab_index", 2);
                    CampusActivityManager.launchIntent(this.getContext(), intent);
                }
                break;
        }
    }

    /**
     * Adapter for live rooms. Its items only grow through addItems, and the adapter itself is the
     * click listener for every row it creates.
     */
    static class RecommendLiveListAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<UserMessage> items;


        public RecommendLiveListAdapter(Context context) {
            this.context = context;
            items = new ArrayList<UserMessage>();
        }

        /**
         * Appends to the current items and then asks the list to redraw.
         */
        public void addItems(List<UserMessage> list) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id only identifies an item while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveViewHolder viewHolder;
            // Holder pattern: a new row is inflated and its child views are cached in a
            // LiveViewHolder under the default tag. A recycled row gets its holder back from that
            // tag instead of searching its views again.
            if (convertView == null) {
                viewHolder = new LiveViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_recommed_item, null, false);
                viewHolder.cover = (LoadableImageView) convertView.findViewById(R.id.id_live_avatar1);
                viewHolder.name = (TextView) convertView.findViewById(R.id.id_live_name1);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.id_live_desc1);
                viewHolder.state = (TextView) convertView.findViewById(R.id.id_live_state1);
                viewHolder.background = convertView.findViewById(R.id.id_background);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LiveViewHolder) convertView.getTag();
            }
            UserMessage m = items.get(position);
            viewHolder.cover.load(m.cover);
            viewHolder.name.setText(m.name);
            viewHolder.desc.setText(m.title);
            // State picks the icon, label and background as one set. Values 0, 2 and 4 each have
            // their own set, and any other value falls back to the set used for 0; for example,
            // state 4 shows the replay icon and replay background. Every branch sets all three, so
            // a recycled row never keeps the previous row's look.
            switch (m.state) {
                case 0:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_live_playing, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_live_playOn);
                    viewHolder.background.setBackgroundResource(R.drawable.bg_hot_recommend_live);
                    break;
                case 2:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_live_preplay, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_campus_live_pre);
                    viewHolder.background.setBackgroundResource(R.drawable.bg_hot_recommend_live_pre);
                    break;
                case 4:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_live_replay, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_campus_live_replay);
                    viewHolder.background.setBackgroundResource(R.drawable.bg_hot_recommend_live_replay);
                    break;
                default:
                    viewHolder.state.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_live_playing, 0, 0, 0);
                    viewHolder.state.setText(R.string.str_live_playOn);
                    viewHolder.background.setBackgroundResource(R.drawable.bg_hot_recommend_live);
                    break;
            }
            // The item is stored under the cache_element key, separate from the holder under the
            // default tag. Both tags therefore coexist on the row, and onClick can read the row's
            // message.
            convertView.setTag(R.id.cache_element, items.get(position));
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the message tagged in getView; only a tagged row launches anything. roomId is
            // turned into a string for the "room_id" extra.
            UserMessage userMessage = (UserMessage) v.getTag(R.id.cache_element);
            if (userMessage != null) {
                Intent intent = new Intent(context, ActCampusLivePre.class);
                intent.putExtra("room_id", String.valueOf(userMessage.roomId));
                CampusActivityManager.launchIntent(context, intent);
            }
        }

        class LiveViewHolder {
            LoadableImageView cover;
            TextView name;
            TextView desc;
            TextView state;
            View background;
        }
    }

    /**
     * Adapter for user recommendations, used for both the type 9 and the type 10 strip; fromNotice
     * decides what a tap opens.
     */
    static class NearbyUserAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<UserMessage> users;
        private boolean fromNotice = false;
        /**
         * Used only to measure school names for ellipsizing. The constructor replaces it with a
         * paint set to the small theme text size.
         */
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        public NearbyUserAdapter(Context context, boolean fromNotice) {
            this.context = context;
            users = new ArrayList<UserMessage>();
            this.fromNotice = fromNotice;

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.parseColor("#aeaeae"));
            textPaint.setTextSize(context.getResources()
                    .getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_small));
        }

        public void addUsers(List<UserMessage> sources) {
            users.addAll(sources);
            notifyDataSetChanged();
        }

        public void setFromNotice(boolean fromNotice) {
            this.fromNotice = fromNotice;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_recom_nearby_item, null, false);
                viewHolder.avatar = (CropLoadableImageView) convertView.findViewById(R.id.id_live_avatar1);

                viewHolder.name = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                viewHolder.school = (TextView) convertView.findViewById(R.id.id_school);
                viewHolder.sex = (TextView) convertView.findViewById(R.id.id_sex);
                viewHolder.sexIcon = (ImageView) convertView.findViewById(R.id.id_sex_picture);
                viewHolder.distance = (TextView) convertView.findViewById(R.id.id_distance);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserMessage m = users.get(position);
            // Prefers the cover image and falls back to the avatar only when the cover is null or
            // empty.
            if (!TextUtils.isEmpty(m.cover)) {
                viewHolder.avatar.load(m.cover);
            } else {
                viewHolder.avatar.load(m.avatar);
            }

            // A missing name or school becomes an empty string, so setText and ellipsize always
            // get non-null text.
            viewHolder.name.setText(TextUtils.isEmpty(m.name) ? "" : m.name);
            String school = TextUtils.isEmpty(m.school_name) ? "" : m.school_name;

            // The school text is cut to fit 80dp as measured with textPaint. A name wider than
            // that keeps as many leading characters as fit and ends with an ellipsis.
            int width = ConvertUtil.convertDpToPixel(80f);

            String text = TextUtils.ellipsize(school, textPaint,
                    width,
                    TextUtils.TruncateAt.END).toString();
            viewHolder.school.setText(text);

            // Cleared first because rows are recycled; otherwise a user without a valid age would
            // show the age and icon left over from a previous user.
            viewHolder.sex.setText("");
            viewHolder.sexIcon.setImageResource(0);

            // The sex field holds the age text, which is shown only when birthday parses to a
            // positive number and the computed age is also positive. Otherwise the field stays
            // empty, and the branch below still sets its colour.
            if (ConvertUtil.stringToLong(m.birthday) > 0) {
                int age = DateUtil.getAgeInYears(m.birthday);
                if (age > 0) {
                    viewHolder.sex.setText(String.valueOf(age));
                }
            }

            // Only the value 2 gets the woman icon and colour; every other value, including an
            // unset one, gets the man icon and colour.
            if (m.sex == 2) {
                //女生
                viewHolder.sexIcon.setImageResource(R.drawable.ic_recommend_woman);
                viewHolder.sex.setTextColor(Color.parseColor("#ff7373"));
            } else {
                //男生
                viewHolder.sexIcon.setImageResource(R.drawable.ic_recommend_man);
                viewHolder.sex.setTextColor(Color.parseColor("#75c8f3"));
            }

            //格式化距离
            viewHolder.distance.setText(SearchFriendCommonAdapter.formatDistance(ConvertUtil.stringToDouble(m.distance)));

            convertView.setTag(R.id.cache_element, users.get(position));
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            UserMessage userMessage = (UserMessage) v.getTag(R.id.cache_element);
            // With fromNotice set, a tap opens ActNewMain on tab 2 with the user's id plus the
            // refresh and from-notice flags. Otherwise it opens ActSimpleProfile with a CacheUser
            // built from the id, name and avatar.
            if (fromNotice) {
                Intent intent = new Intent(context, ActNewMain.class);
                intent.putExtra("tab_index", 2);
                intent.putExtra("friendUserId", userMessage.id);
                intent.putExtra("need_refresh_page", true);
                intent.putExtra("from_notice", true);
                CampusActivityManager.launchIntent(context, intent);
            } else {
                if (userMessage != null) {
                    CacheUser user = new CacheUser(userMessage.id, userMessage.name, userMessage.avatar);
                    Intent iIntent = new Intent(context, ActSimpleProfile.class);
                    iIntent.putExtra("cache_user", user);
                    CampusActivityManager.launchIntent(context, iIntent);
                }
            }
        }

        class ViewHolder {
            CropLoadableImageView avatar;

            TextView name;
            TextView school;
            TextView sex;
            TextView distance;
            ImageView sexIcon;
        }
    }
}
