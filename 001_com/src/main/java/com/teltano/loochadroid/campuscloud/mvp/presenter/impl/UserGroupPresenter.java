/*
 * Lists a user's groups page by page and handles a tap on a group. initUIData reads the user id
 * and a click_to_back flag from the launching intent. doNetDataLoadingTask queries the current
 * page for that user, and onNetDataLoadFinished passes non-empty results to the view. When
 * clickToBack is set, a tap returns the chosen group to the calling activity instead of opening
 * it.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupListContract;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView3;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class UserGroupPresenter extends ListDataPresenter<GroupListView3> implements GroupListContract<GroupListView3> {

    /**
     * Null when the intent lacks the extra; passed unchanged to getGroupsByIds.
     */
    private String userId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            if (intent.hasExtra("click_to_back"))
                clickToBack = intent.getBooleanExtra("click_to_back", false);

        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(GroupProcessor.class).getGroupsByIds(getPageIndex(), userId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // After the base class has handled the wrapper, a null wrapper, a null entity or an empty
        // list leaves the view as it is.
        if (wrapper == null || wrapper.getEntity() == null)
            return;

        List entities = (List) wrapper.getEntity();
        if (entities.size() > 0) {
            // Page "0" replaces the list and any other page is appended.
            if (getPageIndex().equals("0")) { // 第一页
                getView().setGroups(entities, false);
            } else {
                getView().setGroups(entities, true);
            }
        }
    }

    /**
     * Defaults to false, so a tap opens the group unless the intent asks for a result.
     */
    boolean clickToBack = false;

    @Override
    public void onGroupClick(CacheGroup group) {
        // The result carries the group name, its id as other_user and type 2, then the activity
        // finishes. Nothing happens if the context is not an Activity.
        if (clickToBack) {
            if (getContext() instanceof Activity) {
                Activity activity= (Activity) getContext();
                Intent intent= new Intent();
                intent.putExtra("name",group.name);
                intent.putExtra("other_user",group.id);
                intent.putExtra("type",2);
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }

        }else{
            // Only groups whose verify value equals Group.LEAGUE_VERIFY_GROUP, compared as
            // strings, are opened; taps on other groups do nothing.
            if (TextUtils.equals(group.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {// 跳到圈子的个人页面
                GroupOpener.openGroup(getContext(), group);
            }
        }
    }
}
