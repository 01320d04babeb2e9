/*
 * Shows the user's red-package history as a pull-to-refresh list with a summary header (avatar,
 * wallet sum, received and sent counts). A BonusHistoryPresenterImpl loads the pages and hands
 * each one to showCursor. showCursor refreshes the header through bindHeader and passes the page's
 * entries to RedPackageAdapter. The adapter either replaces its list or appends to it, depending
 * on the addMore flag. Tapping a row reads the BonusHistory stored on that row's view and asks the
 * presenter to show it.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BonusHistoryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BonusHistoryPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.BonusHistoryView;
import com.teltano.loochadroid.model.server.pay.BonusHistory;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the activity, the row click listener for the adapter, and the BonusHistoryView callback
 * target for the presenter.
 */
public class ActRedPackageRecord extends ActSlidingPullToRefreshListView<BonusHistoryPresenter<BonusHistoryView>,ListView> implements View.OnClickListener,BonusHistoryView{
    private UserAvatarView avatarView;
    private TextView messageText;
    private TextView messageTextTwo;
    private TextView messageTextThree;
    private TextView walletSumText;
    private TextView countText;
    private RedPackageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadingStateChanged(false,false);
        setTitleResource(R.string.red_package_record);
        setHeadBackgroundColor(getResources().getColor(R.color.color_red_package_red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setPresenter(new BonusHistoryPresenterImpl());
    }
    @Override
    protected PullToRefreshBase.Mode getRefreshMode(){
        // Mode.BOTH turns on the library's pull gesture at both the top and the bottom of the
        // list.
        return PullToRefreshBase.Mode.BOTH;
    }
    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.id_list);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        // The header is inflated without a parent because ListView.addHeaderView attaches it
        // itself.
        View headView = getLayoutInflater().inflate(R.layout.layout_red_package_for_group_head_small_avatar,null);
        avatarView = (UserAvatarView)headView.findViewById(R.id.id_avatar);
        messageText = (TextView)headView.findViewById(R.id.id_red_package_message);
        messageTextTwo = (TextView)headView.findViewById(R.id.id_red_package_message_2);
        messageTextThree = (TextView)headView.findViewById(R.id.id_red_package_message_3);
        walletSumText  = (TextView)headView.findViewById(R.id.id_my_wallet_sum);
        countText = (TextView)headView.findViewById(R.id.id_count);
        // Only the avatar, wallet sum and third message line stay visible in the header; these
        // three views are hidden for the whole life of the screen.
        messageText.setVisibility(View.GONE);
        messageTextTwo.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        // The header is added before setAdapter, which the ListView of older Android releases
        // requires.
        listView.getRefreshableView().addHeaderView(headView);
        adapter = new RedPackageAdapter(this,this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_new_friends_list;
    }

