/*
 * Shows the topic list of one theme tag in a pull-to-refresh list that loads in both directions,
 * with an all/city filter that exists twice: a floating bar above the list and a copy inside a
 * list header. The presenter calls showThemeTag first, which builds the headers and the adapter,
 * and later onDataLoaded, which hands the adapter a cursor together with the presenter's current
 * filter type. Checking a button in either radio group mirrors the choice into the other group and
 * sets the filter type once. Choosing city while logged out stores that choice, and
 * onActivityResult re-applies it when request 35 returns RESULT_OK.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.PerformRadioButton;
import com.teltano.loochadroid.college.mvp.view.LabelTopicsView;
import com.teltano.loochadroid.college.mvp.presenter.LabelTopicsPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.LabelTopicsPresenterImpl;
import com.teltano.loochadroid.college.ui.adapter.TopicAdapter;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.ScrollHideListener;

public class ActLabelTopices extends ActSlidingPullToRefreshListView<LabelTopicsPresenter<LabelTopicsView>, ListView> implements RadioGroup.OnCheckedChangeListener,
        PerformRadioButton.CheckLoginListener, LabelTopicsView {

    protected ListView listView;

    private View headView;
    private View bannerView;

    private TopicAdapter adapter;

    private View parentView;

    private View extraView;
    private RadioGroup modifyGroup;
    private PerformRadioButton allButton;
    private PerformRadioButton cityButton;

    private View headExtraView;
    private RadioGroup headModifyGroup;
    private PerformRadioButton headAllButton;
    private PerformRadioButton headCityButton;

    /**
     * Id of the last filter button whose change was applied. It is -1 until the first check, so
     * the first tap always passes the same-id test in passesClickDebounce.
     */
    private int lastCheckedId = -1;
    private TextView titleText;
    private ScrollHideListener scrollListener;
    private LoadableImageView bannerImage;
    /**
     * City button id kept by needLoginFor while a login is required; -1 means nothing is pending.
     */
    private int pendingCheckedId = -1;

    public boolean waitingResult = false;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        parentView = (View) pullToRefreshListView.getParent();

        listView = pullToRefreshListView.getRefreshableView();
        extraView = findViewById(R.id.id_tucao_extra);
        modifyGroup = (RadioGroup) findViewById(R.id.id_extra_modify);
        allButton = (PerformRadioButton) findViewById(R.id.id_tucao_all);
        cityButton = (PerformRadioButton) findViewById(R.id.id_tucao_city);
        modifyGroup.setOnCheckedChangeListener(this);
        allButton.setICheckLogin(this);
        cityButton.setICheckLogin(this);

        //head view
        headView = LayoutInflater.from(this).inflate(R.layout.layout_topic_head, null);
        headExtraView = headView.findViewById(R.id.id_tucao_extra);
        headModifyGroup = (RadioGroup) headView.findViewById(R.id.id_extra_modify);
        headAllButton = (PerformRadioButton) headView.findViewById(R.id.id_tucao_all);
        headCityButton = (PerformRadioButton) headView.findViewById(R.id.id_tucao_city);
        headModifyGroup.setOnCheckedChangeListener(this);
        headAllButton.setICheckLogin(this);
        headCityButton.setICheckLogin(this);

        // The listener receives the floating bar, its container and the header copy's id. Its
        // header handling is switched on or off per tag in showThemeTag.
        scrollListener = new ScrollHideListener(this, extraView, (ViewGroup) parentView, headExtraView.getId(), headExtraView.getId(), 1);
        listView.setOnScrollListener(scrollListener);
        addPopupIconItem(R.id.id_send_tucao, null, R.drawable.ic_send_tucao, 0);
        return pullToRefreshListView;
    }

    @Override
    public void onItemSelected(int id) {
        getPresenter().handleTitleButtonClick(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new LabelTopicsPresenterImpl());
        // headModifyGroup is assigned only in createRefreshView, so that method must have run
        // inside super.onCreate. The presenter is set on the line before because this check fires
        // onCheckedChanged, which calls getPresenter() and sets filter type 0.
        headModifyGroup.check(R.id.id_tucao_all);
    }

    @Override
    public void showThemeTag(ThemeTag themeTag) {
        setTitleText(themeTag.title);
        // The banner header is added only when the tag has an image. titleText exists only after
        // createBannerView, so the content text can only be set inside this branch.
        if (!TextUtils.isEmpty(themeTag.img)) {
            listView.addHeaderView(createBannerView());
            bannerImage.load(themeTag.img);
            titleText.setText(themeTag.content);
        }
        // For any tag id other than 1, the header with the filter group is added and the floating
        // bar becomes INVISIBLE, which keeps its layout space. For id 1 the bar is GONE and the
        // listener's header handling is off, so no filter is shown.
        if (themeTag.id != 1) {
            listView.addHeaderView(headView);
            extraView.setVisibility(View.INVISIBLE);
            scrollListener.setHeaderEnabled(true);
        } else {
            extraView.setVisibility(View.GONE);
            scrollListener.setHeaderEnabled(false);
        }
        setupTopicAdapter(themeTag);
    }

    public void setupTopicAdapter(ThemeTag themeTag) {

        // Each call replaces any previous adapter. onDataLoaded uses adapter directly, so it fails
        // if this has not run first.
        adapter = new TopicAdapter(this, R.layout.layout_label_topices_item);
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.setThemeTag(themeTag);
        }
    }

    private View createBannerView() {
        bannerView = LayoutInflater.from(this).inflate(R.layout.layout_banner_view, null);
        bannerImage = (LoadableImageView) bannerView.findViewById(R.id.id_head_image);
        titleText = (TextView) bannerView.findViewById(R.id.id_title_big);
        return bannerView;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_label_topices;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        super.onPullDownToRefresh(pullToRefreshBase);
        StatisticManager.getInstance().onBegin(this);
    }

    @Override
    public void onDataLoaded(Cursor cursor, boolean enableLoadMore) {
        adapter.updateCursor(cursor, getPresenter().getFilterType());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id_not_process tag guards against re-entry. While one group mirrors its choice into
        // the other, the other group carries this tag, so its own callback returns without
        // touching the filter. Example: tapping city in modifyGroup silently checks city in
        // headModifyGroup, then sets filter type 1 once and stores city in lastCheckedId.
        Boolean notProcess = (Boolean) group.getTag(R.id.id_not_process);
        if (notProcess == null) {
            if (group == modifyGroup) {
                headModifyGroup.setTag(R.id.id_not_process, Boolean.valueOf(true));
                headModifyGroup.check(checkedId);
                headModifyGroup.setTag(R.id.id_not_process, null);
            } else if (group == headModifyGroup) {
                modifyGroup.setTag(R.id.id_not_process, Boolean.valueOf(true));
                modifyGroup.check(checkedId);
                modifyGroup.setTag(R.id.id_not_process, null);
            }
            switch (checkedId) {
                case R.id.id_tucao_all:
                    getPresenter().setFilterType(0);
                    break;
                case R.id.id_tucao_city:
                    getPresenter().setFilterType(1);
                    break;
                default:
                    break;
            }
            lastCheckedId = checkedId;
        }
    }

    @Override
    public boolean needLoginFor(int checkedId) {
        // Only the city filter needs a login. Returning true asks the button to start the login
        // flow, and the id is kept so that onActivityResult can check it afterwards.
        if (!AccountManager.isLoggedIn() && checkedId == R.id.id_tucao_city) {
            pendingCheckedId = checkedId;
            return true;
        }
        pendingCheckedId = -1;
        return false;
    }

    @Override
    public boolean isWaitingResult() {
        return waitingResult;
    }

    @Override
    public void setWaitingResult(boolean waitingResult) {
        this.waitingResult = waitingResult;
    }

    private boolean clickPending;
    private long lastClickTime;

    @Override
    public boolean passesClickDebounce(int checkedId) {
        if (checkedId == lastCheckedId) return false;

        long now = System.currentTimeMillis();
        // A tap on the button already applied is refused by the line above. A tap on a different
        // button is accepted only if more than 500 ms have passed since the last accepted tap.
        // clickPending is consumed at once, so a second call inside that window returns false.
        // Example: a tap accepted at t=1000 and another at t=1300 give 300, which is not over 500,
        // so the second returns false.
        if(Math.abs(now - lastClickTime) > 500){
            lastClickTime = now;
            clickPending = true;
        }
        boolean canProcess = clickPending;
        clickPending = false;

        return canProcess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 35) {
            waitingResult = false;
            // Checking the header group fires onCheckedChanged, which mirrors the choice into the
            // floating bar and applies the city filter once the login has succeeded.
            if (resultCode == RESULT_OK && pendingCheckedId != -1) {
                headModifyGroup.check(pendingCheckedId);
                pendingCheckedId = -1;
            }
        }
    }
}
