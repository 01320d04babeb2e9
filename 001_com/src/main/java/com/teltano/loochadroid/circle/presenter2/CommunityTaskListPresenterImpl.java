/*
 * Shows the tasks of one community from the local database, and decides whether to show the empty
 * state using a count fetched from the network. The getLocalDBQuery methods describe the local
 * query: taskListUri, rows matching the community id, newest _time first. doNetDataLoadingTask
 * describes the network call. onLocalDBQueryFinished turns rows into CircleTask objects and
 * records dataEmpty, and onNetDataLoadFinished combines that flag with the fetched count, so the
 * empty view shows only when both are empty. Publishing a task opens ActEditTask, and the data is
 * refreshed on a successful return.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.circle.ActEditTask;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityTaskApi;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.CommunityTaskPresenter;
import com.teltano.loochadroid.circle.view.CommunityTaskView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CommunityTaskListPresenterImpl extends BaseTaskPresenter<CommunityTaskView> implements CommunityTaskPresenter<CommunityTaskView> {
    /**
     * Read from the "community_id" extra; it is both the network filter and the only selection
     * argument.
     */
    private String communityId;
    /**
     * Starts false and is replaced after every local query. onNetDataLoadFinished reads the latest
     * value, so a network result that arrives before any query finds false and does not show the
     * empty view.
     */
    private boolean dataEmpty = false;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent){
            communityId = intent.getStringExtra("community_id");
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Fetches the current page for the community; onNetDataLoadFinished treats the returned
        // entity as a count.
        return ProcessorFactory.getProcessor(CommunityTaskApi.class).fetchTaskPage(getPageIndex(), communityId);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return CommunityUris.taskListUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // One placeholder, filled by the single value from getLocalDBQuerySelectionArgs.
        return "_community_id = ?";
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_time desc";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{communityId};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // The do-while reads the current row before advancing, so the cursor is put on its first
        // row (the loader hands it before the first).
        if (null != cursor && cursor.moveToFirst()){
            List<CircleTask> tasks = new ArrayList<CircleTask>();
            do {
                CircleTask task = new CircleTask();
                task.fromCursor(cursor);
                tasks.add(task);
            }while (cursor.moveToNext());
            getView().showTasks(tasks,false);
        }else {
            // A null cursor or one with no rows hands the view null rather than an empty list.
            getView().showTasks(null,false);
        }
        // Computed after showTasks. A null cursor or zero rows sets it, while a query returning 3
        // rows clears it.
        dataEmpty = ( null == cursor || cursor.getCount() == 0);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.id_publish_mission){
            // Logs the event before opening the editor.
            StatisticsAgentUtil.onEvent(getContext(), "E_35_5_9");
            Intent intent = new Intent(getContext(), ActEditTask.class);
            intent.putExtra("community_id", communityId);
            // Request code 84 must match the check in onActivityResult, which reloads only for
            // that code together with RESULT_OK.
            getContext().startActivityForResult(intent, 84);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 84 && resultCode == Activity.RESULT_OK){
            refreshData();
        }
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        super.onNetDataLoadFinished(entityWrapper);
        int challengeCount = 0;
        // A null or non-positive entity counts as zero. The cast assumes fetchTaskPage returns an
        // Integer.
        if (entityWrapper.getEntity() != null && ((Integer)entityWrapper.getEntity()) > 0){
            challengeCount = (Integer)entityWrapper.getEntity();
        }
        // Example: an entity of 3 makes challengeEmpty false, so showEmpty gets false even with no
        // local rows. An entity of 0 or null with no local rows gives showEmpty(true).
        boolean challengeEmpty = true;
        if (challengeCount > 0){
            challengeEmpty = false;
        }
        getView().showEmpty((dataEmpty && challengeEmpty));
    }
}
