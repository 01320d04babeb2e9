package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.campuscloud.mvp.view.HotGroupView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.HiClassmatePresenter;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the hot groups on a worker and hands them to the view; the entries open their pages.
 */
public class HiClassmatePresenterImpl extends BasePresenter<Context, HotGroupView> implements HiClassmatePresenter<HotGroupView> {

    @Override
    public void loadHotGroups() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The hot groups are the campus's group recommendations, as MemeRecommendPresenter
                // asks them; a failed request shows none.
                List<GroupRecommend> groups = new ArrayList<GroupRecommend>();
                try {
                    GroupRecommends recommends = ProcessorFactory.getProcessor(MessageSyncProcessor.class).getGroupRecommends(1);
                    if (recommends != null && recommends.groups != null) {
                        groups.addAll(recommends.groups);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showGroups(groups);
            }
        });
    }

    private void showGroups(final List<GroupRecommend> groups) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setHotGroupView(groups);
                }
            }
        });
    }

    @Override
    public void onViewClick(int viewId) {
        String page;
        Bundle bundle = null;
        if (viewId == R.id.id_group) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActGroupList";
        } else if (viewId == R.id.id_anonychat_enter) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain";
            // its back and exit go back to this home
            bundle = new Bundle();
            bundle.putBoolean("from_homepage", true);
        } else if (viewId == R.id.id_nearby_enter) {
            page = "com.teltano.loochadroid.college.ui.ActCampusLBS";
        } else {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        CampusActivityManager.openPage(getContext(), page, bundle, false);
    }

    @Override
    public void openGroup(Long groupId) {
        if (groupId != null) {
            GroupOpener.openGroupById(getContext(), String.valueOf(groupId));
        }
    }
}
