/*
 * Searches the server for groups matching a keyword, pages through the results, and lets the user
 * request to join or join a found group. initUIData reads optional coordinates from the launching
 * intent and starts GroupTagsLoader, which hands the enabled tag names back to the view through
 * showGroupTags. Nothing is searched at start: select stores a new keyword, resets the page
 * counter and refreshes, and loadGroups then serves the network step. onNetDataLoadFinished
 * advances the page counter, or sets it to -1 once the server reports every page is loaded, and
 * wraps each Group in a CacheGroup for the view. bind starts GroupRequestLoader with the join
 * arguments, and onVoidResult turns the returned status code into a toast or opens the joined
 * group.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IGroupJoinPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IGroupSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupCursorView;
import com.teltano.loochadroid.campuscloud.task.GroupRequestLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupSearchPresenter extends ListDataPresenter<GroupCursorView>
        implements IGroupSearchPresenter<GroupCursorView>, IGroupJoinPresenter<GroupCursorView> {

    // -1 once the server reported that all pages are loaded
    private int page = 0;
    /**
     * Current search text. When it is null or empty, loadGroups returns null without contacting
     * the server.
     */
    private String keyword;

    /**
     * Both coordinates stay null unless the intent carries both extras; searchGroups receives them
     * as they are, null included.
     */
    private String latitude;
    private String longitude;

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns null when there is no keyword or no further page, rather than throwing.
        return loadGroups();
    }

    @Override
    public void initUIData() {
        super.initUIData();
        // The launching intent may be null, so the coordinate extras are read only when it exists.
        if (getContext().getIntent() != null) {
            Intent intent = getContext().getIntent();
            // The extra keys are case-sensitive and must be spelled exactly "Latitude" and
            // "longitude"; if only one is present, neither is taken.
            if (intent.hasExtra("Latitude") && intent.hasExtra("longitude")) {
                latitude = intent.getStringExtra("Latitude");
                longitude = intent.getStringExtra("longitude");
            }
        }
        // The tag list is fetched on every init. Its result returns through
        // GroupTagsLoader.deliverTags into showGroupTags.
        restartLoader(R.id.id_group, null, new GroupTagsLoader(getContext(), GroupSearchPresenter.this));
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // False keeps the screen empty until select supplies a keyword.
        return false;
    }

    @Override
    public void select(String keyword) {
        // TextUtils.equals treats two nulls as equal, so repeating the same keyword triggers no
        // reload.
        if (!TextUtils.equals(this.keyword, keyword)) {
            this.keyword = keyword;
            // Restarting at page 0 also clears the -1 "all loaded" state left by the previous
            // keyword.
            page = 0;
            refreshData();
        }
    }

    public Groups loadGroups() throws ConnectException, HttpException, HttpRequestStatusException {
        Groups groups = null;
        if (TextUtils.isEmpty(keyword)) {
            return groups;
        }
        // -1 means the last response was flagged as complete, so no further page is requested.
        if (page == -1) {
            return groups;
        }
        try {
            // A page index of "0" means the first page is being loaded again, so the counter is
            // forced back to 0 even if earlier responses advanced it. This runs after the -1
            // guard, so it only rewinds a counter that is still counting.
            if (getPageIndex().equals("0")) {
                page = 0;
            }
            // The page number goes out as a string, with the verified-league group type and
            // coordinates that may be null.
            groups = ProcessorFactory.getProcessor(GroupProcessor.class).searchGroups(String.valueOf(page), keyword, String.valueOf(Group.LEAGUE_VERIFY_GROUP), latitude, longitude);
        } catch (Exception e) {
            // Each of the three declared exception types is rethrown as a new instance carrying
            // the same code fields. Any other exception is only printed, and the method returns
            // null. For example, an HttpException with code 500 comes out as a new
            // HttpException(500).
            if (e instanceof ConnectException) {
                throw new ConnectException();
            } else if (e instanceof HttpException) {
                throw new HttpException(((HttpException) e).getCode());
            } else if (e instanceof HttpRequestStatusException) {
                throw new HttpRequestStatusException(((HttpRequestStatusException) e).getStatusCode(), ((HttpRequestStatusException) e).getHttpCode(), ((HttpRequestStatusException) e).getServerResponse());
            }
            e.printStackTrace();
        }
        return groups;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        // the base drops the loading hint once the answer is in
        super.onNetDataLoadFinished(result);
        // Only status "0" is handled here; for any other status only the base class reacts.
        if (result.getStatusCode().equals("0")) {
            if (result != null && result.getEntity() != null) {
                Groups groups = (Groups) result.getEntity();
                // When the server says all results are sent, the counter becomes -1 and paging
                // stops. Otherwise it moves on: after page 0 it is 1, so the next request asks for
                // page "1".
                if (ConvertUtil.stringToBoolean(groups.getAll())) {
                    page = -1;
                } else {
                    page++;
                }
                List<Group> list = groups.getList();
                // An empty first page means nothing matched, which shows a dialog. An empty later
                // page simply ends without touching the list.
                if ((list == null || list.isEmpty()) && TextUtils.equals("0", getPageIndex())) {
                    showNoGroupDialog();
                } else {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    List<CacheGroup> lists = new ArrayList<CacheGroup>();
                    CacheGroup cacheGroup = null;
                    for (Group group : list) {
                        cacheGroup = new CacheGroup(group);
                        lists.add(cacheGroup);
                    }
                    // The flag is true for any page index other than "0", which separates later
                    // pages from the first one.
                    getView().showGroups(lists, !TextUtils.equals("0", getPageIndex()));
                }
            } else {
                // A missing entity is treated like an empty result: a dialog on the first page,
                // the view's empty state on later pages.
                if (TextUtils.equals("0", getPageIndex())) {
                    showNoGroupDialog();
                } else {
                    getView().showEmpty();
                }
            }
        }
    }

    private void showNoGroupDialog() {
        // The confirm button has no click listener attached.
        new CustomDialog.Builder(getContext()).setMessage(R.string.str_no_search_group).setPositiveButton(R.string.string_campus_confirm, null).create().show();
    }

    /**
     * Package-private so the static nested loader can call it. The list is null when the tags
     * could not be loaded.
     */
    void showGroupTags(List<String> data) {
        getView().setGroupNames(data);
    }

    @Override
    public void bind(String groupId, String messageText, boolean requestType) {
        // The join arguments go to GroupRequestLoader under the keys group_Id, message_text and
        // requesttype.
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        bundle.putString("message_text", messageText);
        bundle.putBoolean("requesttype", requestType);
        restartLoader(R.id.id_join_group, bundle, new GroupRequestLoader(getContext(), GroupSearchPresenter.this));
    }

    @Override
    public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> response, String groupId, boolean requestType) {
        // The loader is destroyed first, so a later bind with the same id starts a fresh request.
        destroyLoader(loader.getId());
        if (TextUtils.equals(response.getStatusCode(), "0")) {
            // With status "0", true means a request was only sent, so just a toast appears. False
            // means the user has joined: the search list is cleared and the group's detail page
            // opens.
            if(requestType){
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.toast_send_friend_request), 0, 1);
            }else{
                getView().clearGroups();
                ApplicationUtil.showToast(getContext().getString(R.string.join_group_success), 0, 1);
                GroupOpener.openGroupDetail(getContext(),null,groupId,null,false,0);
            }
        }else if(TextUtils.equals(response.getStatusCode(), String.valueOf(2))){
            ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.group_group_has_deleted), 0, 1);
        }else if(TextUtils.equals(response.getStatusCode(),String.valueOf(4))){
            ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.group_group_privacy_not_public), 0, 1);
        }else if(TextUtils.equals(response.getStatusCode(),String.valueOf(107))){
            ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.group_group_member_full), 0, 1);
        }else if(TextUtils.equals(response.getStatusCode(),"104")){
            ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true,1);
        }else {
            ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.operation_fail), 0, 1);
        }
    }

    /**
     * Static, so it holds no implicit reference to the presenter and reaches it only through
     * getPresenter.
     */
    static class GroupTagsLoader extends PresenterDataLoader {

        /**
         * The most recently delivered tag page; loadTags uses its after value as the paging
         * cursor. A new loader instance starts with null, so it reads from "0".
         */
        private GroupOwnTags tags;

        @Override
        public Object loadInBackground() {
            return loadTags();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverTags(loader, (GroupOwnTags) data);
        }

        /**
         * Keeps only tags whose disabled value is the string "false", in server order. A null
         * response or list yields a null result, which is still passed to the view.
         */
        public void deliverTags(Loader<GroupOwnTags> loader, GroupOwnTags tags) {
            this.tags = tags;
            List<String> result = null;
            if (this.tags != null && this.tags.getList() != null) {
                result = new ArrayList<String>(this.tags.getList().size());
                for (GroupOwnTag groupOwnTag : this.tags.getList()) {
                    if (groupOwnTag.getDisabled().equals("false")) {
                        result.add(groupOwnTag.name);
                    }
                }
            }
            // The loader is destroyed before the names are shown, so the next init's restartLoader
            // starts over.
            if (getPresenter() != null) {
                ((GroupSearchPresenter) getPresenter()).destroyLoader(loader.getId());
                ((GroupSearchPresenter) getPresenter()).showGroupTags(result);
            }

        }

        public GroupTagsLoader(Context context, GroupSearchPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Requests up to 500 tags per call. Any exception is printed and turns into a null result
         * instead of failing the loader.
         */
        public GroupOwnTags loadTags() {
            GroupOwnTags result = null;
            try {
                if (tags != null) {
                    result = ProcessorFactory.getProcessor(GroupProcessor.class).getGroupOwnTags(tags.getAfter(), 500);
                } else {
                    result = ProcessorFactory.getProcessor(GroupProcessor.class).getGroupOwnTags(String.valueOf("0"), 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
