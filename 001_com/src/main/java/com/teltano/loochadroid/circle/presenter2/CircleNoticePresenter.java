/*
 * Lists circle notices from the local notice table, switching between join notices and other
 * notices, and lets the user accept or reject a join notice. BasePresenter3 queries
 * CommunityUris.noticeUri newest first and, on start, fetches a page from CommunityNoticeApi. Each
 * query result runs onLocalDBQueryFinished, which rebuilds the shown list and the unread flags
 * from scratch. setShowJoinable switches the filter and reruns the cursor query. applyToNotice
 * sends the decision through JoinNoticeLoader, and onDestroy saves the view's notices in the
 * background. onResume and onPause toggle the circle notice flag in NotifyManager and clear its
 * notifications.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.cache.CircleNoticeEntry;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.CircleNoticeContract;
import com.teltano.loochadroid.circle.view.CircleNoticeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CommunityNotice;
import com.teltano.loochadroid.model.server.CommunityNotices;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CircleNoticePresenter extends BasePresenter3<CircleNoticeView> implements CircleNoticeContract<CircleNoticeView> {

    /**
     * Chooses which group onLocalDBQueryFinished shows: true for types 1 to 3, false for types 0
     * and 4.
     */
    boolean showJoinable = true;
    /**
     * Stays true until the first non-null cursor is processed. While it is true, an empty result
     * is not passed to showNotices.
     */
    boolean firstLoad = true;

    /** 是否有入群通知*/
    boolean hasJoinNotices = false;
    /** 是否有未处理的入群通知*/
    boolean hasUnhandledJoin = false;
    /** 是否有未阅读除入群通知以外的其他通知 */
    boolean hasUnhandledNotice = false;

    @Override
    public void initUIData() {
        super.initUIData();
    }
    @Override
    public Uri getLocalDBQueryUri() {
        return CommunityUris.noticeUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_time desc";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // The flags are reset on each pass because every cursor result is a full rescan of the
        // table.
        hasJoinNotices = false;
        hasUnhandledJoin = false;
        hasUnhandledNotice = false;
        List<CircleNoticeEntry> data = new ArrayList<CircleNoticeEntry>();
        List<CircleNoticeEntry> others = new ArrayList<CircleNoticeEntry>();
        // An unread entry whose id is in this list from the view does not set either unhandled
        // flag.
        ArrayList<String> noticeIds = getView().getNoticeIds();
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    CircleNoticeEntry entry = new CircleNoticeEntry();
                    entry.fromCursor(cursor);
                    // Types outside 0 to 4 match no case, so they are neither shown nor counted.
                    switch(entry.getType()){
                        case 1:
                        case 2:
                        case 3:
                            hasJoinNotices = true;
                            if(!entry.read && !noticeIds.contains(entry.noticeId)){
                                hasUnhandledJoin = true;
                            }
                            if(showJoinable){
                                data.add(entry);
                            }
                            break;
                        case 0:
                        case 4:
                            if(!entry.read && !noticeIds.contains(entry.noticeId) ){
                                hasUnhandledNotice = true;
                            }
                            if(!showJoinable){
                                data.add(entry);
                            }
                            others.add(entry);
                            break;
                    }
                }while(cursor.moveToNext());
            }
            // Refresh is disabled when the first load has nothing to show, or when the join view
            // is active and no join notice exists at all; after the first load the empty list still
            // replaces the shown one. Otherwise the list is shown, even if empty.
            if((firstLoad && data.isEmpty()) || ((showJoinable && !hasJoinNotices))){
                getView().setRefreshEnabled(false);
                if(!firstLoad){
                    getView().showNotices(data,false);
                }
            }else{
                getView().showNotices(data,false);
            }
            // Load-more depends only on whether any join notice exists, even while the other group
            // is shown.
            getView().setLoadMoreEnabled(hasJoinNotices);
            getView().updateStatus(showJoinable, hasUnhandledJoin, hasUnhandledNotice);
            // Cleared only when a non-null cursor was processed, so after a null cursor the next
            // pass is still treated as the first.
            firstLoad = false;
        }
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        return true;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Fetches the page that getPageIndex() currently gives from the notice API.
        return ProcessorFactory.getProcessor(CommunityNoticeApi.class).countNotices(getPageIndex());
    }

    @Override
    public void setShowJoinable(boolean showJoinable) {
        // Re-queries only on a real change. The new flag is stored before the restart, so the next
        // onLocalDBQueryFinished filters by it.
        if(this.showJoinable!=showJoinable){
            this.showJoinable = showJoinable;
            restartCursorLoaderCallback();
        }
    }

    @Override
    public void applyToNotice(CircleNoticeEntry entry, boolean agree) {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // The community id is passed as text, and select_type is "0" to agree and "2" to reject.
        bundle.putString("enterprise_id",String.valueOf(entry.communityId));
        bundle.putString("publisher_id",entry.vId);
        bundle.putString("notice_id",entry.noticeId);
        if(agree){
            bundle.putString("select_type",String.valueOf(0));
        }else{
            bundle.putString("select_type",String.valueOf(2));
        }
        restartLoader(R.id.id_progress_join, bundle, new JoinNoticeLoader(getContext(),this));
    }

    /**
     * id is the notice id captured by the loader. When the status is not "0" and handleAlert is
     * false, a failure toast shows and that notice is removed through removeNotice.
     */
    private void onJoinFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, String id) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (wrapper != null) {
            if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
                SystemUtil.scheduleToast(getContext().getString(R.string.str_process_success), Toast.LENGTH_SHORT, 1);
            }else{
                if(! wrapper.handleAlert){
                    SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), Toast.LENGTH_SHORT, 1);
                    ProcessorFactory.getProcessor(CommunityNoticeApi.class).removeNotice(id);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        saveNotices();
        super.onDestroy();
    }

    private void saveNotices(){
        // Only a non-empty list starts a background save. The final locals let the Runnable read
        // the list after onDestroy has returned.
        final ArrayList<CommunityNotice> notices = getView().getNotices();
        if(notices!=null && !notices.isEmpty()){
            final CommunityNotices communityNotices = new CommunityNotices();
            communityNotices.notices = notices;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Errors are printed and not rethrown, so a failed save stays inside the
                    // Runnable.
                    try {
                        ProcessorFactory.getProcessor(CommunityNoticeApi.class).saveNotices(communityNotices);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The NotifyManager calls run on a background executor. Resume cancels the shown circle
        // notices and then adds the flag; pause removes the flag and then cancels again.
        BackgroundExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.ID_CIRCLE_NOTICE});
                NotifyManager.getInstance().addFlag(NotifyManager.ID_CIRCLE_NOTICE,null);
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        BackgroundExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().removeFlag(NotifyManager.ID_CIRCLE_NOTICE,null);
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.ID_CIRCLE_NOTICE});
            }
        });
        super.onPause();
    }

    static class JoinNoticeLoader extends HTTPDataLoader{
        /**
         * Set by executeJoin from the Bundle and read in onLoadFinished, so it carries the notice
         * id from the background step to onJoinFinished.
         */
        String noticeId;

        public JoinNoticeLoader(Context context, CircleNoticePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return executeJoin();
        }

        public Void executeJoin() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String enterpriseId = bundle.getString("enterprise_id");
            String selectType = bundle.getString("select_type");
            String userId = bundle.getString("publisher_id");
            noticeId = bundle.getString("notice_id");
            // Sends the circle id, the notice's vId, the select type and the notice id to
            // CircleServerApi.updateGroup.
            ProcessorFactory.getProcessor(CircleServerApi.class).updateGroup(enterpriseId, userId, selectType,noticeId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs before onJoinFinished. The cast assumes the constructor received a
            // CircleNoticePresenter.
            super.onLoadFinished(loader, wrapper);
            ((CircleNoticePresenter) getPresenter()).onJoinFinished(loader, wrapper, noticeId);
        }

    }
}
