/*
 * Caches server entities of type E in one SQLite table named by getTableName(), and offers static
 * helpers that post requests to the server and turn replies into response objects. Each local
 * write is a DatabaseTasks task queued through runOnDbThread. The task opens the writable
 * database, inserts, updates or deletes rows, then calls notifyDataChanged so observers reload.
 * Query results arrive as QueryCollection objects and are wrapped in a BatchSaveTask together with
 * a purge decision, a cache store and a post action. The postToCloud, queryFromCloud and
 * postCommonWifiToCloud helpers share one status scheme: most negative client codes throw
 * ConnectException, 200 and 409 parse the body into processServerResponse, 403 dispatches an event
 * for campus admins, and other codes throw HttpException.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NewBaseProcessor<E extends ServerEntity<String>> extends BaseJsonProcessor implements DataProcessor<E> {
    /**
     * Public and mutable. getQueryLimitCount picks between this and extendedLimit, so with the
     * starting values a query asks for 12 rows off Wi-Fi and 48 on Wi-Fi.
     */
    public static int defaultLimit = 12;
    public static int extendedLimit = 48;
    /**
     * The page size the subclasses ask for, under the names they use.
     */
    protected static final int PAGE_SIZE = 12;
    /**
     * PAGE_LIMIT and LIMIT are aliases that always equal PAGE_SIZE, 12.
     */
    protected static final int PAGE_LIMIT = PAGE_SIZE;
    protected static final int LIMIT = PAGE_SIZE;
    /**
     * Per-instance page size, starting at PAGE_SIZE.
     */
    protected int pageSize = PAGE_SIZE;

    public abstract String getTableName();

    /**
     * Writes one entity into getTableName() through db, inserting it or replacing the stored row.
     */
    protected abstract void insertOrUpdate(E entity, SQLiteDatabase db) throws Exception;

    /**
     * Tells the table's observers that its rows changed; true when someone was told.
     */
    public abstract boolean notifyDataChanged();

    /**
     * Called by BatchSaveTask once a page of results has been saved.
     */
    public void onCompleted() {
        // The boolean from notifyDataChanged is ignored here.
        notifyDataChanged();
    }

    @Override
    public Object fromJson(String json) {
        // Parsing through this override also queues a database save, because loadEntityById stores
        // whatever super.fromJson returns.
        return this.loadEntityById(json);
    }

    public static int getQueryLimitCount() {
        // The connectivity check runs on every call, so the limit follows the current network. For
        // example, on mobile data with the defaults it returns 12.
        return NetworkUtils.isWifiConnected(LoochaApplication.getInstance()) ? extendedLimit : defaultLimit;
    }

    @Override
    public boolean exists2(String id) {
        // Queries the shared helper's readable database on the caller's thread, and passes id
        // straight through as the bind argument. existsIn, by contrast, takes the caller's db and
        // treats empty or "0" ids as absent.
        boolean ret = false;
        Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[]{"_id"},
                "_id=?", new String[]{id}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = true;
                }
            }
            finally {
                // Closing in finally releases the cursor even if moveToFirst throws.
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 删除实体数据
     * @param entity
     * @throws Exception
     */
    public void deleteEntity(E entity,SQLiteDatabase db) throws Exception {
        // Goes through deleteById, so a subclass overriding deleteById changes both this path and
        // deleteByIdAsync.
        deleteById(entity.getId(), db);
    }

    @Override
    public int deleteById(String id,SQLiteDatabase db) throws Exception {
        // Returns the number of rows removed, 0 when no row has that _id.
        return db.delete(getTableName(), "_id=?", new String[]{id});
    }

    @Override
    public void deleteByIdAsync(final String id) {
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                int count = deleteById(id, db);
                // Observers are told only when a row was actually removed, so deleting an unknown
                // id causes no reload.
                if(count > 0) {
                    notifyDataChanged();
                }
                // Each task in this class returns false from execute.
                return false;
            }
        });
    }

    @Override
    public void putEntity(E entity) {
        // Queued at priority 0.
        saveEntity(entity, 0);
    }

    @Override
    public void saveEntity(final E entity, int priority) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

                // Only the exact string "true" counts as disabled. A null or any other value leads
                // to insertOrUpdate, and calling equals on the literal keeps a null from throwing.
                if ("true".equals(entity.getDisabled())) {
                    deleteEntity(entity,db);
                } else {
                    insertOrUpdate(entity,db);
                }
                // Both calls run after either branch, even when the delete matched no row.
                // onLoaded receives the same entity that was written.
                notifyDataChanged();
                onLoaded(entity);
                return false;
            }
        };
        // Priority must be set before queueing. This class uses 0 for putEntity, -3 for parsed
        // entities and batch saves, and -1 for deletes.
        task.setPriority(priority);
        runOnDbThread(task);
    }

    /**
     * 删除对应表的数据
     *
     * @param where
     * @param args
     */
    @Override
    public void deleteWhere(final String where, final String[] args) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                // With a null or empty table name nothing is deleted and no one is notified. A
                // null where is passed to SQLiteDatabase.delete as is, which deletes every row of
                // the table.
                if (!TextUtils.isEmpty(getTableName())) {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    db.delete(getTableName(), where, args);
                    notifyDataChanged();
                }
                return false;
            }
        };
        // Queued at -1, the same priority removeEntity uses.
        task.setPriority(-1);
        runOnDbThread(task);
    }

    /**
     * 解析响应中的实体并保存
     *
     * @param response
     * @return
     */
    public E loadEntityById(String response) {
        E entity = null;
        try {
            // Any exception from parsing or from queueing the save is printed and turns the result
            // into null, so callers cannot tell bad JSON from an empty parse.
            entity = (E)super.fromJson(response);
            if (entity == null) {
                return null;
            }
            // The save is only queued, so the entity can be returned before its row exists.
            saveEntity(entity,-3);
        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    @Override
    public <S extends E, F extends QueryCollection<S>> void enqueueQuery(final F response,
                                                                         final String key, final int originalAction, final CacheStore cachedStore, final String cachedKey, final Class<? extends BaseProcessor> postAction) {
        // Passes purgeWhenNull as false. enqueueQueryFlagged then adds priority -3, and the chain
        // ends in enqueueQueryWithLimit.
        enqueueQueryFlagged(response, key, originalAction, cachedStore, cachedKey, postAction, false);
    }

    public <S extends E, F extends QueryCollection<S>> void enqueueQueryFlagged(final F response,
                                                                                final String key, final int originalAction, final CacheStore cachedStore, final String cachedKey,
                                                                                final Class<? extends BaseProcessor> postAction,
                                                                                final boolean purgeWhenNull) {
        enqueueQueryWithLimit(response, key, originalAction, cachedStore, cachedKey, postAction, purgeWhenNull,-3);
    }
    public <S extends E, F extends QueryCollection<S>> void enqueueQueryWithLimit(final F response,
                                                                                  final String key, final int originalAction, final CacheStore cachedStore, final String cachedKey,
                                                                                  final Class<? extends BaseProcessor> postAction,
                                                                                  final boolean purgeWhenNull,int priority) {
        // A null response queues nothing, so nothing is purged.
        if (response == null) return;

        // A purge is only possible when originalAction is 0; any other action never purges stored
        // rows.
        boolean purgeInternalStorage = originalAction == 0;
        if(cachedStore != null) {
            switch (cachedStore.getLocation()) {
                case DB:
                    // For a DB store the purge also needs getAll() to equal "false" or
                    // purgeWhenNull to be set. Example: originalAction 0, getAll "true",
                    // purgeWhenNull false gives no purge.
                    purgeInternalStorage = purgeInternalStorage && (String.valueOf(false).equals(response.getAll()) || purgeWhenNull);
                    break;
                case Cache:
                    // For a Cache store a missing range counts as after "0". Example: a stored
                    // range whose first value is "25" cancels the purge, while a null range leaves
                    // it as set above.
                    Pair<String, String> p = cachedStore.getRange(key);
                    String after = p != null ? p.first : "0";
                    if (!TextUtils.isEmpty(after) && !TextUtils.equals("0", after)) {
                        purgeInternalStorage = false;
                    }
                    break;
            }
        }
        // The raw Class cast fits postAction to BatchSaveTask's parameter. getUserId() is read
        // when the task is built, not when it runs.
        BatchSaveTask<QueryCollection<S>, S> task = new BatchSaveTask<QueryCollection<S>, S>(response, key, purgeInternalStorage, cachedStore, cachedKey,(Class) postAction, purgeWhenNull, getUserId(), priority);

        runOnDbThread(task);
    }
    public <S extends E,F extends QueryCollection<S>> void enqueueQueryDefault(final F response,final Class<? extends BaseProcessor> postAction){

        if (response == null) return;
        // Uses the shorter BatchSaveTask constructor with a null key and null stores at fixed
        // priority -3, so no purge decision is made here.
        BatchSaveTask<QueryCollection<S>, S> task = new BatchSaveTask<QueryCollection<S>, S>(response,null,null,(Class) postAction,getUserId(),-3 );
        runOnDbThread(task);
    }

    public <S extends E,F extends QueryCollection<S>>void enqueueQueryPaged(final F response, int priority, final Class<? extends BaseProcessor> postAction){

        if (response == null) return;
        // Same as enqueueQueryDefault except that the caller chooses the priority.
        BatchSaveTask<QueryCollection<S>, S> task = new BatchSaveTask<QueryCollection<S>, S>(response,null,null, (Class) postAction,getUserId(), priority);
        runOnDbThread(task);
    }


    public void onQueried(QueryCollection<E> response) {
        // no-op by default
    }

    /**
     * Runs on whatever db the caller passes; no task is queued and no notification is sent from
     * here.
     */
    public <F extends QueryCollection<E>> void applyQueryResult(F response, String key, CacheStore cachedStore, SQLiteDatabase db) throws Exception {

        // List rows are written first, so if any insertOrUpdate throws, saveRange is never
        // reached.
        saveEmotions(response.getList(),db); // save entities from list
        // The range is recorded when after or before carries a value, or when getAll() is "true".
        // Example: after and before both null with getAll "true" still calls saveRange(db, key,
        // null, null).
        if(cachedStore != null && ( !CommonTextUtils.areAllEmpty(new String[]{response.getAfter(), response.getBefore()}) || String.valueOf(true).equals(response.getAll()))) {
            cachedStore.saveRange(db, key, response.getAfter(), response.getBefore());
        }


    }

    protected void runOnDbThread(Runnable runnable) {
        // Everything queued by the instance methods of this class goes through one of these two
        // helpers, DatabaseHelper2.execute or executeAsync.
        DatabaseHelper2.execute(runnable);
    }

    protected void runOnDbThreadAsync(Runnable runnable) {

        DatabaseHelper2.executeAsync(runnable);
    }

    // The subclasses queue their work under these names too.

    protected void executeDatabaseTask(Runnable runnable) {
        // executeDatabaseTask uses execute, while runInBackground, runAsync and postToDbThread use
        // executeAsync, so the aliases are not interchangeable with it.
        runOnDbThread(runnable);
    }

    protected void runInBackground(Runnable runnable) {
        runOnDbThreadAsync(runnable);
    }

    protected void runAsync(Runnable runnable) {
        runOnDbThreadAsync(runnable);
    }

    protected void postToDbThread(Runnable runnable) {
        runOnDbThreadAsync(runnable);
    }

    /**
     * 移除本地数据库中某行数据
     * @param entity
     */
    @Override
    public void removeEntity(E entity) {
        // Queued at priority -1.
        deleteEntityAsync(entity, -1);
    }
    public void deleteEntityAsync(final E entity,int priority) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                deleteEntity(entity,db);
                // Observers are notified even when the entity had no stored row.
                notifyDataChanged();
                return false;
            }
        };
        task.setPriority(priority);
        runOnDbThread(task);
    }

    public void saveEntities(List<E> array, SQLiteDatabase db) throws Exception {
        // Alias for saveEmotions.
        saveEmotions(array, db);
    }

    /**
     * Saves each entity of the list through db; those marked disabled are deleted instead.
     */
    public void saveEmotions(List<E> array,SQLiteDatabase db) throws Exception {
        // A null or empty list does nothing. Entries are processed in list order, and no
        // notification is sent; callers such as onCompleted do that.
        if (array != null && !array.isEmpty()) {
            for(int i=0;i<array.size();i++) {
                E entity = array.get(i);
                // Same disabled test as saveEntity: only the exact string "true" deletes.
                if ("true".equals(entity.getDisabled())) {
                    deleteEntity(entity,db);
                } else {
                    insertOrUpdate(entity,db);
                }
            }
        }
    }

    public static <S> ServerResponse postToCloud(Map<String, String> headers, UrlConstant urlConstant)
            throws ConnectException, HttpException, HttpRequestStatusException{
        // Defaults the reply type to ServerResponse.
        return postToCloud(headers, urlConstant, ServerResponse.class);
    }

    public static <S, T extends BaseServerResponse> T postToCloud(Map<String, String> headers, UrlConstant urlConstant, Class<T> classOfT)
            throws ConnectException, HttpException, HttpRequestStatusException{
        T ret = null;
        // Sends only headers, with no body or form parameters.
        HttpResult result = HttpClient2.post(urlConstant, headers);
        int statusCode = result.getStatusCode();
        // Negative codes come from the client side. For -5, cookies are reapplied for the server
        // id and ConnectException is thrown only when no network is connected; otherwise, like -9,
        // the method returns null without throwing. Any other negative code throws.
        if (statusCode < 0) {
            if (statusCode == -5) {
                UrlConstant.applyServerCookies(urlConstant.getServerId());
                if(!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())){
                    throw new ConnectException();
                }
            } else if (statusCode != -9) {
                throw new ConnectException();
            }
        } else {
            // 409 is parsed like 200 so that processServerResponse sees the body;
            // handleErrorStatus acts on status 996 only with a 409.
            if (statusCode == HttpURLConnection.HTTP_OK||statusCode==HttpURLConnection.HTTP_CONFLICT) {
                // The response text is preferred; when it is empty the entity is converted
                // instead.
                String message = TextUtils.isEmpty(result.getResponseText())  ? ServerRequest.entityToString(result.getEntity()) : result.getResponseText();
                ret = JsonUtil.getObject(message, classOfT);
                // Throws HttpRequestStatusException when parsing gave null or the status is not
                // "0".
                processServerResponse(ret, statusCode);
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // On 403 a campus admin triggers event 14 and gets null back, while any other user
                // gets HttpException.
                if (LoochaCookie.isCampusAdmin()) {
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return ret;
    }

    public static <S> ServerResponse postToCloud(Map<String, String> headers,UrlConstant urlConstant, List<ParamEntity> paraList)
            throws ConnectException, HttpException, HttpRequestStatusException {
        return postToCloud(headers,urlConstant, paraList, ServerResponse.class);
    }

    public static <S, T extends BaseServerResponse> T postToCloud(Map<String, String> headers,UrlConstant urlConstant, List<ParamEntity> paraList, Class<T> clsOfT) throws ConnectException, HttpException, HttpRequestStatusException {
        T ret = null;
        HttpResult result = HttpClient2.postParams(urlConstant, headers, paraList);
        int statusCode = result.getStatusCode();
        if (statusCode < 0) {
            // Unlike the header-only variant, there is no -5 cookie handling here: every negative
            // code except -9 throws ConnectException.
            if (statusCode != -9) {
                throw new ConnectException();
            }
        } else {
            if (statusCode == HttpURLConnection.HTTP_OK||statusCode==HttpURLConnection.HTTP_CONFLICT) {
                String body = null;
                // Parse errors are printed and swallowed, leaving ret null, which
                // processServerResponse then turns into an HttpRequestStatusException with code
                // -10000.
                try {
                    String message = null;
                    if (TextUtils.isEmpty(result.getResponseText())) {
                        body = null;
                        if (result.getEntity() != null) {
                            body = ServerRequest.entityToString(result.getEntity());
                        }
                        message = body;
                    } else {
                        message = result.getResponseText();
                    }
                    // An empty body skips parsing, so ret stays null and the same -10000 exception
                    // follows.
                    if (!TextUtils.isEmpty(message)) {
                        ret = JsonUtil.getObject(message, clsOfT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processServerResponse(ret, statusCode);
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                if (LoochaCookie.isCampusAdmin()) {
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return ret;
    }

    public static <S> ServerResponse postToCloud(Map<String, String> headers,UrlConstant urlConstant, S obj)
            throws ConnectException, HttpException, HttpRequestStatusException {
        // Defaults the reply type to ServerResponse.
        return postToCloud(headers, urlConstant, obj, ServerResponse.class);
    }

    public static <S, T extends BaseServerResponse> T postToCloud(Map<String, String> headers,UrlConstant urlConstant, S obj, Class<T> clsOfT) throws ConnectException, HttpException, HttpRequestStatusException {
        // Adds no form parameters to the JSON body.
        return postToCloud(headers, urlConstant, obj, null, clsOfT);
    }
    public static <S, T extends BaseServerResponse> T postToCloud(Map<String, String> headers,UrlConstant urlConstant, S obj, List<ParamEntity> paraList, Class<T> clsOfT)
            throws ConnectException, HttpException, HttpRequestStatusException {
        T ret = null;
        // obj is serialised with JsonUtil; a null obj sends a null body.
        HttpResult result = HttpClient2.postJson(urlConstant, headers, obj != null ? JsonUtil.getJsonString(obj) : null, paraList);

        int statusCode = result.getStatusCode();
        // -2 is checked before the negative branch, so it surfaces as HttpException rather than
        // ConnectException.
        if(statusCode == -2) {
            throw new HttpException(statusCode);
        }
        if (statusCode < 0) {

            if (statusCode == -5) {
                UrlConstant.applyServerCookies(urlConstant.getServerId());
                if(!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())){
                    throw new ConnectException();
                }
            } else if (statusCode != -9) {
                throw new ConnectException();
            }

        } else {
            if (statusCode == HttpURLConnection.HTTP_OK||statusCode==HttpURLConnection.HTTP_CONFLICT) {
                String message = TextUtils.isEmpty(result.getResponseText()) ? ServerRequest.entityToString(result.getEntity()) : result.getResponseText();
                ret = JsonUtil.getObject(message, clsOfT);
                processServerResponse(ret, statusCode);
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                if (LoochaCookie.isCampusAdmin()) {
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return ret;
    }

    public static ServerResponse queryFromCloud(Map<String, String> headers,UrlConstant urlConstant, String after,
                                                String before, int count) throws ConnectException, HttpException,HttpRequestStatusException {
        // Passes categoryId -1, so no category parameter is added.
        return queryFromCloud(headers,urlConstant, after, before, count, -1, ServerResponse.class);
    }

    public static <T extends BaseServerResponse> T queryFromCloud(Map<String, String> headers, UrlConstant urlConstant, String after, String before, int count, Class<T> clsOfT)
            throws ConnectException, HttpException,HttpRequestStatusException {
        return queryFromCloud(headers, urlConstant, after, before, count, -1, clsOfT);
    }

    public static <T extends BaseServerResponse> T queryFromCloud(Map<String, String> headers, UrlConstant urlConstant, String after, String before, int count, int categoryId,Class<T> clsOfT) throws ConnectException,HttpException, HttpRequestStatusException {
        // limit is always sent; before and after are added only when non-blank, and the category
        // only when above 0. Example: count 12, after "100", before null, categoryId -1 sends
        // limit=12 and after=100.
        List<ParamEntity> paraList = new ArrayList<ParamEntity>();
        ParamEntity countParam = new ParamSendEntity();
        countParam.setParaName("limit");
        countParam.setContenBody(String.valueOf(count));
        paraList.add(countParam);
        if (!CommonTextUtils.isBlank(before)) {
            ParamEntity beforeParam = new ParamSendEntity();
            beforeParam.setParaName("before");
            beforeParam.setContenBody(before);
            paraList.add(beforeParam);
        }
        if (!CommonTextUtils.isBlank(after)) {
            ParamEntity afterParam = new ParamSendEntity();
            afterParam.setParaName("after");
            afterParam.setContenBody(after);
            paraList.add(afterParam);
        }
        if (categoryId > 0) {
            ParamEntity cateIdParam = new ParamSendEntity();
            cateIdParam.setParaName("");
            cateIdParam.setContenBody(String.valueOf(categoryId));
            paraList.add(cateIdParam);
        }
        return queryFromCloud(headers, urlConstant, paraList, clsOfT);
    }

    public static <T extends BaseServerResponse> T queryFromCloud(Map<String, String> headers,UrlConstant urlConstant, List<? extends ParamEntity> paraList, Class<T> clsOfT)
            throws ConnectException, HttpException, HttpRequestStatusException {

        T ret = null;
        // Copies the list so its element type fits postParams; a null list stays null.
        HttpResult result = HttpClient2.postParams(urlConstant, headers, paraList == null ? null : new ArrayList<ParamEntity>(paraList));

        int statusCode = result.getStatusCode();
        if (statusCode < 0) {
            if (statusCode == -5) {
                UrlConstant.applyServerCookies(urlConstant.getServerId());
                if(!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())){
                    throw new ConnectException();
                }
            } else if (statusCode != -9) {
                throw new ConnectException();
            }
        } else {
            if (statusCode == HttpURLConnection.HTTP_OK||statusCode==HttpURLConnection.HTTP_CONFLICT) {
                String message = null;
                try {
                    // When both the text and the entity are empty, message stays null and goes to
                    // getObject. Any exception is printed and leaves ret null.
                    if (TextUtils.isEmpty(result.getResponseText())) {
                        if (result.getEntity() != null) {
                            message = ServerRequest.entityToString(result.getEntity());
                        }
                    } else {
                        message = result.getResponseText();
                    }
                    ret = JsonUtil.getObject(message, clsOfT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a failed parse, so a null ret ends in the -10000
                // HttpRequestStatusException.
                processServerResponse(ret, statusCode);
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                if (LoochaCookie.isCampusAdmin()) {
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return ret;
    }


    public static <T extends BaseServerResponse>void processServerResponse(T res,int statusCode) throws HttpRequestStatusException {

        // A null response or null status throws with status "-10000", code -10000 and no response
        // attached.
        if(res != null && res.getStatus() != null){
            String status = res.getStatus();

            // Only "0" is success. Any other status is first handled, so toasts, kickout or the
            // version check happen even when the caller catches the exception, which then carries
            // the HTTP code and the response.
            if(!"0".equals(status)){
                handleErrorStatus(res, statusCode);

                throw new HttpRequestStatusException(status,statusCode,res);
            }

            // Credit counts are read only on success. A non-empty all_credit dispatches event 1, a
            // non-empty now_credit is dispatched together with commos, and both can fire for one
            // reply.
            UserCreditCount creditCount = res.creditCount;
            if(creditCount != null) {
                if(!TextUtils.isEmpty(creditCount.all_credit)) {
                    AppFramework.dispatchEvent(1, new Object[]{});
                }
                if(!TextUtils.isEmpty(creditCount.now_credit)) {
                    AppDelegate.dispatchEvent(creditCount.now_credit,creditCount.commos);
                }
            }
        } else {
            throw new HttpRequestStatusException(String.valueOf(-10000),-10000,null);
        }
    }

    public static <T extends BaseServerResponse> void handleErrorStatus(T res,int statusCode){
        // At most one branch runs, and status is compared as a decimal string. 52, 273 and 995
        // send a version check; 996 kicks out only with HTTP 409 and does nothing with 200; 994,
        // 993 and 992 toast the response with third argument 1, 2 and 3; 658 falls back to a
        // string resource when the response is empty. Any other status does nothing here.
        final String status = res.getStatus();

        if(String.valueOf(52).equals(status) ||
                String.valueOf(273).equals(status)||
                String.valueOf(995).equals(status)) {
            AppFramework.sendVersionCheck();
        } else if(statusCode == HttpURLConnection.HTTP_CONFLICT && String.valueOf(996).equals(status)) {
            KickoutProcessor.kickout(res.response);
        }else if(TextUtils.equals(String.valueOf(994), status)){
            ApplicationUtil.showToast(res.response,0,1);
        }else if(TextUtils.equals(String.valueOf(993), status)){
            ApplicationUtil.showToast(res.response,0,2);
        }else if(TextUtils.equals(String.valueOf(992), status)){
            ApplicationUtil.showToast(res.response,0,3);
        }else if(TextUtils.equals(String.valueOf(658), status)){
            if(TextUtils.isEmpty(res.response)) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.str_first_song_cannot_delete), 0, 2);
            }else{
                ApplicationUtil.showToast(res.response,0,2);
            }
        }
    }

    /**
     * 获取用户标识，默认为当前用户
     *
     * @return
     */
    protected String getUserId() {
        // Subclasses may override this; the value is captured into every BatchSaveTask built by
        // the enqueue methods.
        return LoochaCookie.getLoochaUserId();
    }

    private long lastThrottleTime = 0l;

    @Override
    public final void throttle(int type) {
        // onThrottled fires only when more than 1000 ms have passed since the previous call. The
        // timestamp moves on every call, suppressed ones included, so calls at t, t+500 and t+1000
        // fire only the first. The first call always fires because the field starts at 0, and
        // Math.abs also counts a clock that stepped backwards as a gap.
        long now = System.currentTimeMillis();
        if(Math.abs(now - lastThrottleTime) > 1000L) {
            onThrottled(type);
        }
        lastThrottleTime = now;
    }

    protected void onThrottled(int type) {
        // no-op by default
    }

    @Override
    public void onRefresh() {
        // no-op by default
    }

    // 检查表中是否已有该 id 的数据
    public boolean existsIn(SQLiteDatabase db, String id) {
        boolean ret = false;
        // An empty id or "0" is reported absent without querying.
        if (!TextUtils.isEmpty(id) && !String.valueOf(0).equals(id)) {
            Cursor cursor = db.query(getTableName(), new String[]{"_id"},
                    "_id=?", new String[]{id}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    public void insertElement(final CacheElement element) {
        // A null element is ignored. fillContentValues(null, null) builds the full row, which
        // DatabaseHelper2.upsert writes on the db thread before observers are notified.
        if(element != null) {
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = element.fillContentValues(null,null);
                    DatabaseHelper2.upsert(db, getTableName(), values);
                    notifyDataChanged();
                    return false;
                }
            });
        }
    }

    @Override
    public void updateElement(final CacheElement element, final String id) {
        // A null element or empty id is ignored.
        if(element != null && !TextUtils.isEmpty(id)) {
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = element.fillContentValues(null,null);
                    // Only an existing row is changed; a missing id inserts nothing and sends no
                    // notification.
                    int ret = db.update(getTableName(), values, "_id=?", new String[]{id});
                    if(ret > 0) {
                        notifyDataChanged();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void purgeOlderThan(final long time) {
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                // Removes rows whose _LOCAL_TIME is below time, with time bound as its decimal
                // string; observers hear of it only when rows went.
                int ret = db.delete(getTableName(),
                        "_LOCAL_TIME<?", new String[]{String.valueOf(time)});
                if(ret > 0) {
                    notifyDataChanged();
                }
                return false;
            }
        });
    }

    /**
     * Like the JSON postToCloud but takes the body string directly. There is no -2 or -5 handling,
     * so every negative code except -9 throws ConnectException.
     */
    public static <S, T extends BaseServerResponse> T postCommonWifiToCloud(Map<String, String> headers,UrlConstant urlConstant, List<ParamEntity> paraList, String body,Class<T> clsOfT)
            throws ConnectException, HttpException, HttpRequestStatusException {
        T ret = null;
        HttpResult result = HttpClient2.postJson(urlConstant, headers, body, paraList);

        int statusCode = result.getStatusCode();
        if (statusCode < 0) {
            if (statusCode != -9) {
                throw new ConnectException();
            }
        } else if (statusCode == HttpURLConnection.HTTP_OK||statusCode==HttpURLConnection.HTTP_CONFLICT) {
            String message = TextUtils.isEmpty(result.getResponseText()) ? ServerRequest.entityToString(result.getEntity()) : result.getResponseText();

            ret = JsonUtil.getObject(message, clsOfT);
            processServerResponse(ret, statusCode);
        } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            if(LoochaCookie.isCampusAdmin()) {
                AppFramework.dispatchEvent(14, new Object[0]);
            } else {
                throw new HttpException(statusCode);
            }
        } else {
            throw new HttpException(statusCode);
        }
        return ret;
    }
}
