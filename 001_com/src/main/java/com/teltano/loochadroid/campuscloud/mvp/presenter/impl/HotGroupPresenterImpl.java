package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HotGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HotGroupView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * The hot groups strip: loads the groups recommended on the campus into the strip; the strip's
 * header opens the groups list, a group opens its page, and the retry area loads again.
 */
public class HotGroupPresenterImpl extends BasePresenter2<HotGroupView> implements HotGroupPresenter<HotGroupView> {

    @Override
    public void initUIData() {
        super.initUIData();
        loadGroups();
    }

    private void loadGroups() {
        restartLoader(R.id.id_load_cache_data, null, new GroupRecommendLoader(getContext(), this));
    }

    void onGroupsLoaded(Loader<EntityWrapper<GroupRecommends>> loader, EntityWrapper<GroupRecommends> data) {
        destroyLoader(loader.getId());
        if (data != null && data.getEntity() != null && data.getEntity().groups != null) {
            getView().setHotGroupView(data.getEntity().groups);
        }
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.id_group) {
            CampusActivityManager.launchIntent(getContext(), new Intent(getContext(), ActGroupList.class));
        } else if (viewId == R.id.id_load_cache_data) {
            loadGroups();
        }
    }

    @Override
    public void openGroup(Long groupId) {
        if (groupId != null) {
            GroupOpener.openGroupById(getContext(), String.valueOf(groupId));
        }
    }

    static class GroupRecommendLoader extends HTTPDataLoader<GroupRecommends, IPresenter> {

        GroupRecommendLoader(Context context, HotGroupPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public GroupRecommends doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(MessageSyncProcessor.class).getGroupRecommends(1);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<GroupRecommends>> loader, EntityWrapper<GroupRecommends> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((HotGroupPresenterImpl) getPresenter()).onGroupsLoaded(loader, data);
            }
        }
    }
}
