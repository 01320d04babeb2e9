/*
 * Keeps notices in step between the local database and the server. updateLocal queues a database
 * task that either deletes every notice or marks the matching notices with 0. syncRemote collects
 * the affected notice ids, sends them to the update-notice endpoint, and then queues a task that
 * deletes the matching rows. A notice is matched by message id first, then by group id, then by
 * its own id. The collected ids are kept in relatedIdList, so a second syncRemote call sends the
 * same set without querying again.
 */
package com.teltano.loochadroid.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.Notices;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeSync extends BaseHandler {
    static final String TAG = NoticeSync.class.getSimpleName();
    /**
     * Database task for the delete-all option. It wipes every notice through NoticeProcessor,
     * refreshes the count and sends a change notification with no specific notice. The notice it
     * holds is not read.
     */
    private static class NoticeDeleteAllTask extends DatabaseTasks.DatabaseTask {

        private CacheNotice notice;

        private NoticeDeleteAllTask(CacheNotice notice) {
            this.notice = notice;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
            NoticeProcessor.getInstance().deleteAll(db);
            NoticeProcessor.getInstance().refreshCount();
            NoticeProcessor.getInstance().notifyChange((Notice) null);
            return false;
        }

    }

    /**
     * Database task for one notice selection. With localOnly it sets the matched rows to 0 and
     * only notifies. Without it, it deletes the matched rows, refreshes the count and notifies.
     * Matching stops at the first non-empty key, messageId then groupId then id. If all three are
     * empty nothing is changed, but listeners are still notified.
     */
    public static class NoticeUpdateTask extends DatabaseTasks.DatabaseTask {

        private CacheNotice notice;
        private boolean localOnly;

        public NoticeUpdateTask(CacheNotice notice, boolean localOnly) {
            this.notice = notice;
            this.localOnly = localOnly;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
            if (localOnly) {
                if (!TextUtils.isEmpty(notice.messageId)) {
                    NoticeProcessor.getInstance().updateByMessage(notice.getUser_id(), notice.getType(), notice.messageId, 0, db);
                } else if (!TextUtils.isEmpty(notice.groupId)) {
                    NoticeProcessor.getInstance().updateByGroup(notice.getUser_id(), notice.getType(), notice.groupId, 0, db);
                } else if (!TextUtils.isEmpty(notice.getId())) {
                    NoticeProcessor.getInstance().updateById(notice.getId(), 0, db);
                }
                NoticeProcessor.getInstance().notifyChange((Notice) null);
            } else {
                if (!TextUtils.isEmpty(notice.messageId)) {
                    NoticeProcessor.getInstance().deleteByMessage(notice.getUser_id(), notice.getType(), notice.messageId, db);
                } else if (!TextUtils.isEmpty(notice.groupId)) {
                    NoticeProcessor.getInstance().deleteByGroup(notice.getUser_id(), notice.getType(), notice.groupId, db);
                } else if (!TextUtils.isEmpty(notice.getId())) {
                    NoticeProcessor.getInstance().deleteById(notice.getId(), db);
                }
                NoticeProcessor.getInstance().refreshCount();
                NoticeProcessor.getInstance().notifyChange((Notice) null);
            }
            return false;
        }

    }

    @Override
    public void syncRemote(Object object) throws Exception {
        syncToServer((CacheNotice) object);
    }

    @Override
    public boolean canRetry(Object obj, int errorCode, long delay) {
        // Retry permission comes from isReady, which returns true for every notice, error code and
        // delay.
        return isReady((CacheNotice) obj, errorCode, delay);
    }
    @Override
    public void updateLocal(Object obj) throws Exception {
        enqueueDelete((CacheNotice) obj);
    }

    /**
     * deleteAllOpt picks the delete-all task. Any other notice only gets a local mark (localOnly
     * true); its rows are deleted later by syncToServer.
     */
    public void enqueueDelete(CacheNotice obj) throws Exception {
        if (obj.deleteAllOpt) {
            OldDatabaseHelper.getInstance().execute(new NoticeDeleteAllTask(obj));
        } else {
            OldDatabaseHelper.getInstance().execute(new NoticeUpdateTask(obj, true));
        }
    }

    public boolean isReady(CacheNotice obj, int errorCode, long delay) {
        return true;
    }

    /**
     * The ids come from relatedIdList when it is set. Otherwise they come from a query by
     * messageId or by groupId, and failing both, from the notice's own id. For example, a notice
     * with no relatedIdList and messageId set, whose query returns rows a and b, sends notices a
     * and b and stores [a, b] in relatedIdList.
     */
    public void syncToServer(CacheNotice object) throws Exception {
        ArrayList<Notice> list = new ArrayList<Notice>();
        Cursor cursor = null;
        if (object.relatedIdList != null) {
            for (String id : object.relatedIdList) {
                Notice notice = new Notice();
                notice.setId(id);
                list.add(notice);
            }
        } else {
            if (!TextUtils.isEmpty(object.messageId)) {
                cursor = NoticeProcessor.getInstance().queryIdsByMessage(object.getUser_id(), object.getType(), object.messageId);
            } else if (!TextUtils.isEmpty(object.groupId)) {
                cursor = NoticeProcessor.getInstance().queryIdsByGroup(object.getUser_id(), object.getType(), object.groupId);
            }
        }
        if (cursor != null) {
            List<String> idList = new ArrayList<String>();
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
            // and relatedIdList becomes an empty list. A later call then sends nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                Notice notice = new Notice();
                notice.setId(id);
                list.add(notice);
                idList.add(id);
                cursor.moveToNext();
            }
            cursor.close();
            object.relatedIdList = idList;
        } else if (object.relatedIdList == null && !TextUtils.isEmpty(object.getId())) {
            List<String> idList = new ArrayList<String>();
            Notice notice = new Notice();
            notice.setId(object.getId());
            list.add(notice);
            idList.add(object.getId());
            object.relatedIdList = idList;
        }
        // An empty list skips both the request and the local delete.
        if (!list.isEmpty()) {
            Notices notices = new Notices();
            notices.notices = list;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());

            try {
                NoticeProcessor.getInstance().sendRequest(params, UrlConstant.updateNotice, notices, BaseServerResponse.class);
            } catch (HttpRequestStatusException e) {
                String statusCode = e.getStatusCode();
                // Status code 1 from the server is treated like success and falls through to the
                // local delete. Any other status is rethrown, and the rows are kept.
                if (!String.valueOf(1).equals(statusCode)) {
                    throw e;
                }
            }
            // The delete-all option and the read-only update both skip the row delete, so those
            // notices stay in the local table.
            if (!object.deleteAllOpt && !object.justUpdateRead) {
                OldDatabaseHelper.getInstance().execute(new NoticeUpdateTask(object, false));
            }
        }
    }

    @Override
    public Class getEntityClass() {
        return CacheNotice.class;
    }
}
