/*
 * Caches the logged-in user's visitor records in the local table "_visitor_v2", where rows are
 * matched by user id with _flag fixed at 1, and talks to the server to list and change them. The
 * server calls deleteVisitor(String), refreshVisitors and updateVisitor(String, int) post using
 * the cookie's user id. After a successful post they either start a background sync through
 * onThrottled or patch the local row directly. The sync runs a VisitorSyncTask on the thread pool;
 * that task pages results through queryLoginOrderUsers and stores them back through the processor
 * registered for VisitorPresenter. The single syncTask field is shared by onThrottled and
 * onRefresh under the instance lock.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.LoginOrderUsers;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitorProcessor extends NewBaseProcessor<Visitor> implements VisitorPresenter {

    /**
     * One task is reused across throttled syncs until onRefresh clears it, so the next onThrottled
     * builds a fresh one; it is read and written only in synchronized methods.
     */
    private VisitorSyncTask syncTask = null;

    @Override
    public void insertOrUpdate(Visitor serverEntity, SQLiteDatabase db) throws Exception {
        updateVisitor(serverEntity, db);
    }

    @Override
    public void deleteEntity(Visitor serverEntity, SQLiteDatabase db) throws Exception {
        deleteVisitor(serverEntity, db);
    }

    public void deleteVisitor(Visitor visitor, SQLiteDatabase db) throws Exception {
        // Only rows with _flag 1 are matched, the same pair of keys that updateVisitor,
        // getCacheVisitor and setSwitchLocal use.
        db.delete(getTableName(), "_user_id=? AND _flag=?", new String[]{visitor.getId(), String.valueOf(1)});
    }

    /**
     * Builds one page request for the current user. A count of -1 omits the limit parameter, and a
     * null or empty last omits the after cursor, so (null, -1) asks for the first page with no
     * limit sent; for example, last "abc" with count 20 sends limit=20 and after=abc.
     */
    LoginOrderUsers queryLoginOrderUsers(String last, int count) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        if (count != -1) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("limit");
            param.setContenBody(String.valueOf(count));
            params.add(param);
        }
        if (!TextUtils.isEmpty(last)) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("after");
            param.setContenBody(last);
            params.add(param);
        }
        // Only the loginOrderUsers field of the parsed response is returned to the caller.
        return queryFromCloud(requestParams, ApiUrlConstants.order, params, ServerResponseCampusUser.class).loginOrderUsers;
    }

    public void updateVisitor(Visitor visitor, SQLiteDatabase db) throws Exception {
        String[] whereArgs = new String[]{visitor.getId(), String.valueOf(1)};
        // Upserts on the same id and flag pair that deleteVisitor uses, so syncing one visitor
        // again updates its row rather than adding a second one.
        DatabaseHelper2.upsert(db, getTableName(), toContentValues(visitor), "_user_id=? AND _flag=?", whereArgs);
    }


    protected ContentValues toContentValues(Visitor serverEntity) {
        ContentValues result = new ContentValues();
        // The CacheVisitor is built with 1, the same value every where clause here passes for
        // _flag.
        CacheVisitor emotion = new CacheVisitor(1);
        return emotion.fillContentValues(result, serverEntity);
    }

    @Override
    public boolean notifyDataChanged() {
        // Tells observers of buzzFriendQueryUri to reload; the method always returns false.
        LoochaApplication.getInstance().getContentResolver().
                notifyChange(ProviderUris.buzzFriendQueryUri, null);
        return false;
    }

    @Override
    public String getTableName() {
        return "_visitor_v2";
    }

    @Override
    protected Class<Visitor> getEntityClass() {
        return Visitor.class;
    }

    @Override
    protected synchronized void onThrottled(int why) {
        // Creates the task lazily, once; later throttled calls resubmit that same instance to the
        // pool.
        if (syncTask == null) {
            syncTask = new VisitorSyncTask();
        }
        ThreadPool.getInstance().execute(syncTask);
    }

    @Override
    public synchronized void onRefresh() {
        // Drops the cached task so that the next onThrottled call starts from a new instance.
        syncTask = null;
    }

    @Override
    public void deleteVisitor(String targetVisitorId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaCookie.getLoochaUserId());
        requestParams.put("other_user_id", targetVisitorId);
        try {
            postToCloud(requestParams, ApiUrlConstants.orderCreate);
            // A sync is started only if the post returned without throwing; every failure below is
            // rethrown unchanged.
            onThrottled(1);
        } catch (ConnectException exception) {
            throw exception;
        } catch (HttpException exception) {
            throw exception;
        } catch (HttpRequestStatusException exception) {
            if (TextUtils.equals("2010", exception.getStatusCode())) {
            }
            throw exception;
        }
    }

    @Override
    public void refreshVisitors(String targetUserId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaCookie.getLoochaUserId());
        requestParams.put("other_user_id", targetUserId);
        try {
            postToCloud(requestParams, ApiUrlConstants.orderDelete);
            // As in deleteVisitor, the sync runs only after a successful post, and every exception
            // propagates to the caller.
            onThrottled(1);
        } catch (ConnectException exception) {
            throw exception;
        } catch (HttpException exception) {
            throw exception;
        } catch (HttpRequestStatusException exception) {
            if (TextUtils.equals("2011", exception.getStatusCode())) {
            }
            throw exception;
        }
    }

    @Override
    public void updateVisitor(final String targetVisitorId, final int switchValue) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> requestParames = new HashMap<String, String>();
        requestParames.put("user_id", LoochaCookie.getLoochaUserId());
        requestParames.put("other_user_id", targetVisitorId);
        List<ParamEntity> paras = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("switch_value");
        entity.setContenBody(String.valueOf(switchValue));
        paras.add(entity);

        // The local row changes only after this server call succeeds; if postToCloud throws, the
        // cached switch value stays as it was.
        postToCloud(requestParames, ApiUrlConstants.orderSwitch, null, paras, ServerResponse.class);
        // The write and the notification are queued together, so observers are notified only after
        // setSwitchLocal has run.
        DatabaseHelper2.execute(new Runnable() {
            @Override
            public void run() {
                setSwitchLocal(targetVisitorId, switchValue);
                notifyDataChanged();
            }
        });

    }

    @Override
    public CacheVisitor getCacheVisitor(String userId) {
        // Reads the row for userId with _flag 1 and builds a CacheVisitor from the first match;
        // the method returns null when no such row exists.
        Cursor cr = DatabaseHelper2.getInstance().getReadableDatabase().
                query(getTableName(), null, "_user_id=? AND _flag=?",
                        new String[]{userId, String.valueOf(1)}, null, null, null);
        CacheVisitor emotion = null;
        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    emotion = new CacheVisitor(cr);
                }
            } finally {
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
        }
        if (cr != null && !cr.isClosed()) {
            cr.close();
        }
        return emotion;
    }


    /**
     * Read-modify-write on one row: load the cached visitor, change switch_value, then upsert all
     * of its columns back. If the visitor is not cached yet, nothing is written, so the switch
     * then exists only on the server.
     */
    void setSwitchLocal(String userId, int switchValue) {
        CacheVisitor emotion = getCacheVisitor(userId);
        if (emotion == null) {
            return;
        }
        emotion.setSwitch_value(switchValue);
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues result = new ContentValues();
        result = emotion.fillContentValues(result, null);
        String[] whereArgs = new String[]{userId, String.valueOf(1)};
        DatabaseHelper2.upsert(db, getTableName(), result, "_user_id=? AND _flag=?", whereArgs);
    }

    // Pages the logged-in user's visitors from the server into the local table.
    static class VisitorSyncTask extends KeyedPageLoader {
        @Override
        public QueryCollection queryPage(String userId, String last, int pageSize) throws Exception {
            // The userId argument is not passed on; the request always uses the cookie's user id,
            // together with the given last cursor and pageSize.
            return fetchLoginOrderUsers(userId, last, pageSize);
        }

        @Override
        public String getCacheKey() {
            // Because the key includes the current user id, different logged-in accounts get
            // different cache keys.
            return "_sync_buzz_friend_" + LoochaCookie.getLoochaUserId();
        }

        public LoginOrderUsers fetchLoginOrderUsers(String userId, final String last, final int pageSize) throws Exception {
            // Looks up the processor registered for VisitorPresenter and casts it, so that
            // registration must be a VisitorProcessor for this cast to succeed.
            return ((VisitorProcessor) ProcessorFactory.getProcessor(VisitorPresenter.class)).queryLoginOrderUsers(last, pageSize);
        }

        /**
         * Each fetched page is written through saveEmotions on that same processor, using the
         * database handle the loader supplies.
         */
        @Override
        public void storeItems(SQLiteDatabase db, List items) throws Exception {
            ((VisitorProcessor) ProcessorFactory.getProcessor(VisitorPresenter.class)).saveEmotions(items, db);
        }

        @Override
        public void notifyChanged() throws Exception {
            // Notifies through the registered processor, which fires the buzzFriendQueryUri
            // change.
            ProcessorFactory.getProcessor(VisitorPresenter.class).notifyDataChanged();
        }

        @Override
        public boolean requiresLogin() {
            return true;
        }
    }
}
