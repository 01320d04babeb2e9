/*
 * Shows a group's space messages from the local content provider (area 8, owned by the group id,
 * newest first), while a network task pages in messages for the same group. initUIData fills the
 * group id and titles from the intent before calling the base initUIData. It also registers the
 * query URI with SpaceMessageProcessor, and onDestroy removes it again. Apart from loading, the
 * presenter opens a text-only publish dialog and the web page for a vote.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClassGroupSpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorSearchView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class GroupSpacePresenter2 extends BasePresenter3<CursorSearchView> implements ClassGroupSpacePresenter<CursorSearchView>{
    /**
     * Each field stays null when the intent lacks the matching extra. A null groupId is passed as
     * it is into the query arguments and the network request.
     */
    private String groupId,spaceTitle,subTitle;
    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        if(intent != null && intent.hasExtra("group_Id")){
            groupId = intent.getStringExtra("group_Id");
        }
        if(intent!=null && intent.hasExtra("space_title")){
            spaceTitle = intent.getStringExtra("space_title");
        }
        if(intent!=null && intent.hasExtra("sub_title")){
            subTitle = intent.getStringExtra("sub_title");
        }
        super.initUIData();
        getView().setSearchText(subTitle);
        // Registered here and unregistered in onDestroy, so the URI's registration lasts as long
        // as this presenter.
        SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceAreaQueryUri);
    }

    @Override
    public void onDestroy(){
        SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceAreaQueryUri);
        super.onDestroy();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.spaceAreaQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // The two placeholders bind in order to the values from getLocalDBQuerySelectionArgs, for
        // example "8" and the group id.
        return "_area=? and _owner=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // String.valueOf(8) gives "8", the area that the selection matches.
        return new String[]{String.valueOf(8),groupId};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        getView().showCursor(data,false);
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Fetches the page given by getPageIndex for this group from the SpaceMessageCache
        // processor.
        return ProcessorFactory.getProcessor(SpaceMessageCache.class).
                fetchActivityCommentArea(getPageIndex(), groupId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        // getPageIndex is compared as a string, so the empty check runs just for the first page,
        // "1".
        if (TextUtils.equals("1",getPageIndex())) {
            // The entity is read as an Integer count. A null entity or a count of 0 or less shows
            // the view's message with null text.
            boolean hasNoMessages = result.getEntity()==null||(Integer)result.getEntity()<=0;
            if (hasNoMessages) {
                getView().showMessage(null);
            }
        }
    }

    @Override
    public void publishMessage() {
        // Opens the text-only rich editor for this group, passing 4 and 1706 as strings. When no
        // space title came with the intent, the campus hall title resource is used instead.
        PublishDialog.openRichEditorOnlyText(getContext(), groupId, String.valueOf(4), String.valueOf(1706),
                false, TextUtils.isEmpty(spaceTitle)? getContext().getString(R.string.str_campus_hall_title):spaceTitle, true,true);
    }

    @Override
    public void showVoteDetail(String vote_id) {
        // Opens the in-app web view in vote-description mode, passing the vote id under the
        // "activity_id" key.
        Intent intent = new Intent(getContext(), ActWebView.class);
        intent.putExtra("activity_id",vote_id);
        intent.putExtra("intent_link_type", WebViewLinkPresenter.LinkType.VOTEDESC);
        intent.putExtra("use_link_activity",true);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

}
