/*
 * Read-only list of all judge entries for an activity, using a plain ListView in a pull-to-refresh
 * wrapper. ActivityJudgePresenter delivers entries through showCursor into ActivityJudgeAdapter.
 * Item events raised by the adapter, as an id plus data, are passed back to the presenter's
 * handleEvent.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectEventPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityJudgeListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.ActivityJudgeAdapter;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;

import java.util.List;

public class ActTemplateAllJudge extends ActSlidingPullToRefreshListView<ObjectEventPresenter<ActivityJudgeListView>, ListView>
        implements ChatItemListener, ActivityJudgeListView {

    private ActivityJudgeAdapter judgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.all_judges));
        setPresenter(new ActivityJudgePresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull gestures are off, so the list is filled only through showCursor.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshBase<ListView> pullToRefreshBase = (PullToRefreshBase<ListView>) findViewById(R.id.id_list);
        // The activity is passed in as both the context and the ChatItemListener that gets row
        // events.
        judgeAdapter = new ActivityJudgeAdapter(this, this);
        pullToRefreshBase.getRefreshableView().setDividerHeight(0);
        pullToRefreshBase.getRefreshableView().setAdapter(judgeAdapter);
        return pullToRefreshBase;
    }

    @Override
    public String getPageId() {
        // A fixed page id string is returned for this screen.
        return "P_22_5";
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_all_judges;
    }

    @Override
    public void showCursor(List<ActivityJudgeInfo> judges, boolean append) {
        // The append flag is passed through unchanged to the adapter's setItems.
        judgeAdapter.setItems(judges, append);
    }

    @Override
    public void onItemClick(View v) {

    }

    @Override
    public void onItemClick(int evenId, Object eventData) {
        // The event id and its data are forwarded untouched. The presenter decides what each event
        // does.
        getPresenter().handleEvent(evenId, eventData);
    }
}
