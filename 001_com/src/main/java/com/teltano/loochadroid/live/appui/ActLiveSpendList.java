/*
 * Shows a paged, pull-to-refresh list of reward records with rank markers, and sends a tapped
 * avatar's record id and avatar back to the presenter. The base activity calls
 * createPullRefreshView, which finds the list and empty-state views, attaches SpendAdapter and
 * installs the presenter from the factory. The presenter answers through showRewards, which
 * replaces or appends the adapter's records and then decides whether to reveal the empty-state
 * group. Avatar clicks go back out through the same presenter via the record stored on each avatar
 * view.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterFactory;
import com.teltano.loochadroid.live.helper.LivePresenterFactoryProvider;
import com.teltano.loochadroid.live.model.server.RewardRecord;
import com.teltano.loochadroid.live.mvp.presenter.LiveNamePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRewardView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class ActLiveSpendList extends ActSlidingPullToRefreshListView<LiveNamePresenter<LiveRewardView>, ListView> implements LiveRewardView {

    /**
     * These three fields stay null until createPullRefreshView runs, so showRewards depends on
     * that call having happened first.
     */
    PullToRefreshListView pullListView;
    SpendAdapter adapter;
    RelativeLayout emptyGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.str_live_donate));
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Mode.BOTH enables pulling from both the start and the end of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // Both lookups need the body layout from getBodyLayoutId to contain these ids, or the
        // casts and later calls fail.
        pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        emptyGroup = (RelativeLayout) findViewById(R.id.id_empty_group);
        // A null divider with zero height removes the separators between rows.
        pullListView.getRefreshableView().setDividerHeight(0);
        pullListView.getRefreshableView().setDivider(null);
        adapter = new SpendAdapter(this);
        pullListView.setAdapter(adapter);
        LivePresenterFactory manager = LivePresenterFactoryProvider.getInstance();
        // The presenter comes from the live presenter factory rather than being created by this screen.
        setPresenter(manager.getSalaryPresenter());
        return pullListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_live_spend_list;
    }

    @Override
    public void showRewards(List<RewardRecord> records,boolean isAdd) {
        adapter.showRewards(records, isAdd);

        // The check uses the adapter's merged count, so an empty page appended to a non-empty list
        // keeps the empty group hidden.
        if(adapter.getCount() > 0) {
            emptyGroup.setVisibility(View.INVISIBLE);
        } else {
            // The empty group appears only after 1400 ms and only if the list is still empty then,
            // so rows arriving within that window keep it hidden; this branch never hides an
            // already visible group.
            emptyGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getCount() == 0) {
                        emptyGroup.setVisibility(View.VISIBLE);
                    }
                }
            },1400);
        }
    }

    /**
     * Caches a row's subviews as the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        LoadableImageView avatar;
        TextView name;
        ImageView sexIcon;
        TextView school;
        TextView donate;
        ImageView positionBg;
        TextView position;
        TextView positionBottom;
    }

    /**
     * Owns the list that backs the rows; list order is rank order, with position 0 shown as rank
     * 1.
     */
    class SpendAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        ArrayList<RewardRecord> records;

        public SpendAdapter(Context context) {
            this.context = context;
            this.records = new ArrayList<RewardRecord>();
        }

        /**
         * With isAdd true the page is appended, otherwise the old records are cleared first;
         * rewards must not be null, since ArrayList.addAll throws on null.
         */
        public void showRewards(List<RewardRecord> rewards,boolean isAdd) {
            if(isAdd){
                records.addAll(rewards);
            }else {
                records.clear();
                records.addAll(rewards);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        public RewardRecord getRecord(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so it does not follow a record across a replace.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_spend_item, null);
                holder.avatar = (LoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                holder.name = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                holder.sexIcon = (ImageView) convertView.findViewById(R.id.id_sex);
                holder.school = (TextView) convertView.findViewById(R.id.id_school);
                holder.donate = (TextView) convertView.findViewById(R.id.id_live_donate);
                holder.positionBg = (ImageView)convertView.findViewById(R.id.id_bg_live_position);
                holder.position= (TextView)convertView.findViewById(R.id.id_live_position);
                holder.positionBottom = (TextView)convertView.findViewById(R.id.id_live_position_bottom);
                convertView.setTag(holder);
                // The listener is attached once, when the row is first built; the record it acts
                // on is read from the avatar's tag at click time, and getView rewrites that tag on
                // every bind.
                holder.avatar.setOnClickListener(this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions 0 to 2 get a colored marker and ranks 1 to 3, all others a white marker
            // and blank text; every branch sets both, so a recycled row never keeps an earlier
            // rank.
            switch (position){
                case 0:
                    holder.positionBg.setBackgroundResource(R.color.color_love_area_orange);
                    holder.position.setText("1");
                    break;
                case 1:
                    holder.positionBg.setBackgroundResource(R.color.light_yellow);
                    holder.position.setText("2");
                    break;
                case 2:
                    holder.positionBg.setBackgroundResource(R.color.color_love_area_blue);
                    holder.position.setText("3");
                    break;
                default:
                    holder.positionBg.setBackgroundResource(com.teltano.loochadroid.vr.R.color.white);
                    holder.position.setText("");
                    break;
            }
            // Every fifth entry shows its rank below the item
            if((position +1)%5 == 0){
                int value = (position +1)/5;
                if(value > 0){
                    holder.positionBottom.setText(""+(position +1));
                }
            }else{
                holder.positionBottom.setText("");
            }
            RewardRecord record = records.get(position);
            // Each field is reset when its value is empty so a recycled row does not show the
            // previous record's data.
            if (!TextUtils.isEmpty(record.avatar)) {
                holder.avatar.load(record.avatar);
            } else {
                holder.avatar.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(record.name)) {
                holder.name.setText(record.name);
            } else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(record.schoolName)) {
                holder.school.setText(record.schoolName);
            } else {
                holder.school.setText("");
            }
            // Gender 1 and 2 pick an icon; any other value hides it with INVISIBLE, so the icon
            // still takes its space in the row.
            if(record.gender==1){
                holder.sexIcon.setImageResource(R.drawable.ic_boy_blue);
                holder.sexIcon.setVisibility(View.VISIBLE);
            }else if(record.gender==2){
                holder.sexIcon.setImageResource(R.drawable.ic_girl_red);
                holder.sexIcon.setVisibility(View.VISIBLE);
            }else{
                holder.sexIcon.setVisibility(View.INVISIBLE);
            }
            // money is a string that is converted by ConvertUtil.stringToLong and printed back as
            // a number; null shows a blank amount.
            if (record.money != null) {
                holder.donate.setText(String.valueOf(ConvertUtil.stringToLong(record.money)));
            } else {
                holder.donate.setText("");
            }
            // Storing the record under R.id.cache_element is what lets onClick find the record for
            // this avatar.
            holder.avatar.setTag(R.id.cache_element, record);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // A view that was never bound has no such tag, so the cast gives null and the click is
            // ignored.
            RewardRecord record = (RewardRecord) view.getTag(R.id.cache_element);
            if(record != null){
                getPresenter().updateName(String.valueOf(record.id), record.avatar);
            }
        }
    }

}
