/*
 * Pages forward with only an after cursor and saves each chunk of rows into the per-user
 * DatabaseHelper2. runOnce reads the stored after value once and asks fetchPage for up to 500 rows
 * after it. It replaces afterValue with the page's after on every page, and returns true until the
 * server marks the result as all. Each chunk becomes a DbSaveTask that captures the after value
 * when it is created. The task writes the rows, and on the last chunk that cursor, in one
 * transaction, then calls onSyncComplete and the listener.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.List;

public abstract class DbRoundRobinTask<F extends QueryCollection<E>,E> extends BaseRoundRobinTask<F,E>{

    @Override
    protected void prepareSyncTime() {
        syncTimeName = getSyncTimeName();
        if (needsInit) {
            needsInit = false;
            // Cursors are read through the instance for getUserId, while saving goes through
            // getOwnerId. The before half of the pair is ignored.
            Pair<String, String> syncTime = SyncTimeProcessor.forUser(getUserId()).getAfterAndBefore(syncTimeName);
            afterValue = (syncTime != null ) ? syncTime.first:null;
            LogUtil.log("robin", new Object[]{syncTimeName, ", after value: ", afterValue});
            if (TextUtils.isEmpty(afterValue)) {
                afterValue = defaultAfter();
            }
        }
    }

    protected int getPageSize() {
        return 500;
    }

    @Override
    public boolean runOnce() {
        prepareSyncTime();
        boolean hasMore = false;
        try {
            // No before cursor is used: each page starts after the previous page's after value.
            F data  = fetchPage(afterValue,null,getPageSize());
            if (data != null) {
                afterValue = data.getAfter();
                // Only an explicit "true" ends paging. Calling equals on the literal means a null
                // getAll counts as not all.
                isAllLoaded = String.valueOf(true).equals(data.getAll());
            } else {
                isAllLoaded = true;
            }
            // afterValue is already the new page's after here, and the save tasks store that
            // value.
            saveCollection(data,afterValue,null);
            return !isAllLoaded;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null && listener.get() != null) {
                listener.get().onComplete(false);
            }
        }
        return hasMore;
    }

    @Override
    protected DatabaseTasks.DatabaseTask createSaveExecutor(F data, List<E> subList, String after, String before,boolean isLast) {
        // The after value is captured now, so each chunk stores the cursor of its own page even if
        // afterValue changes before the task runs.
        return new DbSaveTask(data,subList,after,isLast);
    }

    /** The user whose database the rows are saved in: the one signed in. */
    protected String getOwnerId() {
        return LoochaCookie.getLoochaUserId();
    }

    public class DbSaveTask extends DatabaseTasks.DatabaseTask{
        F collection = null;
        List<E> list;
        final String cursorKey;
        boolean updateCursors;

        public DbSaveTask(F collection,List<E> list,String cursor,boolean update){
            this.collection = collection;
            this.cursorKey = cursor;
            this.list = list;
            this.updateCursors = update;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            List<E> itemsList = null;
            LogUtil.log("ExecuteRoundRobinImpl", new Object[]{DbRoundRobinTask.this.getClass().getName()});
            if(list != null) itemsList = list;
            else if(collection != null){
                itemsList = collection.getList();
            }
            // A task with no collection counts as empty even if it has a list.
            int length = (collection == null||itemsList == null||itemsList.isEmpty())? 0:itemsList.size();

            if(length == 0){
                onSavedCount(0);
                if (listener != null && listener.get() != null) {
                    onSyncComplete();
                    listener.get().onComplete(true);
                }
            }else{
            	// If this throws, onSavedCount is skipped and the exception leaves execute.
            	saveInTransaction();
                collection = null;
                onSavedCount(itemsList.size());
            }
            return false;
        }

        private boolean saveInTransaction() throws Exception{
            SQLiteDatabase db = null;
            try {
                // The helper is looked up again in finally, so getOwnerId must give the same user
                // for both calls.
                DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstanceForUser(getOwnerId());
                db = databaseHelper.beginTransaction();
                List<E> items = null;
                if(list != null) items = list;
                else if(collection != null) {
                    items = collection.getList();
                }
                saveRows(db, items);
                // The cursor is written only for the last chunk and only when non-empty, so a page
                // with no after leaves the stored value as it was.
                if (updateCursors && !TextUtils.isEmpty(cursorKey)) {
                    SyncTimeProcessor.forUser(getOwnerId()).save(db, syncTimeName, cursorKey, null);
                }
                databaseHelper.setTransactionSuccessful(db);
                // This is checked on every chunk, not only the last. A final page split into three
                // chunks therefore reports true three times, and onSyncComplete likewise runs once
                // per chunk.
                if (isAllLoaded && listener != null && listener.get() != null) {
                    listener.get().onComplete(true);
                }
                onSyncComplete();
            } catch (Exception e) {
                // On failure the listener is told false before the exception is rethrown, as in
                // runOnce.
                if (listener != null && listener.get() != null) {
                    listener.get().onComplete(false);
                }
                e.printStackTrace();
                throw e;
            } finally {
                if (db != null) {
                    DatabaseHelper2.getInstanceForUser(getOwnerId()).endTransaction(db);
                }
            }
            return false;
        }

        @Override
        public String getTag(){
        	// getSaveTag returns null unless a subclass overrides it.
        	return getSaveTag();
        }
    }

}
