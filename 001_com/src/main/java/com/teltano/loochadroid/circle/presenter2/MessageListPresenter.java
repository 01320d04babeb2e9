/*
 * Shows community tasks on two tabs, fetching pages from the server and binding locally stored
 * rows. Two local paths feed the list. The CursorLoader started in initUIData always queries the
 * page table for type 3. The base class's local query follows showingReceived through its
 * selection args. Each path binds its cursor only while its own tab is selected, so each tab gets
 * one source. bindCursor turns the rows into CircleTask objects and passes them to the view with a
 * flag that is true on the sent tab.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityTaskApi;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.presenter.MessageListContract;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.view.MessageListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists tasks on two tabs: the received ones (type 2) while showingReceived is true, the sent ones
 * (type 3) otherwise; the screen starts on the sent tab (tab 1). The net
 * request, the local query arguments and the cursor binding must all follow the same flag.
 */
public class MessageListPresenter extends BaseTaskPresenter<MessageListView> implements MessageListContract<MessageListView> {

    private String schoolServerId;
    /**
     * Starts false, so the first net request, local query and binding are for type 3.
     */
    private boolean showingReceived = false;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            schoolServerId = intent.getStringExtra("school_server_id");
            // An empty or missing extra becomes "0". With no intent at all, the id stays null.
            if (TextUtils.isEmpty(schoolServerId)) {
                schoolServerId = String.valueOf(0);
            }
        }
        // 启动数据库查询
        restartLoader(R.id.id_task_group, null, loaderCallbacks);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        if(showingReceived){
            return ProcessorFactory.getProcessor(CommunityTaskApi.class).fetchTaskPageOfType(getPageIndex(), schoolServerId, 2);
        }else{
            return ProcessorFactory.getProcessor(CommunityTaskApi.class).fetchTaskPageOfType(getPageIndex(), schoolServerId, 3);
        }
    }

    @Override
    public void switchTab(int tabIndex) {
        // Tab 1 is the sent tasks (type 3), tab 2 the received ones (type 2).
        showingReceived = tabIndex == 2;
        // The flag is set before refreshData, so the reload uses the new tab's type.
        refreshData();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return CommunityUris.selfTaskUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // The single placeholder is filled by getLocalDBQuerySelectionArgs, which follows the same
        // flag as the net request.
        return "_type= ?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        if(showingReceived){
            return new String[]{String.valueOf(2)};
        }else{
            return new String[]{String.valueOf(3)};
        }
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Newest first, the same order the cursor loader uses.
        return "_time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // This query binds only for the received tab. The sent tab is bound by loaderCallbacks.
        if(showingReceived){
            bindCursor(cursor);
        }
    }

    /**
     * Callbacks for the id_task_group loader, which initUIData restarts.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onCursorLoaded(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
            // The settings do not depend on the current tab: selfTaskPageUri, type "3", newest
            // first.
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(CommunityUris.selfTaskPageUri);
            cursorLoader.setSelection("_type= ?");
            cursorLoader.setSelectionArgs(new String[]{String.valueOf(3)});
            cursorLoader.setSortOrder("_time DESC ");
            return cursorLoader;
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            // Results that arrive while the received tab is showing are ignored.
            if (!showingReceived){
                bindCursor(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {}
    };

    private void bindCursor(Cursor cursor){
        // A null or empty cursor sends null to the view instead of an empty list. For example,
        // with 0 rows, showMissions(flag, null, false) is called.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
            List<CircleTask> tasks = new ArrayList<CircleTask>();
            do{
                CircleTask task = new CircleTask();
                task.fromCursor(cursor);
                tasks.add(task);
            }while(cursor.moveToNext());
            // The first argument is true on the sent tab; the last is always false here.
            getView().showMissions(!showingReceived, tasks, false);
        }else {
            getView().showMissions(!showingReceived, null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 84 with RESULT_OK triggers a reload of the current tab.
        if(requestCode == 84 && resultCode == Activity.RESULT_OK){
            refreshData();
        }
    }
}
