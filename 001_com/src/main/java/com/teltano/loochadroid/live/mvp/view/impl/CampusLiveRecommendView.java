/*
 * Shows a pull-to-refresh list of live rooms with an advertising banner and an empty-state group
 * in its header. getPullToRefreshBase builds the header, adapter and scroll listener and attaches
 * the shared cover presenter. The presenter then feeds rows through showAdvertiseItems (replace or
 * append), showElement (state update) and showAdvertiseError (removal), and fills the banner
 * through setAdvertise. Scrolling near the end of a page asks the presenter for more, and the
 * loadingMore flag blocks repeat requests until the next batch arrives. Banner auto-scroll starts
 * and stops with resume, pause, stop and the title/tab switch, and the banner is released on
 * detach and destroy.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveViewPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAdvertiseView;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CampusLiveRecommendView extends PullToRefreshLayout<LiveViewPresenter<LiveAdvertiseView>,ListView>
        implements NoticeTabView,LiveAdvertiseView,ActCampusLiveMain.PageTitleProvider {

    public PullToRefreshListView listView;
    View headerView;
    AdViewNew adView;
    RecommendAdapter adapter;
    RelativeLayout emptyLayout;

    /**
     * Page length used only by the load-more trigger in the scroll listener.
     */
    final int pageSize = 10;
    /**
     * Set when a load-more request is sent and cleared only in showAdvertiseItems, so if no batch
     * comes back, no further page is requested.
     */
    boolean loadingMore = false;

    public CampusLiveRecommendView(Context context) {
        super(context);
    }

    public CampusLiveRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampusLiveRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public int getPageTitle() {
        return R.string.str_main_live_tab1;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        listView = (PullToRefreshListView)findViewById(R.id.id_live_list);

        // The header is inflated with no parent and added to the list, so the banner and empty
        // group scroll with the rows and stay present when there are no items.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_recommend_head,null);
        adView = (AdViewNew)headerView.findViewById(R.id.id_ad_view);
        adView.setAdvPosition(ConvertUtil.stringToInt("9"));
        adView.setEventName("E_39_2_2");
        adView.setPagerNumberVisible(false);
        adView.setScale(0.28125f);
        emptyLayout = (RelativeLayout)headerView.findViewById(R.id.id_empty_group);

        listView.getRefreshableView().addHeaderView(headerView);

        adapter = new RecommendAdapter(getContext());
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                                              @Override
                                                              public void onScrollStateChanged(AbsListView view, int scrollState) {

                                                              }

                                                              @Override
                                                              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                                  // Requests more when the last visible position
                                                                  // modulo 10 is 6 and fewer than 10 rows lie beyond
                                                                  // it. For example, last visible 16 with 20 rows in
                                                                  // the list adapter gives 16 % 10 = 6 and 20 < 26, so
                                                                  // a load starts; with 30 rows, 30 is not below 26
                                                                  // and nothing happens. The count comes from the
                                                                  // list's own adapter, which includes header rows.
                                                                  if (listView.getRefreshableView().getLastVisiblePosition() % pageSize==(pageSize-4)
                                                                          &&listView.getRefreshableView().getAdapter().getCount() < listView.getRefreshableView().getLastVisiblePosition()+pageSize
                                                                          && !loadingMore) {
                                                                      loadingMore = true;
                                                                      getPresenter().loadMoreData();
                                                                  }
                                                              }
                                                          });
        // The presenter comes from a shared provider instead of being created per view.
        setPresenter(LivePresenterProvider.getInstance().getCoverPresenter());
        return listView;
    }

    @Override
    public void showAdvertiseItems(final List<VideoRoomElement> rooms, final boolean isAppend) {
        // Replaces or appends depending on isAppend, then frees the load-more guard so the next
        // page can be requested.
        adapter.addRooms(rooms,isAppend);
        loadingMore=false;
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(GONE);
        } else {
            // The empty group appears only after 1400 ms and only if the list is still empty then,
            // so a batch arriving soon after never flashes the empty state.
            emptyLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getCount() == 0) {
                        emptyLayout.setVisibility(VISIBLE);
                    }
                }
            },1400);
        }
    }

    @Override
    public void showElement(VideoRoomElement room) {
        adapter.updateRoom(room);
    }

    @Override
    public void showAdvertiseError(String localId) {
        // An empty id is ignored rather than matched against rooms.
        if(!TextUtils.isEmpty(localId)) {
            adapter.removeRoomById(localId);
        }
    }

    @Override
    public void setAdvertise(final List<CacheAdverInfo> mAdvInfos) {
        // A null or empty list leaves the banner with whatever data it already had.
        if(mAdvInfos != null ){
            if(!mAdvInfos.isEmpty()){
                adView.setAdDatas(mAdvInfos);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_live_recommend;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and cleared, so the later lifecycle callbacks, which all check for null, skip
        // the banner.
        if(adView != null){
            adView.release();
            adView = null;
        }
    }

    @Override
    public boolean useAnimView() {
        // The animation view is used while the adapter has not been built yet or holds no rooms.
        return adapter == null || adapter.getCount() == 0;
    }

    @Override
    public void onAnimVisible() {
        // Both the empty group and the list are hidden during the animation; finishAnim brings
        // back only the list.
        emptyLayout.setVisibility(GONE);
        listView.setVisibility(INVISIBLE);
    }

    @Override
    public void finishAnim() {
        super.finishAnim();
        listView.setVisibility(VISIBLE);
    }

    @Override
    public int getExtraPaddingTop() {
        // A negative offset of 120 dp, converted to pixels.
        return -ConvertUtil.convertDpToPixel(120f);
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new String[]{getResources().getString(R.string.title_live_main)};
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        // No notice types are mapped for this page.
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void showTitles() {
        // Switching to titles starts the banner scrolling; showTabs stops it again.
        if(adView != null){
            adView.startAutoScroll();
        }
    }

    @Override
    public void showTabs() {
        if(adView != null){
            adView.stopAutoScroll();
        }
    }

    @Override
    public void selectTab(int position) {

    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener onPageScrollChangeListener) {

    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TITLE;
    }

    @Override
    public void refreshTabs() {

    }

    @Override
    public void showPopup() {

    }

    /**
     * 将时间戳格式化为"时:分"，分钟不足两位时补0
     *
     * @param time 毫秒时间戳
     * @return 格式化后的时间
     */
    private String formatTime(Long time) {
        // new Time() uses the default time zone, and time is unboxed, so it must not be null; 9:05
        // stays unpadded in the hour, e.g. 9:05 rather than 09:05.
        Time t = new Time();
        t.set(time);
        return t.hour + ":" + (t.minute >= 10 ? t.minute : ("0" + t.minute));
    }

    @Override
    public void onStop() {
        // Stopping and pausing halt the banner, and onResume restarts it.
        super.onStop();
        if(adView != null){
            adView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null){
            adView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null){
            adView.stopAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlike onDestroy, detaching releases the banner but keeps the reference, so later calls
        // still reach it.
        super.onDetachedFromWindow();
        if(adView != null){
            adView.release();
        }
    }


    /**
     * Caches a row's child views in the row's tag so reused rows skip the findViewById lookups.
     */
    static class ViewHolder {
        CropLoadableImageView avatarImage;
        TextView nameText;
        TextView schoolText;
        TextView sexText;
        TextView titleText;
        TextView countText;
        TextView timeText;
        SimpleLoadableImageView coverImage;
        TextView conditionText;
        ImageView conditionIcon;
    }

    class RecommendAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{
        Context context;
        protected AdminActionMenu actionDialog;
        /**
         * Backing list for the rows; addRooms keeps it free of entries that are equal to ones
         * already present.
         */
        List<VideoRoomElement>items;

        public RecommendAdapter(Context context) {
            this.context = context;
            items= new ArrayList<>();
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
            return position;
        }

        public void addRooms(List<VideoRoomElement> rooms,boolean isAppend){
            // Without append the old rows are dropped first, so a replace with null rooms leaves
            // the list empty.
            if(!isAppend) {
                items.clear();
            }
            if(rooms!=null) {
                for (VideoRoomElement room : rooms) {
                    // Duplicates are judged by VideoRoomElement.equals and are skipped whether
                    // they repeat an existing row or an earlier room in the same batch.
                    if (!items.contains(room)) {
                        items.add(room);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void removeRoomById(String localLiveId) {
            for(int i=0;i<items.size();i++){
                // Matches on the string form of roomId, e.g. a roomId of 42 matches "42".
                if(TextUtils.equals(String.valueOf(items.get(i).roomId),localLiveId)){
                    items.remove(i);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and wired once; reused rows take their holder back from the
            // tag.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_recommend_item,null);
                holder.coverImage = (SimpleLoadableImageView)convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_image_show);
                holder.conditionText = (TextView)convertView.findViewById(R.id.id_condition);
                holder.avatarImage = (CropLoadableImageView)convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                holder.nameText = (TextView)convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                holder.schoolText = (TextView)convertView.findViewById(R.id.id_school);
                holder.sexText = (TextView)convertView.findViewById(R.id.id_sex);
                holder.titleText = (TextView)convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_title);
                holder.countText = (TextView)convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_count);
                holder.timeText = (TextView)convertView.findViewById(com.teltano.loochashareutil.R.id.id_time);
                holder.conditionIcon = (ImageView)convertView.findViewById(R.id.id_condition_drawable);
                // Clicks on the avatar and on the row both go to the presenter, which can read the
                // room from the cache_element tag set further down.
                holder.avatarImage.setOnClickListener(this);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            VideoRoomElement item = (VideoRoomElement)getItem(position);
            if(!TextUtils.isEmpty(item.userName)){
                holder.nameText.setText(item.userName);
                holder.nameText.setVisibility(VISIBLE);
            } else {
                holder.nameText.setVisibility(GONE);
            }
            if(!TextUtils.isEmpty(item.avatar)) {
                holder.avatarImage.load(item.avatar);
            } else {
                holder.avatarImage.setImageDrawable(null);
            }
            if(!TextUtils.isEmpty(item.schoolName)){
                holder.schoolText.setText(item.schoolName);
                holder.schoolText.setVisibility(VISIBLE);
            }else{
                holder.schoolText.setVisibility(GONE);
            }
            // Values "1" and "2" show an icon with the text cleared; any other value is shown as
            // text with the background removed.
            if(!TextUtils.isEmpty(item.sex)){
                holder.sexText.setVisibility(VISIBLE);
                if(TextUtils.equals(item.sex,"1")) {//男
                    holder.sexText.setText("");
                    holder.sexText.setBackgroundResource(R.drawable.ic_boy_blue);
                } else if(TextUtils.equals(item.sex,"2")) {//女
                    holder.sexText.setText("");
                    holder.sexText.setBackgroundResource(R.drawable.ic_girl_red);
                } else {
                    holder.sexText.setBackgroundResource(0);
                    holder.sexText.setText(item.sex);
                }
            } else {
                holder.sexText.setVisibility(GONE);
            }
            // The subtitle wins over the caption; with neither, the title is blanked so a reused
            // row shows no old text.
            if(!TextUtils.isEmpty(item.getSubtitle())) {
                holder.titleText.setText(item.getSubtitle());
            } else if(!TextUtils.isEmpty(item.getCaption())) {
                holder.titleText.setText(item.getCaption());
            } else {
                holder.titleText.setText("");
            }
            // The cover falls back to the sub-URI when the main URI is empty.
            String url = item.getUri();
            if(TextUtils.isEmpty(url)) {
                String suburl = item.getSubUri();
                holder.coverImage.load(suburl);
            } else {
                holder.coverImage.load(url);
            }
            // Reset before the switch because rows are reused; a state other than 1, 2, 4 or 8
            // leaves all three hidden.
            holder.countText.setVisibility(View.INVISIBLE);
            holder.conditionText.setVisibility(View.INVISIBLE);
            holder.conditionIcon.setVisibility(View.INVISIBLE);
            // 判断状态
            switch (item.state.intValue()) {
                // State 1 shows the live icon and label plus the online count.
                case 1:
                    holder.conditionIcon.setImageResource(R.drawable.ic_live_new_liveon);
                    holder.conditionIcon.setVisibility(View.VISIBLE);

                    holder.conditionText.setText(R.string.str_live_playOn);
                    holder.conditionText.setTextColor(getResources().getColor(com.teltano.loochadroid.R.color.color_main_percent));
                    holder.conditionText.setVisibility(View.VISIBLE);

                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setTextColor(getResources().getColor(R.color.color_group_distance));
                    holder.countText.setText(item.getOnlineNumber() + getResources().getString(R.string.str_live_online));

                    holder.timeText.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.conditionText.setVisibility(View.VISIBLE);
                    holder.conditionIcon.setImageResource(R.drawable.ic_live_new_pre);
                    holder.conditionIcon.setVisibility(View.VISIBLE);
                    holder.conditionText.setText(R.string.str_campus_live_pre);
                    holder.conditionText.setTextColor(getResources().getColor(R.color.color_live_state_pre));

                    holder.countText.setVisibility(View.VISIBLE);
                    // State 2 shows the start time in the count field, formatted as hour and
                    // minute, e.g. 14:30.
                    holder.countText.setText(context.getString(R.string.str_live_today, formatTime(item.startTime)));
                    holder.countText.setTextColor(getResources().getColor(R.color.color_live_state_pre));

                    holder.timeText.setVisibility(View.INVISIBLE);
                    break;
                // States 4 and 8 both show the replay badge; only the count colour is set, so the
                // count stays invisible.
                case 4:
                case 8:
                    holder.conditionText.setText(R.string.str_campus_live_replay);
                    holder.conditionIcon.setImageResource(R.drawable.ic_live_new_replay);
                    holder.conditionIcon.setVisibility(View.VISIBLE);
                    holder.conditionText.setTextColor(getResources().getColor(R.color.color_live_state_replay));
                    holder.conditionText.setVisibility(View.VISIBLE);

                    holder.countText.setTextColor(getResources().getColor(R.color.color_group_distance));

                    holder.timeText.setVisibility(View.INVISIBLE);
                    break;
            }

            //热门标签
            if (item.recomState != null) {
                // A recomState of 1 replaces the label, colour and icon chosen above but not their
                // visibility, so for a state outside the switch the badge stays hidden.
                if(item.recomState.intValue()==1) {
                    holder.conditionText.setText(R.string.str_campus_live_recommend);
                    holder.conditionText.setTextColor(getResources().getColor(R.color.color_live_state_recommend));
                    holder.conditionIcon.setImageResource(R.drawable.ic_live_recommend_hot);
                }
            }

            // Both the row and the avatar carry the element, for the click and long-click
            // handlers.
            convertView.setTag(R.id.cache_element, item);
            holder.avatarImage.setTag(R.id.cache_element,item);
            convertView.setOnLongClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            getPresenter().onViewClick(v);
        }

        public void updateRoom(VideoRoomElement room) {
            if (room != null) {
                for (VideoRoomElement elem : items) {
                    // Rooms are matched by the numeric roomId; only state is copied, from the
                    // first match, and with no match the list is not refreshed.
                    if (elem.getRoomId().longValue() == room.getRoomId().longValue()) {
                        elem.state = room.state;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The menu is built on the first long click and reused after that.
            if(actionDialog == null) {
                actionDialog = new AdminActionMenu();
            }
            return showAdminMenu((VideoRoomElement)v.getTag(R.id.cache_element),(Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position));
        }


        public boolean showAdminMenu(final VideoRoomElement room, final Integer position) {
            EnumSet<AdminAction> actions = null;
            // Actions are offered only when isAdVersion is true: deletion always, and adding to
            // the homepage only for a room in state 1; otherwise actions stays null.
            if (LoochaNavigation.isAdVersion()) {
                actions = AdminActionMenu.fromActions(AdminAction.DELETE_LIVE_ROOM);
                if(room.state.intValue()==1) {
                    actions.add(AdminAction.ADD_LIVE_ROOM_TO_HOMEPAGE);
                }
            }
            Intent intent = new Intent();
            // The room travels to the menu as the cache_element extra, and returning true consumes
            // the long click.
            intent.putExtra("cache_element", room);
            actionDialog.show(context, null, actions, null, intent);
            return true;
        }
    }
}
