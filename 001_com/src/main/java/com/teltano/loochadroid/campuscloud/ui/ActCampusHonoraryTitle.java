/*
 * Shows the signed-in user's profile summary above a grid of honorary-title items split into three
 * tabs. The grid, tab strip and header views are all built in createPullRefreshView.
 * HonoraryPresenter3 serves as both the item click listener and the tab listener, and items come
 * back through showCursor. reloadData redraws the header from the stored self profile and
 * refreshes the grid.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.liu.hz.view.HorizontalTabView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGoodsItem;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HonoraryPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.ResultDataView;
import com.teltano.loochadroid.campuscloud.mvp.view.TabView;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.adapter.TextTabAdapter;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.ArrayList;
import java.util.List;

public class ActCampusHonoraryTitle extends
        ActSlidingPullToRefreshBase<EmptyPresenter<ResultDataView<List<CacheGoodsItem>>>, GridView> implements ResultDataView<List<CacheGoodsItem>> {

    LoadableImageView avatarView;
    TextView nameText;
    ImageView sexIcon;
    LevelView levelView;
    TextView titleText;
    TextView creditText;
    AdapterCommodityNew<CacheGoodsItem> commodityAdapter;
    HorizontalTabView tabView;
    TextTabAdapter<TabView.TabItem> tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // commodityAdapter and tabAdapter are created in createPullRefreshView and used right
        // after this call, so the code relies on the base class building the view during
        // super.onCreate.
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.title_mgr);
        HonoraryPresenter3 presenter = new HonoraryPresenter3();
        setPresenter(presenter);
        commodityAdapter.setClickListener(presenter);
        // The listeners are attached before the first tab is selected, so the initial selection
        // happens with the presenter already in place.
        tabAdapter.setOnTabSelectedListener(presenter);
        tabAdapter.selectPosition(0);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling from the end is allowed, which loads more items; there is no pull-down
        // refresh.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @SuppressLint("NewApi")
    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(R.id.id_grid);
        tabView = (HorizontalTabView) findViewById(R.id.id_tab_area);
        // Three tabs with ids 0, 1 and 2 are added, so a limit of three per window shows them all
        // at once.
        tabView.setMaxCountOneWindow(3);
        tabAdapter = new TextTabAdapter<TabView.TabItem>(this);
        List<TabView.TabItem> items = new ArrayList<TabView.TabItem>();
        items.add(new TabView.TabItem(0, getString(R.string.free_h_t)));
        items.add(new TabView.TabItem(1, getString(R.string.normal_h_t)));
        items.add(new TabView.TabItem(2, getString(R.string.special_h_t)));
        tabAdapter.addAll(items);
        tabView.setAdapter(tabAdapter);
        avatarView = (LoadableImageView) findViewById(R.id.id_loocha_item_avatar);
        nameText = (TextView) findViewById(R.id.id_loocha_item_name);
        sexIcon = (ImageView) findViewById(R.id.id_loocha_item_sex);
        levelView = (LevelView) findViewById(R.id.id_campus_level_view);
        titleText = (TextView) findViewById(R.id.id_campus_title);
        creditText = (TextView) findViewById(R.id.id_campus_credit);
        commodityAdapter = new AdapterCommodityNew<CacheGoodsItem>(this);
        gridView.setAdapter(commodityAdapter);
        refreshUserInfo();
        return gridView;
    }

    /**
     * Reads the self profile from settings; without one, the header keeps what it showed before.
     * Admin campus accounts show the admin icon and the admin user's name instead of the profile's
     * own.
     */
    protected void refreshUserInfo() {
        CacheStudent cs = CampusSettings.getSelfProfile();
        if (cs != null) {
            String avatar = cs.avatar;
            String name = cs.name;
            if (LoochaCookie.isAdminCampus(cs.user_id)) {
                avatarView.setImageResource(R.drawable.ic_launcher_admin);
                name = LoochaCookie.getCampusAdminUser().name;
            } else {
                avatarView.load(avatar);
            }
            nameText.setText(name);
            LoochaNavigation.setVerifyNameText(nameText, cs.user_id);
            updateGenderIcon(cs.gender);
            levelView.setLevel(cs.getLevel());
            // An empty title leaves the previous text in place rather than clearing it.
            if (!TextUtils.isEmpty(cs.honorary_title)) {
                titleText.setText(cs.honorary_title);
            }
            creditText.setText(String.valueOf(cs.getCredit_sum()));
        }
    }

    // 1 is male, 2 is female, anything else hides the icon
    private void updateGenderIcon(int g) {
        sexIcon.setVisibility(View.VISIBLE);
        if (1 == g) {
            sexIcon.setImageResource(R.drawable.ic_boy_blue);
        } else if (2 == g) {
            sexIcon.setImageResource(R.drawable.ic_girl_red);
        } else {
            // INVISIBLE keeps the icon's space, so the layout around it does not shift.
            sexIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_honorary_title_new;
    }

    @SuppressLint("NewApi")
    @Override
    public void showCursor(List<CacheGoodsItem> data, boolean append) {
        if (!append) {
            commodityAdapter.clear();
        }
        commodityAdapter.addAll(data);
    }

    @Override
    public void reloadData() {
        refreshUserInfo();
        if (commodityAdapter != null) {
            commodityAdapter.notifyDataSetChanged();
        }
    }

}
