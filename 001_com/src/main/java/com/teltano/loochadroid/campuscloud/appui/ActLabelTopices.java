/*
 * Lists topics for one theme tag in a pull-to-refresh list that loads in both directions. An
 * all/city filter appears twice: as a pinned copy laid over the list and as a copy inside the list
 * header. Both radio groups feed onCheckedChanged, which mirrors each check into the other group
 * and sets the presenter count to 0 for all or 1 for city. showCursor then passes that count to
 * the adapter as its mode. Picking city while logged out is held back through needsLogin and
 * applied in onActivityResult after a successful login.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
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
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.view.PerformRadioButton;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeTagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TucaoListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeTagView;
import com.teltano.loochadroid.campuscloud.ui.adapter.ThemeAdapter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.VisibilityScrollListener;

public class ActLabelTopices extends ActSlidingPullToRefreshListView<ThemeTagPresenter<ThemeTagView>,ListView> implements RadioGroup.OnCheckedChangeListener, PerformRadioButton.CheckLoginListener, ThemeTagView {
    private View listParent;
    protected ListView listView;
    private View headView;
    private View headExtraView;
    private RadioGroup headModifyGroup;
    private PerformRadioButton headAllButton;
    private PerformRadioButton headCityButton;
    private View extraView;
    private RadioGroup modifyGroup;
    private PerformRadioButton allButton;
    private PerformRadioButton cityButton;
    private VisibilityScrollListener scrollListener;
    /**
     * Holds the id of the filter button last applied and the city button held back while login is
     * pending; -1 means none.
     */
    private int checkedId = -1, pendingCheckedId = -1;

    /**
     * Set while the login screen is open and read back through isLoggedIn. It is cleared when
     * request 35 returns.
     */
    public boolean refreshing = false;
    private boolean clickPending = false;
    private long lastClickTime = 0;

    private ThemeAdapter topicAdapter;

    private View bannerView;
    private LoadableImageView bannerImage;
    private TextView bannerTitle;
    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        listParent = (View) pullToRefreshListView.getParent();
        listView = pullToRefreshListView.getRefreshableView();
        extraView = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_extra);
        modifyGroup = (RadioGroup) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_extra_modify);
        allButton = (PerformRadioButton) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_all);
        cityButton = (PerformRadioButton) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_city);

        modifyGroup.setOnCheckedChangeListener(this);
        allButton.setICheckLogin(this);
        cityButton.setICheckLogin(this);


        headView = LayoutInflater.from(this).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_topic_head, null);
        headExtraView = headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_extra);
        headModifyGroup = (RadioGroup) headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_extra_modify);
        headAllButton = (PerformRadioButton) headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_all);
        headCityButton = (PerformRadioButton) headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_tucao_city);
        headModifyGroup.setOnCheckedChangeListener(this);
        headAllButton.setICheckLogin(this);
        headCityButton.setICheckLogin(this);

        scrollListener = new VisibilityScrollListener(this, extraView, (ViewGroup) listParent,
                headExtraView.getId(), headExtraView.getId(), 1);
        listView.setOnScrollListener(scrollListener);
        addPopupIconItem(com.teltano.loochadroid.campuscloud.R.id.id_send_tucao, null,
                com.teltano.loochadroid.campuscloud.R.drawable.ic_modify, 0);
        return pullToRefreshListView;
    }


    @Override
    public void onItemSelected(int index) {
        getPresenter().increment(index);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is set before the initial check because that check runs onCheckedChanged,
        // which calls getPresenter().setCount(0). The check also relies on the base onCreate
        // having already run createPullRefreshView, since headModifyGroup is assigned there.
        super.onCreate(savedInstanceState);
        setPresenter2(new TucaoListPresenter());
        headModifyGroup.check(com.teltano.loochadroid.campuscloud.R.id.id_tucao_all);
    }

    @Override
    public void showTheme(ThemeTag theme) {
        setTitleText(theme.title);
        if (!TextUtils.isEmpty(theme.img)) {
            listView.addHeaderView(createBannerView());
            bannerImage.load(theme.img);
            bannerTitle.setText(theme.content);
        }
        // Theme id 1 gets no filter: the pinned copy is removed from layout and the scroll
        // listener is disabled. Every other theme gets the header copy, with the pinned copy
        // starting invisible and visibility handling enabled.
        if (theme.id != 1L) {
            listView.addHeaderView(headView);
            extraView.setVisibility(View.INVISIBLE);
            scrollListener.setVisibilityEnabled(true);
        } else {
            extraView.setVisibility(View.GONE);
            scrollListener.setVisibilityEnabled(false);
        }
        showTopic(theme);

    }
    public void showTopic(ThemeTag theme){
        // Each call builds a new adapter that replaces any previous one, then gives it the theme.
        topicAdapter = new ThemeAdapter(ActLabelTopices.this,com.teltano.loochadroid.campuscloud.R.layout.layout_label_topices_item);
        listView.setAdapter(topicAdapter);
        if(topicAdapter != null){
            topicAdapter.setThemeTag(theme);
        }

    }
    private View createBannerView() {
        bannerView = LayoutInflater.from(this).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_banner_view, null);
        bannerImage = (LoadableImageView) bannerView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_head_image);
        bannerTitle = (TextView) bannerView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_title_big);
        return bannerView;
    }


    @Override
    protected int getBodyLayoutId() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_label_topices;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        StatisticManager.getInstance().onBegin(this);
    }

    @Override
    public void showCursor(Cursor cursor, boolean refresh) {
        // The refresh flag is ignored. The adapter always gets the new cursor plus the presenter's
        // current count as its mode.
        topicAdapter.changeCursorAndMode(cursor, getPresenter().getCount());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id_not_process tag marks a group whose check is being set by code, so the mirrored
        // check below does not recurse or apply the filter twice. For example, tapping city in the
        // pinned group checks city in the header group with its tag set. That nested call is
        // skipped, and then the outer call sets count 1.
        if ((Boolean) group.getTag(com.teltano.loochadroid.campuscloud.R.id.id_not_process) == null) {
            if (group == modifyGroup) {
                headModifyGroup.setTag(com.teltano.loochadroid.campuscloud.R.id.id_not_process, true);
                headModifyGroup.check(checkedId);
                headModifyGroup.setTag(com.teltano.loochadroid.campuscloud.R.id.id_not_process, null);
            } else if (group == headModifyGroup) {
                modifyGroup.setTag(com.teltano.loochadroid.campuscloud.R.id.id_not_process, true);
                modifyGroup.check(checkedId);
                modifyGroup.setTag(com.teltano.loochadroid.campuscloud.R.id.id_not_process, null);
            }
            switch (checkedId) {
                case com.teltano.loochadroid.campuscloud.R.id.id_tucao_all:
                    getPresenter().setCount(0);
                    break;
                case com.teltano.loochadroid.campuscloud.R.id.id_tucao_city:
                    getPresenter().setCount(1);
                    break;
            }
            this.checkedId = checkedId;
        }
    }

    @Override
    public boolean needsLogin(int id) {
        // Only the city filter needs a login. Its id is remembered so it can be applied when the
        // login screen returns, and any other id clears the pending one.
        if (!LoochaCookie.isLoggedIn() && id == com.teltano.loochadroid.campuscloud.R.id.id_tucao_city) {
            pendingCheckedId = id;
            return true;
        } else {
            pendingCheckedId = -1;
            return false;
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Returns the flag set by onLoginActivityStarted, meaning whether a login screen was
        // started, not the cookie state.
        return refreshing;
    }

    @Override
    public void onLoginActivityStarted(boolean started) {
        refreshing = started;
    }

    @Override
    public boolean allowsClick(int id) {
        // Rejects a click on the button already applied and limits other clicks to one per 500 ms.
        // For example, with lastClickTime at 1000, a click at 1300 differs by 300 and returns
        // false. A click at 1600 differs by 600, is allowed and moves lastClickTime to 1600.
        // clickPending is cleared on every call, so it never carries over.
        if (id != checkedId) {
            long timeNow = System.currentTimeMillis();
            if (Math.abs(timeNow - lastClickTime) > 500) {
                lastClickTime = timeNow;
                clickPending = true;
            }
            boolean allow = clickPending;
            clickPending = false;
            return allow;
        } else {
            return false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 35 is handled here. The flag is cleared on any result, but the pending
        // city check is applied only on RESULT_OK. Checking the header group also mirrors the
        // check to the pinned group and sets the count through onCheckedChanged.
        if (requestCode == 35) {
            refreshing = false;
            if (resultCode == Activity.RESULT_OK && pendingCheckedId != -1) {
                headModifyGroup.check(pendingCheckedId);
                pendingCheckedId = -1;
            }
        }
    }
}
