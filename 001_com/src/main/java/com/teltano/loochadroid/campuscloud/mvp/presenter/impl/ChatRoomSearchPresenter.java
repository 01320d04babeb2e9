/*
 * Drives a search screen over the messages of one chat room group. initUIData reads the group id,
 * list position and load-more flag from the launching intent, and closes the screen when no group
 * id is given. Local rows come from the message query uri filtered by _owner_id. Each text change
 * in bindText starts SearchChatRoomLoader, whose cursor reaches showResults. bindCursor records
 * where each row id sits, and bindItem uses that position when an item is tapped to relaunch the
 * search activity. No network data is loaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoomForSearch;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CursorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ListCursorView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomSearchPresenter extends BasePresenter3<ListCursorView>
        implements CursorPresenter<ListCursorView> {

    private String groupId;
    /**
     * Maps a row's _id, written as a string, to its cursor position; bindCursor fills it and
     * bindItem reads it.
     */
    private Map<String, Integer> positionByMemberId = new HashMap<>();

    @Override
    public void initUIData() {
        super.initUIData();
        groupId = getContext().getIntent().getStringExtra("group_Id");
        if (TextUtils.isEmpty(groupId)) {
            ((Activity) getContext()).finish();
        } else {
            // The group id string is converted to a long before the view selects it.
            getView().selectItem(ConvertUtil.stringToLong(groupId));
            // A location of -1, the default when the extra is absent, is passed to the view
            // unchanged.
            getView().setListPosition(getContext().getIntent().getIntExtra("location", -1));
            if (getContext().getIntent().getBooleanExtra("need_show", false)) {
                getView().showLoadMore();
            }
        }
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.chatroomMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // The single placeholder is filled with groupId by getLocalDBQuerySelectionArgs, so only
        // rows owned by this group are returned.
        return "_owner_id=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{groupId};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns null: this presenter loads nothing from the network.
        return null;
    }

    @Override
    public void bindItem(int viewId, final String filter) {
        switch (viewId) {
            case R.id.id_go_back:
                getContext().finish();
                break;
            case R.id.id_item:
                // filter is used as the key into positionByMemberId, so it must be an id that
                // bindCursor stored.
                int position = positionByMemberId.get(filter);
                Intent intent = new Intent(getContext(), ActChatRoomForSearch.class);
                intent.putExtra("group_Id", groupId);
                // Passes need_show false and the stored position as location, the same extras
                // initUIData reads.
                intent.putExtra("need_show", false);
                intent.putExtra("location", position);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.search_box_clear:
                getView().hideLoadMore();
                break;
        }
    }

    @Override
    public void bindText(final String filter) {
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        bundle.putString("searchWord", filter);
        // Every text change reuses R.id.query_friends_list. Any running loader is destroyed first,
        // so each text starts a new query.
        destroyLoader(R.id.query_friends_list);
        initLoader(R.id.query_friends_list, bundle, new SearchChatRoomLoader(getContext(), this));
    }

    @Override
    public void bindCursor(Cursor cursor) {
        if (cursor != null) {
            // Walks every row after the cursor's current position. For a fresh cursor at -1 whose
            // rows have _id 7, 9 and 12, the map gets "7"→0, "9"→1 and "12"→2.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                positionByMemberId.put(String.valueOf(id), cursor.getPosition());
            }
        } else {
            // A null cursor clears all stored positions.
            positionByMemberId.clear();
        }
    }

    void showResults(Loader<Cursor> loader, Cursor data) {
        getView().swapCursor(data);
        // The loader is destroyed once its results are shown, so each bindText call can register a
        // new one under the same id.
        destroyLoader(loader.getId());
    }

    static class SearchChatRoomLoader extends PresenterDataLoader {

        public SearchChatRoomLoader(Context context, ChatRoomSearchPresenter presenter) {
            super(context, presenter);
        }

        public Cursor querySearch() {
            Bundle bundle = getBundleArgs();
            // Reads the same keys that bindText wrote into the loader's bundle.
            String groupId = bundle.getString("group_Id");
            String searchWord = bundle.getString("searchWord");
            return ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).queryMessages(groupId, searchWord);
        }

        @Override
        public Object loadInBackground() {
            return querySearch();
        }

        public void deliverResults(Loader<Cursor> loader, Cursor data) {
            // Delivery is skipped when the presenter is no longer attached.
            if (getPresenter() != null) {
                ((ChatRoomSearchPresenter) getPresenter()).showResults(loader, data);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResults(loader, (Cursor) data);
        }
    }
}
