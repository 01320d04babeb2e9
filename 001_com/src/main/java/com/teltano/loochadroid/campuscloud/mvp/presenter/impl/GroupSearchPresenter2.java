/*
 * Searches groups by keyword page by page and handles join requests for a chosen group. applyText
 * stores the trimmed keyword and refreshes. doNetDataLoadingTask sends this class's own page
 * counter, the keyword, the verify-group type and the two location values to the group processor.
 * onNetDataLoadFinished advances the counter, converts each Group to a CacheGroup, and shows or
 * appends them. applyTextFlagged starts a GroupRequestLoader with the group id, message and
 * request type. onVoidResult maps the returned status code to a toast, a refresh or opening the
 * group.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView2;
import com.teltano.loochadroid.campuscloud.task.GroupRequestLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupSearchPresenter2 extends ListDataPresenter<GroupListView2> implements VoidResultPresenter2<GroupListView2>,TextFlagPresenter<GroupListView2> {

    private String schoolId;
    private String areaId;

    private String searchKeyword;
    /**
     * Next server page to request; -1 marks that the server reported the last page, which stops
     * further loads until the base page index returns to "0".
     */
    private int pageIndex = 0;


    @Override
    public void initUIData() {
        super.initUIData();
        // schoolId is set from the stored latitude and areaId from the stored longitude, both as
        // strings; with no stored location both stay null and the search goes without them.
        LocationInfo location = LocationInfo.loadFromPrefs();
        if (location != null) {
            schoolId = String.valueOf(location.latitude);
            areaId = String.valueOf(location.longitude);
        }
    }

    @Override
    public void applyText(String data) {
        // Only raw emptiness is checked; text made of spaces trims to "", and the following load
        // then returns null.
        if (!TextUtils.isEmpty(data)) {
            searchKeyword = data.trim();
            // Called before the refresh, so the empty-group state is set whatever the new search
            // returns.
            getView().showGroupEmpty();
            refreshData();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Base page "0" means a fresh search, so the counter restarts at 0 even after it has
        // reached -1.
        if (getPageIndex().equals("0")) {
            pageIndex = 0;
        }
        // Example: page 0 returns groups with all false, so the counter becomes 1 and a later load
        // asks for "1"; if that answer has all true, the counter is -1 and the next load returns
        // null without a request.
        return (pageIndex == -1 || TextUtils.isEmpty(searchKeyword)) ? null : ProcessorFactory.getProcessor(GroupProcessor.class).searchGroups(String.valueOf(pageIndex), searchKeyword, String.valueOf(Group.LEAGUE_VERIFY_GROUP), schoolId, areaId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // the base drops the loading hint once the answer is in
        super.onNetDataLoadFinished(wrapper);
        // Non-success status codes get no handling beyond the base call.
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            if (wrapper != null && wrapper.getEntity() != null) {
                Groups groups = (Groups) wrapper.getEntity();
                if (ConvertUtil.stringToBoolean(groups.getAll())) {//滚到底部了
                    pageIndex = -1;
                } else {
                    pageIndex = pageIndex + 1;
                }
                List<Group> groupList = groups.getList();
                // An empty list on a later page falls through to the inner check and leaves the
                // view untouched.
                if ((groupList == null || groupList.isEmpty()) && TextUtils.equals("0", getPageIndex())) {
                    getView().showNoData("");
                } else {
                    if (groupList != null && !groupList.isEmpty()) {
                        List<CacheGroup> cacheList = new ArrayList<CacheGroup>();
                        for (Group group : groupList) {
                            cacheList.add(new CacheGroup(group));
                        }
                        // Appends past the first page and replaces the list on it.
                        getView().showCursor(cacheList, !TextUtils.equals("0", getPageIndex()));
                    }
                }
            } else if (TextUtils.equals("0", getPageIndex())) {
                getView().showNoData("");
            } else {
                getView().showNoData(null);
            }
        }
    }

    @Override
    public void applyTextFlagged(String text, String tag, boolean isFlagged) {
        Bundle bundle = new Bundle();
        // text carries the group id, tag the message text and isFlagged the request type under
        // these keys.
        bundle.putString("group_Id", text);
        bundle.putString("message_text", tag);
        bundle.putBoolean("requesttype", isFlagged);
        restartLoader(R.id.id_join_group, bundle, new GroupRequestLoader(getContext(), this));
    }

    @Override
    public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, String data2, boolean data3) {
        // The loader is destroyed before the result is handled, so a later join request restarts
        // it.
        destroyLoader(loader.getId());
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            // With data3 true only the request-sent toast shows; otherwise the group list
            // refreshes, a success toast shows and the group detail opens for data2.
            if (data3) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.toast_send_friend_request), Toast.LENGTH_SHORT, 1);
            } else {
                getView().showGroupRefresh();
                ApplicationUtil.showToast(getContext().getString(R.string.join_group_success), Toast.LENGTH_SHORT, 1);
                GroupOpener.openGroupDetail(getContext(), null, data2, null, false, 0);
            }
        } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(2))) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(4))) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_privacy_not_public), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(data.getStatusCode(), String.valueOf(107))) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_member_full), Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(data.getStatusCode(), "104")) {
            // Status "104" gives no toast; it only has the group processor signal a group change.
            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true,1);
        } else {
            // Any other code, including an empty one, shows the generic failure toast.
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
        }
    }
}
