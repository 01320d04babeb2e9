/*
 * Shows the invite reward page. An InviteRewardControl that receives the phoneNumber extra becomes
 * the body, and its presenter is added as a sub-presenter of a new BasePresenter. Each onCreate
 * also starts a background task that records the invite SMS time through InviteProcessor.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.controls.InviteRewardControl;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * 显示邀请奖励界面功能
 */
@ActivityConfig(needLogin = true)
public class ActCampusInviteReward extends ActSlidingBase {

    private InviteRewardControl rewardControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardControl = new InviteRewardControl(this);
        rewardControl.setPhoneNumber(getIntent().getStringExtra("phoneNumber"));
        rewardControl.initView(this);
        setBody(rewardControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(rewardControl.getPresenter());

        restartRefreshTask();

        setTitleResource(R.string.inviteFriend);
    }

    @Override
    public String getPageName() {
        return "P_26_10";
    }

    /**
     * Declared static, so it holds no reference to the activity; it only moves the InviteProcessor
     * call off the main thread.
     */
    public static class ContactsRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            InviteProcessor.getInstance().recordInviteSmsTime();
            return null;
        }
    }

    private ContactsRefreshTask refreshTask;

    // 如果任务在运行中则停止上一次任务，并清空对象
    private void restartRefreshTask() {
        // cancel(true) may interrupt a task that is still running. A task that is already
        // cancelled is left alone, and in both cases a fresh task replaces it, because an
        // AsyncTask instance can run only once.
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
        }
        refreshTask = null;
        refreshTask = new ContactsRefreshTask();
        refreshTask.execute();
    }
}
