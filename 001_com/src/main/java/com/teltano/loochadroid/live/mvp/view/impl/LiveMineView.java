/*
 * Builds a pull-to-refresh list page with a header of profile info, counters and buttons above a
 * list of favored users. The list and header are created inside getPullToRefreshBase, which also
 * installs the presenter from LivePresenterProvider. The presenter then pushes data back through
 * setInfo, setAvatar, setFavorState and showFavors. Header clicks go to the presenter's
 * onFavorClick, except the more button and the friend view, which toggle whether the adapter shows
 * any rows. Row clicks are routed by view id to addFavor, removeFavor or showFavor, each given the
 * VideoFavorInfo stored in the clicked view's tag.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLiveMain;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.mvp.presenter.VideoFavorPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAnchorInfoView;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveMineView extends PullToRefreshLayout<VideoFavorPresenter<LiveAnchorInfoView>, ListView> implements View.OnClickListener, LiveAnchorInfoView, ActCampusLiveMain.PageTitleProvider {

    /**
     * Found in the page layout rather than the header, yet assigned inside initHeadView.
     */
    PullToRefreshListView listView;
    FavorAdapter favorAdapter;
    View headView;
    View fansGroupView;
    TextView fansCountText;
    ImageView moreButton;
    MinePageAvatarView avatarView;
    TextView hisDescText;
    View fansView;
    View hisView;
    View allReceiveView;

    public LiveMineView(Context context) {
        super(context);
    }

    public LiveMineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only a pull at the list's end triggers the refresh callback; pulling down from the top
        // does nothing.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase getPullToRefreshBase() {
        // initHeadView must run first: it assigns both listView and headView, and the next lines
        // use both.
        initHeadView();
        favorAdapter = new FavorAdapter(getContext());
        // The header is added before setAdapter, since ListView on older Android versions throws
        // if a header is added after an adapter is set.
        listView.getRefreshableView().addHeaderView(headView);
        listView.getRefreshableView().setAdapter(favorAdapter);
        // The presenter is taken from LivePresenterProvider's singleton rather than built here;
        // every getPresenter() call in the click handlers depends on this having run.
        setPresenter(LivePresenterProvider.getInstance().getSharePresenter());
        return listView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_live_new_mine;
    }


    private void initHeadView() {
        // Inflated with a null parent, so layout attributes on the header's root are not applied
        // from the XML.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_mine_head, null);
        fansView = headView.findViewById(R.id.id_live_fans);
        fansView.setOnClickListener(this);
        headView.findViewById(R.id.id_live_account).setOnClickListener(this);
        headView.findViewById(R.id.id_my_friend).setOnClickListener(this);
        hisView = headView.findViewById(R.id.id_live_my_his);
        hisView.setOnClickListener(this);
        allReceiveView = headView.findViewById(R.id.id_live_my_allreceive);
        allReceiveView.setOnClickListener(this);
        fansGroupView = headView.findViewById(R.id.id_live_fans_group_layout);
        fansGroupView.setOnClickListener(this);
        fansCountText = (TextView) headView.findViewById(R.id.id_fans_count);
        moreButton = (ImageView) headView.findViewById(com.teltano.loochadroid.vr.R.id.id_more);
        // Looked up on this layout, not on headView, because the list lives in
        // layout_live_new_mine.
        listView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        avatarView = (MinePageAvatarView) headView.findViewById(R.id.id_live_my_avatar);
        hisDescText = (TextView) headView.findViewById(R.id.id_live_myhis_desc);
        // Both views share this view's onClick: the more button's id takes the collapse branch
        // there, while the fans count falls through to the presenter.
        View[] clickableViews = {fansCountText, moreButton};
        for (View view : clickableViews) view.setOnClickListener(this);

    }

    @Override
    public int getPageTitle() {
        return R.string.str_main_live_tab3;
    }

    @Override
    public String getPageName() {
        return "P_39_4";
    }

    /**
     * Starts true with the favor rows visible; each click on the more or friend view flips it
     * together with the adapter's hidden flag, so the two always stay opposite.
     */
    boolean isCollapsed = true;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Every id except the more button and the friend entry goes to the presenter, which
        // receives the clicked view itself.
        if (vId != com.teltano.loochadroid.vr.R.id.id_more&&vId!=R.id.id_my_friend) {
            getPresenter().onFavorClick(v);
            return;
        }
        // First click swaps the icon and makes the adapter report zero rows; the second click
        // restores the icon and the rows.
        if (isCollapsed) {
            moreButton.setImageResource(com.teltano.loochadroid.R.drawable.ic_main_live_more);
            isCollapsed = false;
            favorAdapter.setHidden(true);
        } else {
            isCollapsed = true;
            moreButton.setImageResource(R.drawable.ic_other_tags_fang);
            favorAdapter.setHidden(false);
        }
    }

    @Override
    public void setInfo(AnchorInfo info) {
        // A null info leaves the header exactly as it was.
        if (info == null)
            return;
        if (info.followerCount != null) {
            fansCountText.setText(String.valueOf(info.followerCount));
        }
        // A missing hisCount is shown as 0 through the same format string, so old text never
        // lingers.
        if(info.hisCount!=null){
            hisDescText.setText(getResources().getString(R.string.str_live_his_count, info.hisCount));
        }else{
            hisDescText.setText(getResources().getString(R.string.str_live_his_count,0));
        }
        // Only type 0 shows the fans, fans group, received and history entries; a null or any
        // other type hides all four with GONE. setFavorState also sets the fans group's
        // visibility, so whichever runs last decides it.
        if (info.type != null && info.type == 0) {
            fansView.setVisibility(VISIBLE);
            fansGroupView.setVisibility(VISIBLE);
            allReceiveView.setVisibility(VISIBLE);
            hisView.setVisibility(VISIBLE);
        } else {
            fansView.setVisibility(GONE);
            fansGroupView.setVisibility(GONE);
            allReceiveView.setVisibility(GONE);
            hisView.setVisibility(GONE);
        }
    }


    @Override
    public void showFavors(List<VideoFavorInfo> data, boolean hasMore) {
        // Null entries and entries with a null state are removed from the caller's list in place.
        // The index steps back after each removal so the element shifted into slot i is checked
        // too. For example, [a, null, null, b] removes at i=1 twice, then checks b. getView
        // depends on this because it switches on the unboxed state.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if(data.get(i)==null||data.get(i).state==null){
                    data.remove(i);
                    i--;
                }
            }
            // Null data skips the adapter entirely, so the list is neither cleared nor redrawn.
            favorAdapter.addFavors(data, hasMore);
        }
    }

    @Override
    public void setAvatar(List<String> users) {

        // The width fits min(count, 5) avatars, each as wide as the view's measured height,
        // overlapping by 5dp. For example, 3 users at a height of 40px, with 5dp equal to 10px,
        // give 3*40 - 2*10 = 100px. A null or empty list keeps the current width.
        if (users != null && !users.isEmpty()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = (users.size() < 5 ? users.size() : 5) * avatarView.getMeasuredHeight() - ((users.size() < 5 ? users.size() : 5) - 1) * ConvertUtil.convertDpToPixel(5);
            avatarView.setLayoutParams(params);
        }
        // Called for null and empty lists too, so MinePageAvatarView receives those cases as well.
        avatarView.setAvatar(users);
    }

    @Override
    public void setFavorState(boolean hasFavorData) {
        // Having favor data hides the fans group layout; having none shows it. The guard is needed
        // because headView exists only after getPullToRefreshBase has run.
        if (headView != null) {
            headView.findViewById(R.id.id_live_fans_group_layout).setVisibility(hasFavorData ? GONE : VISIBLE);
        }
    }

    /**
     * Caches a row's child views in the row's default tag, so recycled rows skip findViewById.
     */
    static class FavorViewHolder {
        CropLoadableImageView avatarView;
        TextView nameView;
        TextView schoolView;
        TextView conditionView;
        TextView actionView;
    }

    /**
     * Holds the favor rows shown under the header. The hidden flag makes the adapter report zero
     * rows without discarding the list, so toggling back shows them again.
     */
    class FavorAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<VideoFavorInfo> favors;
        boolean hidden = false;

        public FavorAdapter(Context context) {
            this.context = context;
            favors = new ArrayList<VideoFavorInfo>();
        }

        /**
         * hasMore true appends a page; false replaces the whole list. Null data leaves the list
         * untouched but still triggers a redraw.
         */
        public void addFavors(List<VideoFavorInfo> data, boolean hasMore) {
            if (data != null) {
                if (hasMore)
                    favors.addAll(data);
                else {
                    favors.clear();
                    favors.addAll(data);
                }
            }
            notifyDataSetChanged();
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // While hidden, the adapter reports 0 rows but favors keeps its contents.
            return hidden ? 0 : favors.size();
        }

        @Override
        public Object getItem(int position) {
            return favors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavorViewHolder holder;
            if (convertView == null) {
                holder = new FavorViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_mine_favor_item, null);
                holder.avatarView = (CropLoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                holder.nameView = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                holder.schoolView = (TextView) convertView.findViewById(R.id.id_school);
                holder.conditionView = (TextView) convertView.findViewById(R.id.id_condition);
                holder.actionView = (TextView) convertView.findViewById(R.id.id_mian_live_add_favor);
                // Listeners are attached once per inflated row. The adapter handles them itself
                // and tells sources apart by view id and the cache_element tag.
                holder.actionView.setOnClickListener(this);
                holder.avatarView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (FavorViewHolder) convertView.getTag();
            }
            VideoFavorInfo favor = favors.get(position);
            if(favor!=null&&favor.otherUser!=null){
                if (!TextUtils.isEmpty(favor.otherUser.name)) {
                    holder.nameView.setText(favor.otherUser.name);
                } else {
                    holder.nameView.setText("");
                }

                // The image falls back from the user's avatar, to the favor's cover, to clearing
                // the image, so a recycled row does not keep the previous picture.
                if (!TextUtils.isEmpty(favor.otherUser.avatar)) {
                    holder.avatarView.load(favor.otherUser.avatar);
                } else {
                    if (!TextUtils.isEmpty(favor.getCover())) {
                        holder.avatarView.load(favor.getCover());
                    } else {
                        holder.avatarView.setImageDrawable(null);
                    }
                }

                if (!TextUtils.isEmpty(favor.otherUser.schoolName)) {
                    holder.schoolView.setText(favor.otherUser.schoolName);
                } else {
                    holder.schoolView.setText("");
                }
                // Sex "1" puts the blue boy icon to the right of the name and "2" the red girl
                // icon; any other value or an empty one clears the drawables.
                if (!TextUtils.isEmpty(favor.otherUser.sex)) {
                    if (TextUtils.equals(favor.otherUser.sex, "1")) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
                    } else if (TextUtils.equals(favor.otherUser.sex, "2")) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
                    } else {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            if (favor != null) {
                if(favor.attentState!=null&&favor.attentState==1) {
                    holder.actionView.setText(context.getResources().getString(R.string.str_live_mine_unfavor));
                    holder.actionView.setBackgroundResource(R.drawable.bg_live_mine_item_unselect);
                }else{
                    holder.actionView.setText(context.getResources().getString(R.string.str_live_mine_add_favor));
                    holder.actionView.setBackgroundResource(R.drawable.bg_live_mine_item_select);
                }
                RelativeLayout.LayoutParams schoolParams = (RelativeLayout.LayoutParams) holder.schoolView.getLayoutParams();
                // showFavors already dropped null states, so unboxing here does not throw. States
                // 1 and 8 show the live label and state 2 the str_campus_live_pre label, both with
                // 5dp above the school line. State 4 and all others hide the label and use 10dp
                // instead.
                switch (favor.state) {
                    case 1:
                    case 8:
                        schoolParams.topMargin = ConvertUtil.convertDpToPixel(5);
                        holder.conditionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_liveon, 0, 0, 0);
                        holder.conditionView.setVisibility(View.VISIBLE);
                        holder.conditionView.setTextColor(Color.parseColor("#02b8cd"));
                        holder.conditionView.setText(R.string.str_live_playOn);
                        break;
                    case 2:
                        schoolParams.topMargin = ConvertUtil.convertDpToPixel(5);
                        holder.conditionView.setTextColor(context.getResources().getColor(R.color.color_live_state_pre));
                        holder.conditionView.setVisibility(View.VISIBLE);
                        holder.conditionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_pre, 0, 0, 0);
                        holder.conditionView.setText(R.string.str_campus_live_pre);
                        break;
                    case 4:
                        schoolParams.topMargin = ConvertUtil.convertDpToPixel(10);
                        holder.conditionView.setVisibility(View.GONE);
                        break;
                    default:
                        schoolParams.topMargin = ConvertUtil.convertDpToPixel(10);
                        holder.conditionView.setVisibility(View.GONE);
                        break;
                }
                // The params are set back so the changed margin takes effect on a recycled row.
                holder.schoolView.setLayoutParams(schoolParams);
            }
            // The favor is tagged on the row, the avatar and the action button, because each is a
            // separate click source and onClick reads the item from whichever view was hit.
            convertView.setTag(R.id.cache_element, favor);
            holder.avatarView.setTag(R.id.cache_element, favor);
            holder.actionView.setTag(R.id.cache_element, favor);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // info is null for a row bound to a null favor; every branch checks it before calling
            // the presenter.
            VideoFavorInfo info = (VideoFavorInfo) v.getTag(R.id.cache_element);
            switch (v.getId()) {
                // An avatar tap calls addFavor. The action button logs an event and calls
                // removeFavor. Any other source, such as the row itself, logs a different event
                // and calls showFavor.
                case com.teltano.loochadroid.vr.R.id.id_avatar:
                    if (info != null) {
                        getPresenter().addFavor(info);
                    }
                    break;

                case R.id.id_mian_live_add_favor:
                    StatisticsAgentUtil.onEvent(context, "E_39_4_3");
                    if (info != null) {
                        getPresenter().removeFavor(info);
                    }
                    break;
                default:
                    StatisticsAgentUtil.onEvent(context, "E_39_4_2");
                    if(info!=null){
                        getPresenter().showFavor(info);
                    }

                    break;
            }
        }
    }

}
