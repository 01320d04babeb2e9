package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.presenter.CircleListContract;
import com.teltano.loochadroid.circle.presenter2.CircleListPresenter;
import com.teltano.loochadroid.circle.view.CircleListView;
import com.teltano.loochadroid.circle.view.imp.CircleBannerView;
import com.teltano.loochadroid.circle.view.imp.RightNoticeView;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子信息界面
 */
public class ActCircleMain extends ActCirclePullToRefreshBase<CircleListContract<CircleListView>, ExpandableListView> implements View.OnClickListener, CircleListView {

	ExpandableListView listView;
    CircleListAdapter adapter;
    TextView applyManagerView;
    CircleBannerView banner;

    TextView connectMgrView;
    TextView myTaskView2;
    TextView createView;
    TextView myTaskView;
    View bottomLine;
    View bottom;

    RightNoticeView noticeView;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Only pulling up from the bottom of the list is enabled; there is no pull-down gesture on
        // this page.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ExpandableListView> createRefreshView() {
        PullToRefreshExpandableListView mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.id_expandable_list);
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        // The list's own dividers are switched off because each row layout has its own divider
        // view, which is shown or hidden per row.
        listView.setDividerHeight(0);
        listView.setChildDivider(getResources().getDrawable(R.drawable.transparent));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.addHeaderView(getBannerView());

        bottomLine = findViewById(R.id.id_bottom_line);
        connectMgrView = (TextView)bottomLine.findViewById(R.id.id_connect_mgr);
        createView = (TextView)bottomLine.findViewById(R.id.id_circle_create);
        myTaskView = (TextView)bottomLine.findViewById(R.id.id_my_task);

        bottom = findViewById(R.id.id_bottom);
        applyManagerView = (TextView)bottom.findViewById(R.id.id_apply_manager);
        myTaskView2 = (TextView)bottom.findViewById(R.id.id_my_task_2);

        View[] clickViews = new View[]{connectMgrView,createView,myTaskView,applyManagerView,myTaskView2};
        for(View tmpView:clickViews)
            tmpView.setOnClickListener(this);
		adapter = new CircleListAdapter(this);
		listView.setAdapter(adapter);
        setHeadRightArea(noticeView = new RightNoticeView(this));
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openNotices();
            }
        });

        setPresenter(new CircleListPresenter());
        // This must come after setPresenter, since getPresenter returns the presenter set just
        // above and the banner's presenter is added to it. The banner is the same lazily created
        // instance that was added as the list header.
        getPresenter().addSubPresenter(getBannerView().getPresenter());
		return mPullToRefreshExpandableListView;
	}

    @Override
    public void showNoticeCount(String text) {
        noticeView.setText(text);
    }

    /**
     * Created once and reused. The first call must happen after listView is assigned because
     * listView is the inflation parent.
     */
    private CircleBannerView getBannerView(){
        if(banner==null){
            LayoutInflater inflater = LayoutInflater.from(this);
            // Passing listView with attachToRoot false gives the header the list's layout params
            // without adding it to the list here.
            View view = inflater.inflate(R.layout.layout_banner_head_view,listView,false);
            banner = (CircleBannerView)view.findViewById(R.id.id_circle_banner);
        }
        return banner;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_circle_main_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public void showSelfCircles(List<CircleCommunity> dataList, boolean isAppend) {
        adapter.setMyCircles(dataList,isAppend);
    }

    @Override
    public void showCircles(List<CircleCommunity> dataList, boolean isAppend) {
        adapter.setLocalCircles(dataList, isAppend);
    }

    @Override
    public void showRecommendSchools(List<RecommendSchool> dataList, boolean isAppend) {
        adapter.setRecommendSchools(dataList, isAppend);
    }

    @Override
    public void showAdminState(boolean isSchool, UserEntity user) {
        // Set the mode before anything else. It changes the group count and which index holds
        // recommended schools, and the expand call at the end depends on both.
        adapter.setSchoolMode(isSchool);
        if(isSchool) {
            bottomLine.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the hidden bar still takes up its space.
            bottom.setVisibility(View.INVISIBLE);
            // With a null user the connect-manager label keeps whatever text and icon it already
            // had. When the user is the logged-in user, the label reads as the station manager's
            // own entry.
            if (user != null) {
                if (TextUtils.equals(user.id, LoochaCookie.getLoochaUserId())) {
                    connectMgrView.setText(R.string.str_station_manager);
                    connectMgrView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_station_manager, 0, 0, 0);
                } else {
                    connectMgrView.setText(R.string.str_connect_manager);
                    connectMgrView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connect_station_mgr, 0, 0, 0);
                }
            }
        }else{
            bottomLine.setVisibility(View.INVISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
        adapter.expandDefaultGroups();
    }

    @Override
    public void showTitle(String schoolName) {
        setTitleText(getString(R.string.str_station_suffix,schoolName));
    }

    @Override
    public String getPageId() {
        return "P_35_1";
    }

    @Override
    public void markAsRead(CircleCommunity circleInfo) {
        adapter.refreshItem(circleInfo);
    }

    @Override
    public void onClick(View view) {
        getPresenter().onClick(view);
    }

    private class CircleListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
        final int GROUP_MY = 0;
        final int GROUP_LOCAL = 1;
        final int GROUP_RECOMMEND = 2;
        List<CircleCommunity> myCircles;
        List<CircleCommunity> localCircles;
        List<RecommendSchool> recommendSchools;

        /**
         * Starts in school mode, showing three groups, until showManagerEntry sets the real mode.
         */
        boolean schoolMode = true;
        String[] groupTitles = new String[]{getString(R.string.str_my_circle),getString(R.string.str_local_school_circle),getString(R.string.str_other_circle)};
        /**
         * Has no local-school title. In non-school mode group 1 is the recommended-schools group,
         * so index 1 must be its title.
         */
        String[] shortGroupTitles = new String[]{getString(R.string.str_my_circle),getString(R.string.str_other_circle)};

        Context context;

        public CircleListAdapter(Context context){
            this.context = context;
            myCircles = new ArrayList<CircleCommunity>();
            localCircles = new ArrayList<CircleCommunity>();
            recommendSchools = new ArrayList<RecommendSchool>();
        }

        public void setSchoolMode(boolean schoolMode){
            this.schoolMode = schoolMode;
            notifyDataSetChanged();
        }

        CircleCommunity selectedItem;
        public void refreshItem(CircleCommunity circleInfo){
            // circleInfo must equal an entry of myCircles by equals, because the index is used
            // without a check. Setting readCount to noticeCount clears that row's unread badge on
            // the next bind.
            int index =  myCircles.indexOf(circleInfo);
            selectedItem = myCircles.get(index);
            selectedItem.readFloor = selectedItem.lastFloor;
            notifyDataSetChanged();
        }

        public void setMyCircles(List<CircleCommunity> dataList,boolean isAppend){
            if(dataList!=null && !dataList.isEmpty()) {
                if(!isAppend)
                    myCircles.clear();
                myCircles.addAll(dataList);
                // Notify before counting and expanding, so the list already knows the new children
                // when the group is expanded.
                notifyDataSetChanged();
                if(adapter.getChildrenCount(GROUP_MY)>0)
                    listView.expandGroup(0);
            }else{
                // A null or empty result empties "my circles". The local and recommend setters
                // instead keep their old data when given null or empty input.
                if(myCircles.size()>0){
                    myCircles.clear();
                    notifyDataSetChanged();
                }
            }
        }

        public void setLocalCircles(List<CircleCommunity> dataList,boolean isAppend){
            if(dataList!=null && !dataList.isEmpty()) {
                if(!isAppend)
                    localCircles.clear();
                localCircles.addAll(dataList);
                notifyDataSetChanged();
                if(adapter.getChildrenCount(GROUP_LOCAL)>0)
                    listView.expandGroup(1);
            }
        }

        public void setRecommendSchools(List<RecommendSchool> dataList,boolean isAppend){
            if(dataList!=null && !dataList.isEmpty()) {
                if(!isAppend)
                    recommendSchools.clear();
                recommendSchools.addAll(dataList);
                notifyDataSetChanged();
                if(schoolMode){
                    if(adapter.getChildrenCount(GROUP_RECOMMEND)>0)
                        listView.expandGroup(2);
                }else{
                    // Without the local group, recommended schools sit at index 1.
                    if(adapter.getChildrenCount(GROUP_LOCAL)>0)
                        listView.expandGroup(1);
                }
            }
        }

        /**
         * Expands only the recommend group, at index 2 in school mode and index 1 otherwise, and
         * only when it has children.
         */
        public void expandDefaultGroups(){
            if(schoolMode){
                if(adapter.getChildrenCount(GROUP_RECOMMEND)>0)
                    listView.expandGroup(2);
            }else{
                if(adapter.getChildrenCount(GROUP_LOCAL)>0)
                    listView.expandGroup(1);
            }
        }

        @Override
        public int getGroupCount() {
            // Group order is my, local, recommend in school mode, and my, recommend otherwise.
            return schoolMode?3:2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if(schoolMode){
                if(groupPosition==GROUP_MY){
                    return myCircles.size();
                }else if(groupPosition==GROUP_LOCAL){
                    return localCircles.size();
                }else if(groupPosition==GROUP_RECOMMEND){
                    return recommendSchools.size();
                }
            }else{
                // without the local group, recommended schools are the second group
                if(groupPosition==GROUP_MY){
                    return myCircles.size();
                }else if(groupPosition==1){
                    return recommendSchools.size();
                }
            }
            // Positions outside the current mode's groups report no children. getChild returns
            // null for them.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return schoolMode?groupTitles[groupPosition]:shortGroupTitles[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if(schoolMode){
                if(groupPosition==GROUP_MY){
                    return myCircles.get(childPosition);
                }else if(groupPosition==GROUP_LOCAL){
                    return localCircles.get(childPosition);
                }else if(groupPosition==GROUP_RECOMMEND){
                    return recommendSchools.get(childPosition);
                }
            }else{
                if(groupPosition==GROUP_MY){
                    return myCircles.get(childPosition);
                }else if(groupPosition==1){
                    return recommendSchools.get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LabelHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_main_label,null);
                holder = new LabelHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.id_name);
                holder.divider = convertView.findViewById(R.id.divider_1);
                convertView.setTag(holder);
            }else{
                holder = (LabelHolder)convertView.getTag();
            }
            final String title = (String) getGroup(groupPosition);
            holder.titleView.setText(title);
            // The right-side arrow points up while the group is expanded.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,isExpanded?R.drawable.ic_main_live_more_up:R.drawable.ic_main_live_more,0);
            // The first group has no top divider. Every later group shows one to separate it from
            // the group above.
            if(groupPosition==0)
                holder.divider.setVisibility(View.GONE);
            else if(groupPosition==1)
                holder.divider.setVisibility(View.VISIBLE);
            else if(groupPosition==2)
                holder.divider.setVisibility(View.VISIBLE);
            return convertView;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if(schoolMode){
                if(groupPosition==GROUP_MY){
                    // The child type picks both the layout and the holder class. A recycled
                    // convertView is only handed back for the same type, so the tag cast in each
                    // get*View matches.
                    return 0;
                }else if(groupPosition==GROUP_LOCAL){
                    return 1;
                }else if(groupPosition==GROUP_RECOMMEND){
                    return 2;
                }
            }else{
                if(groupPosition==GROUP_MY){
                    return 0;
                }else if(groupPosition==GROUP_LOCAL){
                    // In non-school mode group 1 holds RecommendSchool items, so it uses the
                    // recommend layout, type 2.
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            return schoolMode?3:2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getChildType(groupPosition, childPosition)==0?getSelfView(groupPosition, childPosition, isLastChild, convertView, parent):
                    getChildType(groupPosition, childPosition)==1?getSchoolView(groupPosition, childPosition, isLastChild, convertView, parent):
                            getChildType(groupPosition, childPosition)==2?getRecommendView(groupPosition, childPosition, isLastChild, convertView, parent):null;
        }

        private View getRecommendView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RecommendHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_main_recommend_item,null);
                holder = new RecommendHolder();
                holder.area = convertView.findViewById(R.id.id_recommend_area);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_recommend_name);
                holder.descView = (TextView)convertView.findViewById(R.id.id_recommend_desc);
                holder.divider = convertView.findViewById(R.id.id_recommend_divider);
                // The listener is attached once, at inflation. The tags below are rewritten on
                // every bind, so a reused row reports its current item when clicked.
                holder.area.setOnClickListener(this);
                convertView.setTag(holder);
            }else{
                holder = (RecommendHolder)convertView.getTag();
            }
            RecommendSchool circleInfo = (RecommendSchool)getChild(groupPosition,childPosition);
            // Recommended schools are shown as a station name built from the same format string as
            // the page title.
            holder.nameView.setText(getString(R.string.str_station_suffix,circleInfo.name));
            holder.descView.setText(context.getString(R.string.str_circle_count,circleInfo.count));
            if(isLastChild){
                holder.divider.setVisibility(View.INVISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Each row kind stores its id under its own tag key: id_content here, id_school_job
            // for local schools, and id_key for my circles. The shared click handler receives all
            // three kinds of row.
            holder.area.setTag(R.id.id_content,circleInfo.getId());
            holder.area.setTag(R.id.id_content_title,circleInfo.name);
            return convertView;
        }

        private class RecommendHolder{
            View area;
            TextView nameView;
            TextView descView;
            View divider;
        }

        private View getSchoolView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SchoolHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_main_school,null);
                holder = new SchoolHolder();
                holder.area = convertView.findViewById(R.id.id_school_area);
                holder.logo = (LoadableImageView)convertView.findViewById(R.id.id_school_logo);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_school_name);
                holder.descView = (TextView)convertView.findViewById(R.id.id_school_desc);
                holder.divider = convertView.findViewById(R.id.id_school_divider);
                holder.area.setOnClickListener(this);
                convertView.setTag(holder);
            }else{
                holder = (SchoolHolder)convertView.getTag();
            }
            CircleCommunity circleInfo = (CircleCommunity)getChild(groupPosition,childPosition);
            holder.logo.load(circleInfo.logo);
            holder.nameView.setText(circleInfo.name);
            holder.descView.setText(circleInfo.desc);
            if(isLastChild){
                holder.divider.setVisibility(View.INVISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.area.setTag(R.id.id_school_job,circleInfo.communityId);
            holder.area.setTag(R.id.id_name,circleInfo.name);
            return convertView;
        }

        private class SchoolHolder{
            View area;
            LoadableImageView logo;
            TextView nameView;
            TextView descView;
            View divider;
        }

        private View getSelfView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
            SelfHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_main_self,null);
                holder = new SelfHolder();
                holder.area = convertView.findViewById(R.id.id_self_area);
                holder.logo = (LoadableImageView)convertView.findViewById(R.id.id_self_logo);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_self_name);
                holder.verifyView = (TextView)convertView.findViewById(R.id.id_self_verify);
                holder.descView = (TextView)convertView.findViewById(R.id.id_self_desc);
                holder.noticePoint = (TextView)convertView.findViewById(R.id.id_notice_point);
                holder.divider = convertView.findViewById(R.id.id_self_divider);
                holder.area.setOnClickListener(this);
                convertView.setTag(holder);
            }else{
                holder = (SelfHolder)convertView.getTag();
            }
            CircleCommunity circleInfo = (CircleCommunity)getChild(groupPosition,childPosition);
            holder.logo.load(circleInfo.logo);
            holder.nameView.setText(circleInfo.name);
            String desc = "";
            // The description is filled only when both userName and lastMessage are non-empty, and
            // stays empty otherwise. For example, lastMessage "{username}: hi" with userName "Amy"
            // becomes "Amy: hi".
            if(!TextUtils.isEmpty(circleInfo.userName) && !TextUtils.isEmpty(circleInfo.message)){
                desc = circleInfo.message.replace("{username}",circleInfo.userName);
            }
            if(circleInfo.atFlag){
                String atString = getString(R.string.str_user_at_hint);
                SpannableStringBuilder builder = new SpannableStringBuilder(atString+desc);
                // Only the at-me prefix is colored red, from 0 to atString.length(). The
                // description after it keeps the default color.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, atString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.descView.setText(builder);
            }else{
                holder.descView.setText(desc);
            }
            // The verify badge shows only when verify equals Integer.MAX_VALUE written as a
            // decimal string, "2147483647". Any other value, including null, hides it.
            if(TextUtils.equals(circleInfo.privilege,String.valueOf(Integer.MAX_VALUE))){
                holder.verifyView.setVisibility(View.VISIBLE);
            }else{
                holder.verifyView.setVisibility(View.INVISIBLE);
            }
            // The unread count is noticeCount minus readCount, both parsed from strings. With 12
            // and 5 the badge shows "7". With 105 and 3 the difference is 102, so it shows
            // str_notice_count instead. The badge is GONE when readCount is at least noticeCount.
            if(ConvertUtil.stringToLong(circleInfo.lastFloor)>ConvertUtil.stringToLong(circleInfo.readFloor)){
                holder.noticePoint.setVisibility(View.VISIBLE);
                long reduce = ConvertUtil.stringToLong(circleInfo.lastFloor)-ConvertUtil.stringToLong(circleInfo.readFloor);
                if(reduce<100)
                    holder.noticePoint.setText(String.valueOf(reduce));
                else
                    holder.noticePoint.setText(R.string.str_notice_count);
            }else {
                holder.noticePoint.setVisibility(View.GONE);
            }

            // The last child hides its divider with INVISIBLE, so every row keeps the same height.
            if(isLastChild){
                holder.divider.setVisibility(View.INVISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.area.setTag(R.id.id_key,circleInfo.communityId);
            holder.area.setTag(R.id.id_name,circleInfo.name);
            // The whole CircleCommunity is attached so the click handler gets the same object that
            // refreshItem later looks up in myCircles.
            holder.area.setTag(R.id.cache_element,circleInfo);
            return convertView;
        }

        private class SelfHolder{
            View area;
            LoadableImageView logo;
            TextView nameView;
            TextView verifyView;
            TextView descView;
            TextView noticePoint;
            View divider;
        }
        private class LabelHolder{
            TextView titleView;
            View divider;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View v) {
            // Row clicks go to the same presenter method as the bottom bar buttons, which receives
            // the clicked view with its tags.
            getPresenter().onClick(v);
        }
    }
}
