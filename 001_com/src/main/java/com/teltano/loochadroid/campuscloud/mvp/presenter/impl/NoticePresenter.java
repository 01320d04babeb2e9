/*
 * Builds a notice screen. Two cursor loaders over groupsInvitedUri each feed one summary row to
 * the view, while the base class's local query and network paging fill the notice list. reload and
 * clear start a SelectTypeSaveLoader with select_type 0 and a true or false flag under different
 * loader ids, and onSelectTypeSaved reports the result with a toast. reloadByKey and release open
 * other screens. onPause disables notice type 2 on a pool thread, and onDestroy hands the view's
 * notices to UploadManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupNotice;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClearablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ReloadablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeView;
import com.teltano.loochadroid.campuscloud.task.SelectTypeSaveLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NoticePresenter<V extends NoticeView> extends BasePresenter3<V> implements ReloadablePresenter<V>, ClearablePresenter<V> {

    /**
     * Row for selection argument 3, sorted "_id DESC" so the first row read is the one with the
     * highest id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> sightLoveCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cl = new CursorLoader(getContext());
            cl.setUri(BaseUris.groupsInvitedUri);
            cl.setSelectionArgs(new String[]{String.valueOf(3)});
            cl.setSortOrder("_id DESC");
            return cl;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            updateSightLove(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void updateSightLove(Loader<Cursor> loader, Cursor data) {
            int visibility = View.GONE;
            String time = null;
            String groupId = "";
            // An empty or null cursor leaves the row GONE with a null time and an empty group id;
            // otherwise only the first row is read.
            if (data != null && data.moveToFirst()) {
                visibility = View.VISIBLE;
                groupId = data.getString(data.getColumnIndex("_id"));
                time = data.getString(data.getColumnIndex("_time"));
            }

            String text = getContext().getString(R.string.str_notice_sight_lover);
            // The fifth argument is 0 here and 1 in the group-notice callback, which is how the
            // view tells the two rows apart.
            getView().showNoticeItem(visibility, View.VISIBLE, text, time, 0, groupId);
        }
    };

    /**
     * Row for selection argument 2, sorted "_time DESC" so the first row read is the newest.
     */
    private LoaderManager.LoaderCallbacks<Cursor> groupNoticeCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cl = new CursorLoader(getContext());
            cl.setUri(BaseUris.groupsInvitedUri);
            cl.setSelectionArgs(new String[]{String.valueOf(2)});
            cl.setSortOrder("_time DESC");
            return cl;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            updateGroupNotice(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void updateGroupNotice(Loader<Cursor> loader, Cursor data) {
            int visibility = View.GONE;
            String time = null;
            String content = "";
            if (data != null && data.moveToFirst()) {
                visibility = View.VISIBLE;
                String userName = data.getString(data.getColumnIndex("_user_name"));
                content = data.getString(data.getColumnIndex("_title"));
                time = data.getString(data.getColumnIndex("_time"));
                // The user name is prefixed only when the title does not already start with it.
                // For example, name "A" with title "joined" gives "A joined", while title "A
                // joined" stays as it is.
                if (!TextUtils.isEmpty(userName) && !content.startsWith(userName)) {
                    content = userName + " " + content;
                }
            }
            getView().showNoticeItem(visibility, View.VISIBLE, content, time, 1, "");
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // Restarting rather than initializing re-runs both queries on every initUIData.
        restartLoader(R.id.id_sight_love_callback, null, sightLoveCallbacks);
        restartLoader(R.id.id_group_notice_callback, null, groupNoticeCallbacks);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return BaseUris.groupsInvitedUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // A null selection, together with the null arguments below, queries the whole URI.
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursorData(cursor, false);
        getView().dismissDataLoadingView();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return NoticeProcessor.getInstance().loadNotices(getPageIndex(), "0");
    }

    /**
     * The view's notices are copied into a List<Object> for sendContents; a null or empty list
     * sends nothing.
     */
    private void saveNotices() {
        List<CacheNotice> notices = getView().getNotices();
        if (notices != null && !notices.isEmpty()) {
            List<Object> list = new ArrayList<Object>();
            list.addAll(notices);
            UploadManager.getInstance().sendContents(list);
        }
    }

    @Override
    public void reload() {
        // reload and clear differ only in the flag and the loader id. The loader is given this
        // presenter, and onSelectTypeSaved handles the result.
        Bundle args = new Bundle();
        args.putInt("select_type", 0);
        args.putBoolean("flag", true);
        restartLoader(R.id.id_clean, args, new SelectTypeSaveLoader(getContext(), this));
    }

    @Override
    public void clear() {
        Bundle args = new Bundle();
        args.putInt("select_type", 0);
        args.putBoolean("flag", false);
        restartLoader(R.id.id_mark_notices_read, args, new SelectTypeSaveLoader(getContext(), this));
    }

    @Override
    public void onSelectTypeSaved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
        if (null != entityWrapper) {
            // Status "0" means success; otherwise an HTTP code of -1 shows the network error, and
            // anything else shows the failure toast. A null wrapper shows nothing.
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                ToastHelper.showToastWithDuration(getContext(), R.string.operation_success,
                        0, 1);
            } else if (entityWrapper.getHttpCode() == -1) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail,
                        0, 1);
            }
        }
    }

    @Override
    public void reloadByKey(String tag) {
        // Starts the "LoveFromNotice" statistic, opens ActNewMain on tab index 2 with need_show
        // set, then disables notice type 18.
        StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LoveFromNotice"));
        Intent intent = new Intent(getContext(), ActNewMain.class);
        intent.putExtra("tab_index", 2);
        intent.putExtra("need_show", true);
        CampusActivityManager.launchIntent(getContext(), intent);
        MessageNoticeManager.getInstance().disableTypes(new int[]{18});
    }

    @Override
    public void release() {
        Intent intent = new Intent(getContext(), ActGroupNotice.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabling the type is handed to a thread pool, so onPause does not wait for it.
        ThreadPools.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageNoticeManager.getInstance().disableTypes(new int[]{2});
            }
        });
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so the notices are read from the view before the base
        // teardown.
        saveNotices();
        super.onDestroy();
    }
}