    static class RedPackageAdapter extends BaseAdapter{
        Context context;
        /**
         * Rows are backed by this list, which only addItems changes.
         */
        List<BonusHistory> items ;
        View.OnClickListener clickListener;
        public RedPackageAdapter(Context context,View.OnClickListener listener){
            this.context = context;
            items = new ArrayList<BonusHistory>();
            this.clickListener = listener;
        }
        /**
         * A null list is ignored and leaves the rows as they are. With add false the old rows are
         * cleared first, so a refresh replaces the list. With add true the new entries are
         * appended after the existing ones.
         */
        public void addItems(List<BonusHistory> list,boolean add){
            if(list!=null) {
                if(!add) {
                    items.clear();
                }
                items.addAll(list);
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. The ViewHolder is built only the first time a row is
            // inflated and is read back from the default tag after that.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_red_package_list_item,null);
                holder = new ViewHolder();
                holder.avatarView = (UserAvatarView)convertView.findViewById(R.id.id_avatar);
                holder.nameText = (TextView)convertView.findViewById(R.id.id_name);
                holder.countText = (TextView)convertView.findViewById(R.id.id_count);
                holder.contentText = (TextView)convertView.findViewById(R.id.id_text);
                holder.timeText = (TextView)convertView.findViewById(R.id.id_time);
                holder.divider1View = convertView.findViewById(R.id.id_divider_1);
                holder.divider2View = convertView.findViewById(R.id.id_divider_2);
                // The click listener is attached only when a row is first created; the data tag
                // below is what makes a recycled row report the right item.
                convertView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            BonusHistory bonus = items.get(position);
            // The entry is stored on the row every time the view is bound, not only at creation,
            // because a recycled row may now show a different entry; onClick reads it from here.
            convertView.setTag(R.id.id_cache_data,bonus);
            if(bonus.user!=null) {
                // For an admin-campus user id, the avatar URL is cleared first and then replaced
                // with the launcher-admin drawable, so an earlier avatar is not shown on a
                // recycled row.
                if(LoochaCookie.isAdminCampus(bonus.user.id)) {
                    holder.avatarView.setAvatar(null);
                    holder.avatarView.setImageResourceInner(R.drawable.ic_launcher_admin);
                }else{
                    holder.avatarView.setAvatar(bonus.user.avatar);
                }

                // If type is 1, the row is titled with the counterpart user's display name.
                // Otherwise bonusType 0 gives the single-package label, and any other bonusType
                // gives the group label formatted with the entry's count.
                if(bonus.type == 1) {
                    CacheUser user = new CacheUser(bonus.user);
                    holder.nameText.setText(user.getDisplayName());
                }else{
                    if(bonus.bonusType==0) {
                        holder.nameText.setText(R.string.single_red_package);
                    }else{
                        holder.nameText.setText(context.getString(R.string.group_red_package,bonus.count));
                    }
                }
            }else{
                // With no user attached, the name and avatar are reset to empty so a recycled row
                // does not keep the previous entry's values.
                holder.nameText.setText("");
                holder.avatarView.setAvatar("");
            }
            holder.timeText.setTextColor(context.getResources().getColor(R.color.text_enable));
            holder.timeText.setText(DateUtil.formatTimeAgo(context,StringUtil.parseLong(bonus.time)));
            holder.divider2View.setVisibility(View.GONE);
            // With rewardTypeId 0 the amount is shown. The sign of money picks the format string
            // and the absolute value is formatted; for example, money -250 uses
            // str_history_item_fu with formatCurrency(250). Any other reward type shows rewardName
            // instead.
            if(bonus.rewardTypeId == 0) {
                holder.countText.setText(context.getString(bonus.money>=0?R.string.str_history_item_zhen:R.string.str_history_item_fu,CommonTextUtils.formatCurrency(Math.abs(bonus.money))));
            }else{
                holder.countText.setText(bonus.rewardName);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set by getView for each bound row. A view without it, such as a null tag, is
        // ignored.
        BonusHistory history = (BonusHistory)v.getTag(R.id.id_cache_data);
        if(history!=null) {
            getPresenter().showBonus(history);
        }
    }

    @Override
    public void showCursor(BonusHistorys history,boolean addMore) {
        if(history!=null) {
            bindHeader(history);
            if(history.getList()!=null&&!history.getList().isEmpty()) {
                adapter.addItems(history.getList(),addMore);
            }
        }
    }


    /**
     * history must not be null; showCursor checks this first. The avatar is only updated when a
     * user is present. The wallet sum is parsed from a string with StringUtil.parseLong before it
     * is formatted.
     */
    public void bindHeader(BonusHistorys history){
        if(history.user!=null) {
            this.avatarView.setCacheUser(new CacheUser(history.user.id,history.user.name,history.user.avatar));
        }
        this.walletSumText.setText(CommonTextUtils.formatCurrency(StringUtil.parseLong(history.money)));
        this.messageTextThree.setText(getString(R.string.bonus_record,history.recieveCount,history.sendCount));
    }

    /**
     * Caches a row's child views so that getView does not call findViewById on every bind.
     */
    static class ViewHolder{
        public UserAvatarView avatarView;
        public TextView nameText;
        public TextView countText;
        public TextView contentText;
        public TextView timeText;
        public View divider1View;
        public View divider2View;
    }
}
