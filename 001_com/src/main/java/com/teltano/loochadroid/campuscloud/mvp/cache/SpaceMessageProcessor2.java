/*
 * Keeps the local list of space messages and their message credits in step with the server.
 * checkSpaceAccess pages a user's space messages from the cloud, stamps each one with that user as
 * owner and passes the page to enqueueQuery, keeping the paging cursor and the all flag in
 * spaceCache. insertOrUpdate writes each message as a row keyed by id and owner, then hands it on
 * to SpaceMessageProcessor. Credits fetched by loadCredits wait in pendingCredits until a matching
 * row exists. They are applied either by flushCredits or by the next insertOrUpdate of that
 * message, both under the lock on creditKey. Local cache elements, credit writes and credit resets
 * run on the database thread and are followed by change notifications.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpaceMessageProcessor2 extends NewBaseProcessor<SpaceMessage> implements SpaceInfoService<SpaceMessage> {
    /**
     * Holds string pairs used as paging state. For "_space_list_<user>" it keeps the before cursor
     * and the all flag of the last page; for creditKey it keeps the after cursor of the credit
     * feed.
     */
    private StringPairCache spaceCache = new StringPairCache();
    /**
     * Serves both as the cache key of the credit feed and as the object that every access to
     * pendingCredits synchronizes on.
     */
    String creditKey = "_message_credits";

    @Override
    public String getTableName() {
        return "_space_list";
    }

    @Override
    public boolean notifyDataChanged() {
        // Notifies observers of the space list URI and also the SpaceMessageProcessor on every
        // call; the result is always true.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.spaceListQueryUri, null);
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).notifyChanged();
        return true;
    }

    @Override
    public void insertOrUpdate(SpaceMessage msg, SQLiteDatabase db) throws Exception {
        // Taking the pending credit under the creditKey lock keeps loadCredits and flushCredits
        // from changing the map at the same moment, so each credit is used once, by whichever row
        // write takes it first.
        synchronized(creditKey) {
            ContentValues cv = new ContentValues();
            cv.put("_id", msg.getId());
            cv.put("_owner", msg.spaceOwner);
            cv.put("_state", msg.status);
            // A credit that arrived before its row existed is written now and dropped from the
            // map. Without one, the update leaves any stored _credit untouched.
            String credit = pendingCredits.remove(msg.getId());
            if(!TextUtils.isEmpty(credit)) {
                cv.put("_credit", credit);
            }
            // Updates first and inserts only when no row matched. Because the key is id and owner,
            // the same message id under two owners yields two rows.
            if(db.update(getTableName(), cv, "_id=? AND _owner=?", new String[]{msg.getId(), msg.spaceOwner}) == 0) {
                db.insert(getTableName(), null, cv);
            }
        }
        // Saves the message itself through SpaceMessageProcessor, outside the credit lock.
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).saveSpaceMessage(msg, db);
    }

    @Override
    public void insertElement(final CacheElement element) {
        // Elements of any other type are ignored.
        if(element instanceof CacheSpaceBase) {
            final CacheSpaceBase cacheSpace = (CacheSpaceBase) element;
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("_id", cacheSpace.getMessage_id());
                    // Locally created elements always belong to the logged-in user, and _state is
                    // written only for CacheSendSMsg.
                    cv.put("_owner", LoochaCookie.getLoochaUserId());
                    if (cacheSpace instanceof CacheSendSMsg) {
                        cv.put("_state", ((CacheSendSMsg) cacheSpace).getStatus());
                    }
                    // The list row is written with replace and the full message goes to
                    // _space_messages via upsert; observers are notified only after both writes.
                    db.replace(getTableName(), null, cv);
                    DatabaseHelper2.upsert(db, "_space_messages", cacheSpace.fillContentValues(null, null));
                    notifyDataChanged();
                    return false;
                }
            });
        }
    }

    @Override
    public void updateElement(final CacheElement element, final String messageId) {
        // messageId is the id the rows have now. An empty messageId skips the update entirely.
        if(element instanceof CacheSpaceBase && (!TextUtils.isEmpty(messageId))) {
            final CacheSpaceBase cacheSpace = (CacheSpaceBase) element;
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    // _id is set to the element's own message id, so when that differs from
                    // messageId the rows are re-keyed. For example, rows stored under an old local
                    // id move to the element's id.
                    cv.put("_id", cacheSpace.getMessage_id());
                    if (cacheSpace instanceof CacheSendSMsg) {
                        cv.put("_state", ((CacheSendSMsg) cacheSpace).getStatus());
                    }
                    int first = db.update(getTableName(), cv, "_id=? AND _owner=?", new String[]{messageId, LoochaCookie.getLoochaUserId()});
                    int second = db.update("_space_messages", cacheSpace.fillContentValues(null, null), "_id=?", new String[]{messageId});
                    // Notifies only when at least one of the two tables had a matching row.
                    if(first > 0 || second > 0) {
                        notifyDataChanged();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean checkSpaceAccess(String otherUserId, String currentIndex) throws HttpRequestStatusException, HttpException, ConnectException {
        // Page 0 always requests with cursor "0"; later pages reuse the before cursor saved by the
        // previous page.
        int index = ConvertUtil.stringToInt(currentIndex);
        String token = null;
        String key = "_space_list_" + otherUserId;
        if(index == 0) {
            token = "0";
        } else {
            Pair pair = spaceCache.get(key);
            token = (String) pair.first;
            // With no saved cursor, or a saved all flag reading true (true is also the fallback
            // passed for the flag), there is nothing more to page, so the method returns true
            // without a request.
            if(TextUtils.isEmpty(token) || ConvertUtil.stringToBoolean((String) pair.second, true)) {
                return true;
            }
        }
        List<ParamEntity> list = new ArrayList<>();
        ParamEntity limitParam = new ParamSendEntity();
        limitParam.setParaName("limit");
        limitParam.setContenBody(String.valueOf(getQueryLimitCount()));
        list.add(limitParam);
        ParamEntity param1 = new ParamSendEntity();
        param1.setParaName("index");
        param1.setContenBody(token);
        list.add(param1);
        ParamEntity param2 = new ParamSendEntity();
        param2.setParaName("v");
        param2.setContenBody("1");
        list.add(param2);

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("message_type", String.valueOf(0));
        paramMap.put("other_user_id", otherUserId);

        // Network failures propagate from this call before the try block. The finally block
        // therefore runs only after a response arrives, even a null one.
        ServerResponseSpace res = queryFromCloud(paramMap, UrlConstant.spaceMessageList, list, ServerResponseSpace.class);
        try {
            if (res != null && res.myspace != null) {
                // Builds the selection for this owner's rows with _state 0 and passes it to
                // enqueueQuery along with the page index.
                String selection = "_owner=" + DatabaseUtils.sqlEscapeString(otherUserId) + " AND " + "_state=0";
                Iterator<SpaceMessage> iterator = res.myspace.getList().iterator();
                while (iterator.hasNext()) {
                    SpaceMessage message = iterator.next();
                    // Each item is stamped with the viewed user, which insertOrUpdate then uses as
                    // the _owner key.
                    message.spaceOwner = otherUserId;
                }
                enqueueQuery(res.myspace, null, index, null, selection, SpaceInfoService.class);
                // Saves the next before cursor and the all flag; the next call for a later page
                // reads them back.
                spaceCache.putPair(key, res.myspace.getBefore(), res.myspace.getAll());
                return ConvertUtil.stringToBoolean(res.myspace.getAll());
            }
        }finally {
            // refresh the message credits when the first page of the own space is loaded
            if(index == 0) {
                // Credits are refreshed only when page 0 of the logged-in user's own space is
                // requested, whether or not this page stored anything.
                if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(otherUserId)) {
                    loadCredits();
                }
            }
        }
        return false;
    }

    private void loadCredits() {
        try {
            Map<String,String> paramMap = new HashMap<>();
            paramMap.put("user_id", LoochaCookie.getLoochaUserId());
            // Resumes the credit feed from the saved after cursor, or from "1" when none is saved.
            Pair<String,String> p = spaceCache.getPair(creditKey);
            String index = p.first;
            if(TextUtils.isEmpty(p.first)) {
                index = "1";
            }
            List<ParamEntity> list = new ArrayList<>();
            ParamEntity p1 = new ParamSendEntity();
            p1.setParaName("after");
            p1.setContenBody(index);
            list.add(p1);

            ServerResponseCreditMessage response = queryFromCloud(paramMap, UrlConstant.userMessageCredit, list, ServerResponseCreditMessage.class);
            if(response != null && response.messageCredits != null) {
                synchronized (creditKey) {
                    for (MessageCredit credit : response.messageCredits.getList()) {
                        // Credits without a message id are skipped. A later credit for the same id
                        // replaces an earlier pending one.
                        if (!TextUtils.isEmpty(credit.message_id)) {
                            pendingCredits.put(credit.message_id, credit.credit);
                        }
                    }
                }
                // The cursor advances even when some credits have not yet found a row.
                spaceCache.putPair(creditKey, response.messageCredits.getAfter(), null);
                if(!pendingCredits.isEmpty()) {
                    flushCredits();
                }
            }
        } catch (ConnectException e) {
            // Network errors are printed and swallowed, so a credit failure never breaks the page
            // load in checkSpaceAccess.
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (HttpRequestStatusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every pending credit to the current user's rows in one transaction. An entry is
     * removed from pendingCredits only when a row matched; others wait for their row.
     */
    private void flushCredits() {
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                try {
                    db.beginTransaction();
                    synchronized (creditKey) {
                        // iterate over a copy of the keys, entries are removed from the map inside the loop
                        for (String key : new ArrayList<>(pendingCredits.keySet())) {
                            String credit = pendingCredits.get(key);
                            ContentValues cv = new ContentValues();
                            cv.put("_credit", credit);
                            if(db.update(getTableName(), cv, "_id=? AND _owner=?", new String[]{key, LoochaCookie.getLoochaUserId()}) > 0) {
                                pendingCredits.remove(key);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // Ends the transaction even after a failure, rolling back if
                    // setTransactionSuccessful was not reached, and notifies observers either way.
                    db.endTransaction();
                    notifyDataChanged();
                }
                return false;
            }
        });

    }

    /**
     * Maps a message id to a credit received from the server but not yet written to a row. It is
     * guarded by synchronizing on creditKey.
     */
    Map<String, String> pendingCredits = new HashMap<>();

    @Override
    public UserCredit getUserCredit(String messageId, String index) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCreditMessage response;
        // A message id claims the credit of that one message. An empty id claims all credits,
        // sending index as the credit parameter.
        if(!TextUtils.isEmpty(messageId)) {
            paramMap.put("message_id", messageId);
            response = queryFromCloud(paramMap, UrlConstant.receiveCredit, null, ServerResponseCreditMessage.class);
        } else {
            List<ParamEntity> list = new ArrayList<>();
            ParamEntity p1 = new ParamSendEntity();
            p1.setParaName("credit");
            p1.setContenBody(index);
            list.add(p1);

            response = queryFromCloud(paramMap, UrlConstant.receiveAllCredit, list, ServerResponseCreditMessage.class);
        }
        if(response != null && response.userCredit != null) {
            // The local _credit column is reset only when the server returned a userCredit; a null
            // result leaves it unchanged.
            clearCredit(messageId);
            return response.userCredit;
        }
        return null;
    }

    private void clearCredit(final String messageId) {
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("_credit", String.valueOf(0));
                int res;
                // An empty messageId resets every row of the current user to "0"; otherwise only
                // that message's row is reset.
                if(TextUtils.isEmpty(messageId)) {
                    res = db.update(getTableName(), cv, "_owner=?", new String[]{LoochaCookie.getLoochaUserId()});
                } else {
                    res = db.update(getTableName(), cv, "_id=? AND _owner=?", new String[]{messageId, LoochaCookie.getLoochaUserId()});
                }
                if(res > 0) {
                    notifyDataChanged();
                }
                return false;
            }
        });
    }

    @Override
    public SpaceInfo getSpaceInfo(String otherUserId) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("other_user_id", otherUserId);
        ServerResponseCampusUser response = queryFromCloud(paramMap, ApiUrlConstants.myspaceSpaceInfo,
                null, ServerResponseCampusUser.class);
        // A null response gives null; otherwise whatever spaceInfo holds is returned.
        if(response != null) {
            return response.spaceInfo;
        }
        return null;
    }
}
