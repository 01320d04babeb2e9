/*
 * Lists nearby same-school users in a pull-to-load horizontal list, backed by a NearByPresenter.
 * init shows one of four mutually exclusive states (no network, data, no GPS, or no location)
 * based on connectivity, the presenter's location status, the location setting and login. The
 * presenter later switches to data or no-GPS and feeds users through setDataList, which keeps a
 * few users other than the current one. View clicks are logged and forwarded by id to the
 * presenter, while avatar taps open a profile screen directly.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.mvp.view.NearByView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearByPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NearByPresenterImpl;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.ui.adapter.UserCommAdapter;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DisplayUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园页面-同校欢乐互动页面
 */
public class SubPageNearByClassmates extends BaseLayout<NearByPresenter<NearByView>>
        implements View.OnClickListener, PullToHorizontalListView.LoadListener, NearByView {

    /**
     * Pulling this list at either end reaches onTrigger.
     */
    private PullToHorizontalListView listView;
    private UserCommAdapter adapter;
    private View listItemView;
    private View mapView;
    private View noNetworkContainer;
    private View noGpsContainer;
    private View noLocationContainer;
    private View reloadButton;
    private View loadCacheView;
    private View loginButton;
    /**
     * Holds the list and is toggled against the three placeholder containers.
     */
    private View dataContainer;
    private View accostView;

    public SubPageNearByClassmates(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubPageNearByClassmates(Context context) {
        super(context);
        init(context);
    }


    @Override
    public String getPageName() {
        return "P_15_23";
    }

    @SuppressLint("WrongViewCast")
    private void init(Context context) {
        // The presenter is set first because init queries isLocated on it below.
        setPresenter(new NearByPresenterImpl());
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nearby_classmates_plug_age, this);
        listItemView = findViewById(R.id.id_list_item);
        mapView = findViewById(R.id.id_map);
        dataContainer = findViewById(R.id.id_container);
        noNetworkContainer = findViewById(R.id.id_container_no_network);
        noGpsContainer = findViewById(R.id.id_container_no_gps);
        noLocationContainer = findViewById(R.id.id_container_no_location);
        loadCacheView = findViewById(R.id.id_load_cache_data);
        accostView = findViewById(R.id.id_accost);
        reloadButton = findViewById(R.id.id_btn_2);
        loginButton = findViewById(R.id.id_btn_1);
        listView = (PullToHorizontalListView) findViewById(R.id.id_list);
        //屏幕高度大于854时需要重新布局
        if (AppContext.getInstance().getScreenHeight() > 854) {
            ((RelativeLayout.LayoutParams) listView.getLayoutParams()).setMargins(0, DisplayUtil.dipToPx(getContext(), 20), 0, 0);
            ((RelativeLayout.LayoutParams) noNetworkContainer.getLayoutParams()).setMargins(0, DisplayUtil.dipToPx(getContext(), 35), 0, 0);
            ((RelativeLayout.LayoutParams) noLocationContainer.getLayoutParams()).setMargins(0, DisplayUtil.dipToPx(getContext(), 35), 0, 0);
            ((RelativeLayout.LayoutParams) noGpsContainer.getLayoutParams()).setMargins(0, DisplayUtil.dipToPx(getContext(), 35), 0, 0);
        }
        // The list receives the arrow views from this layout.
        listView.setmArrowLeft(findViewById(R.id.id_school_arrow_left_1));
        listView.setmArrowRight(findViewById(R.id.id_school_arrow_right_1));
        adapter = new UserCommAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // Offline shows no network, and a located user shows data. When not located, the no-GPS
        // state needs location unavailable and a logged-in user; every other case shows the
        // no-location state.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            showNoNetwork();
        } else {
            if (getPresenter().isLocated()) {
                showData();
            } else {
                if (!CampusSettings.locationAvailable && LoochaCookie.isLoggedIn()) {
                    showNoGps();
                } else {
                    showEmptyState();
                }
            }
        }
        loginButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        // This object serves as both the refresh and the more listener, so pulls at either end run
        // onTrigger.
        listView.setmOnRefreshListener(this);
        listView.setmOnMoreListener(this);
        listItemView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        loadCacheView.setOnClickListener(this);
        accostView.setOnClickListener(this);
    }

    /**
     * 显示空状态
     */
    private void showEmptyState() {
        // The login button appears only to logged-out users.
        if (!LoochaCookie.isLoggedIn()) {
            loginButton.setVisibility(VISIBLE);
        } else {
            loginButton.setVisibility(GONE);
        }
        noNetworkContainer.setVisibility(GONE);
        dataContainer.setVisibility(GONE);
        noGpsContainer.setVisibility(GONE);
        noLocationContainer.setVisibility(VISIBLE);
    }

    @Override
    public void showNoGps() {
        noNetworkContainer.setVisibility(GONE);
        dataContainer.setVisibility(GONE);
        noGpsContainer.setVisibility(VISIBLE);
        noLocationContainer.setVisibility(GONE);
    }

    @Override
    public void showData() {
        noNetworkContainer.setVisibility(GONE);
        dataContainer.setVisibility(VISIBLE);
        noGpsContainer.setVisibility(GONE);
        noLocationContainer.setVisibility(GONE);
    }

    /**
     * 显示无网络状态
     */
    public void showNoNetwork() {
        noNetworkContainer.setVisibility(VISIBLE);
        dataContainer.setVisibility(GONE);
        noGpsContainer.setVisibility(GONE);
        noLocationContainer.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the list item and accost clicks are logged, but every id is forwarded.
        if (view.getId() == R.id.id_list_item) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_23_1");
        } else if (view.getId() == R.id.id_accost) {
            StatisticsAgentUtil.onEvent(getContext(), "E_15_23_5");
        }
        getPresenter().onViewClick(view.getId());
    }

    @Override
    public void setDataList(List<UserNearBy> dataList) {
        if (null != adapter) {
            //需要过滤掉自己,只显示前几个用户的信息
            List<UserNearBy> dataListHeader = new ArrayList<>();
            int count = 0;
            for (UserNearBy userNearBy : dataList) {
                // Skips null entries and the current user. count++ compares before incrementing,
                // so adds 1 to 5 compare 0 to 4, and the sixth add breaks the loop, keeping at
                // most 6 users.
                if (userNearBy != null && !TextUtils.equals(userNearBy.id, LoochaCookie.getLoochaUserId())) {
                    dataListHeader.add(userNearBy);
                    if (count++ > 4) {
                        break;
                    }
                }
            }
            adapter.setDataList(dataListHeader, false);
            // The accost entry becomes visible once data arrives, even when the filtered list is
            // empty.
            accostView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTrigger(final PullToHorizontalListView pullView, boolean hasHeader) {
        // After 280 ms the pull is logged and treated like a tap on the list item, then the pull
        // state is reset.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisticsAgentUtil.onEvent(getContext(), "E_15_23_4");
                getPresenter().onViewClick(R.id.id_list_item);
                pullView.resetRefresh();
            }
        }, 280L);
        return true;
    }

    @Override
    public void showLoading() {
        // Shows the loading view with the "processing" string resource.
        showDataLoading(getContext().getString(R.string.str_process_now));
    }

    @Override
    public void hideLoading() {
        dismissDataLoadingView();
    }

    /**
     * 标签的点击事件，点击头像进入个人主页
     */
    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only avatar taps act. The R.id.id_cache_data tag must hold a CacheUser or nothing,
            // and both events are logged only when a user is present.
            if (R.id.id_avatar == v.getId()) {
                StatisticsAgentUtil.onEvent(getContext(), "E_15_23_3");
                CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_cache_data);
                if (cacheUser != null) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_15_6_2");
                    Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                    intent.putExtra("cache_user", cacheUser);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            }
        }
    };
}
