/*
 * Shows a home-page strip of recommended groups in a horizontal list, driven by a
 * HotGroupPresenter. The presenter pushes data through setHotGroupView, which hides the no-network
 * placeholder when there are groups and refills GroupAdapter. Clicks on the header, on the
 * cache-reload view and on any row go back to the presenter, rows passing their group id. Page
 * statistics start in onResume and stop in onPause, and any failure there is only printed.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.HotGroupView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HotGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HotGroupPresenterImpl;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticListener;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.CircleImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DisplayUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门的群推荐页面
 */
public class SubPageHotGrpRecommand extends BaseLayout<HotGroupPresenter<HotGroupView>> implements View.OnClickListener, HotGroupView, StatisticListener {
    private HorizontalListView groupList;
    private GroupAdapter adapter;
    /**
     * The placeholder and groupList are toggled as a pair by setNoNetworkVisible.
     */
    private View noNetworkView;
    private View loadCacheView;
    private View groupView;

    public SubPageHotGrpRecommand(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubPageHotGrpRecommand(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("WrongViewCast")
    private void init(Context context) {
        // Inflation into this layout must come before every findViewById call below.
        LayoutInflater.from(context).inflate(R.layout.layout_hot_group_plug_age, this);
        groupView = findViewById(R.id.id_group);
        groupList = (HorizontalListView) findViewById(R.id.id_list);
        adapter = new GroupAdapter();
        noNetworkView = findViewById(R.id.id_container_no_network);
        loadCacheView = findViewById(R.id.id_load_cache_data);
        // The top margin in dp for the placeholder; the cast requires its parent to be a
        // RelativeLayout.
        int h = 35;
        ((RelativeLayout.LayoutParams) noNetworkView.getLayoutParams()).setMargins(0, DisplayUtil.dipToPx(getContext(), h), 0, 0);
        groupList.setAdapter(adapter);

        // The presenter is installed before the click listeners, which call getPresenter().
        setPresenter(new HotGroupPresenterImpl());

        // Only an offline start shows the placeholder; when online, the list stays visible and
        // empty until data arrives.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            setNoNetworkVisible(true);
        }

        groupView.setOnClickListener(this);
        loadCacheView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statistics start after the base resume and stop before the base pause, mirroring each
        // other.
        startStatistic();
    }

    @Override
    public String getPageName() {
        // The page identifier reported to statistics.
        return "P_15_8";
    }

    @Override
    public void onPause() {
        stopStatistic();
        super.onPause();
    }

    @Override
    public String getModel() {
        return getClass().getSimpleName();
    }

    @Override
    public void startStatistic() {
        try {
            StatisticManager.getInstance().markStart(this);
        } catch (Exception e) {
            //统计异常不需要崩溃处理
            e.printStackTrace();
        }
    }

    @Override
    public void stopStatistic() {
        try {
            StatisticManager.getInstance().onEnd(this);
        } catch (Exception e) {
            //统计异常不需要崩溃处理
            e.printStackTrace();
        }

    }

    @Override
    public void setHotGroupView(List<GroupRecommend> groups) {
        // An empty list leaves the current visibility alone but still clears the adapter. groups
        // must be non-null.
        if (groups.size() > 0) {
            setNoNetworkVisible(false);
        }
        adapter.setGroups(groups);
    }

    @Override
    public void onClick(View view) {
        // The presenter decides the action from the view id.
        getPresenter().onViewClick(view.getId());
    }

    public void setNoNetworkVisible(boolean visible) {
        // Exactly one of the placeholder and the list is visible after each call.
        if (visible) {
            noNetworkView.setVisibility(VISIBLE);
            groupList.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(GONE);
            groupList.setVisibility(VISIBLE);
        }
    }

    class GroupAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * setGroups copies into this list, so later changes to the caller's list don't reach the
         * adapter.
         */
        List<GroupRecommend> groups = new ArrayList<>();
        /**
         * Separate view types keep a recycled last row, with its divider shown, from being reused
         * for a normal row.
         */
        private final int VIEW_TYPE_NORMAL = 0;
        private final int VIEW_TYPE_LAST = 1;

        public void setGroups(List<GroupRecommend> groups) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            // Only the final position is VIEW_TYPE_LAST; in a one-item list, position 0 < 0 is
            // false, so that item is last.
            if (position < getCount() - 1) {
                return VIEW_TYPE_NORMAL;
            } else {
                return VIEW_TYPE_LAST;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GroupItemHolder holder;
            if (null == view) {
                // The row is inflated with a null parent, so its layout params are set by hand
                // below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_group_recommend, null);
                holder = new GroupItemHolder();
                holder.avatar = (CircleImageView) view.findViewById(R.id.id_avatar);
                holder.title = (TextView) view.findViewById(R.id.id_title);
                holder.category = (ImageView) view.findViewById(R.id.id_category);
                holder.subTitle = (TextView) view.findViewById(R.id.id_sub_title);
                holder.image = (CircleImageView) view.findViewById(R.id.id_image);
                holder.divider = view.findViewById(R.id.id_divider2);
                // The adapter itself handles every row click, reading the group id from the tag.
                view.setOnClickListener(this);
                view.setTag(holder);
                view.setLayoutParams(createItemLayoutParams());
                // The divider is shown only when a last-type row is created; normal rows never
                // turn it on.
                if (VIEW_TYPE_LAST == getItemViewType(i)) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                holder = (GroupItemHolder) view.getTag();
            }
            // The tag is set on every bind because row views are recycled; onClick casts it back
            // to Long.
            view.setTag(R.id.group, ConvertUtil.stringToLong(groups.get(i).groupId));
            holder.avatar.loadImage(groups.get(i).logo);
            holder.title.setText(groups.get(i).name);
            //更换对应分类的图片
            if (groups.get(i).type == 1) {
                holder.category.setImageResource(R.drawable.bg_hot_group_recommend);
                holder.subTitle.setMaxLines(5);
            } else if (groups.get(i).type == 2) {
                holder.category.setImageResource(R.drawable.bg_hot_group_share);
                holder.subTitle.setMaxLines(3);
            } else if (groups.get(i).type == 3) {
                holder.category.setImageResource(R.drawable.bg_hot_group_recruit);
                holder.subTitle.setMaxLines(5);
            }
            // TextUtils.isEmpty also treats null as empty, so a missing message hides the line.
            if (!TextUtils.isEmpty(groups.get(i).message)) {
                SpannableString spannableString = TextFormatUtil.format(groups.get(i).message, getContext(), true);
                holder.subTitle.setText(spannableString);
                holder.subTitle.setVisibility(VISIBLE);
            } else {
                holder.subTitle.setVisibility(GONE);
            }
            // The optional picture is shown only when a URL is present.
            if (!TextUtils.isEmpty(groups.get(i).image)) {
                holder.image.setVisibility(VISIBLE);
                holder.image.loadImage(groups.get(i).image);
            } else {
                holder.image.setVisibility(GONE);
            }
            return view;
        }

        private ViewGroup.LayoutParams createItemLayoutParams() {
            // Before the list is laid out (height under 10 px, such as 0), the row uses
            // MATCH_PARENT instead.
            int height = groupList.getHeight();
            if (height < 10) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        @Override
        public void onClick(View v) {
            // The statistics event begins before the group is opened.
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("HotGroupRecommend"));
            getPresenter().openGroup((Long) v.getTag(R.id.group));
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        class GroupItemHolder {
            CircleImageView avatar;
            TextView title;
            ImageView category;
            TextView subTitle;
            CircleImageView image;
            View divider;
        }
    }
}
