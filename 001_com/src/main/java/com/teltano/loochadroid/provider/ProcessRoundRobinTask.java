/*
 * Runs a two-database sync one page per runOnce call. The first page fixes the after cursor and
 * later pages move the before cursor. Paging stops on the all flag, on a null page, or when a
 * before value falls below the starting after. Each chunk is a ProcessSaveTask that reads the
 * outer cursor fields when it runs. It writes the rows with saveRows into DatabaseHelper2, then
 * with saveToDatabase into OldDatabaseHelper, storing the cursors in each database on the last
 * chunk. onSyncComplete follows the first write and onFinish the second.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.List;

/**
 * Pages with both an after and a before cursor. Each chunk is written to DatabaseHelper2 and then
 * to OldDatabaseHelper in separate transactions.
 */
public abstract class ProcessRoundRobinTask<F extends QueryCollection<E>,E> extends BaseRoundRobinTask<F,E>{
    /**
     * Set at construction from the runtime class, so the logs name the concrete subclass.
     */
    String logTag = getClass().getSimpleName();
    @Override
    protected void prepareSyncTime() {
        syncTimeName = getSyncTimeName();
        if (needsInit) {
            needsInit = false;
            // Only the after half of the stored pair is used; the before cursor starts as "" on
            // each new task object.
            Pair<String, String> syncTime = SyncTimeProcessor.getInstance().getAfterAndBefore(syncTimeName);
            afterCursor = (syncTime != null) ? syncTime.first:null;
            LogUtil.log("NewProcessRoundRobin", new Object[]{logTag,"  SyncTimeName: ", syncTimeName, ", after value: ", afterCursor});
            if (TextUtils.isEmpty(afterCursor)) {
                afterCursor = defaultAfter();
            }
            // dbBaseAfter is the lower bound for the stop check. A chunk saved once all pages
            // are loaded overwrites it.
            dbBaseAfter = afterCursor;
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
            LogUtil.log("NewProcessRoundRobin", new Object[]{logTag,"  runOnce after:",afterCursor,"  before:",beforeValue});
            // On a first run with nothing stored and the base defaultAfter, this is fetchPage("1",
            // "", 500). The first page's after then replaces afterCursor for every later fetch.
            F data  = fetchPage(afterCursor,beforeValue,getPageSize());
            if (data != null) {
                LogUtil.log("NewProcessRoundRobin", new Object[]{logTag, " Step 1 after:", afterValue});
                // afterValue is null only until the first non-null page, so later pages keep the
                // first page's after.
                if(afterValue == null){
                    afterValue = data.getAfter();
                    LogUtil.log("NewProcessRoundRobin", new Object[]{logTag, " Step 2 after:", afterValue});
                    afterCursor = afterValue;
                }
                if (!TextUtils.equals(String.valueOf(true), data.getAll())) {
                    beforeValue = data.getBefore();
                    LogUtil.log("NewProcessRoundRobin", new Object[]{logTag, " Step 3 before:", beforeValue,"  dbBaseAfter:",dbBaseAfter});

                    // Starting from after "5000", a page before of "4800" gives 4800 < 5000, so
                    // this is the last page. While dbBaseAfter is "1", only the all flag or a null
                    // page can end paging.
                    if(!TextUtils.equals(dbBaseAfter,"1")&&!TextUtils.isEmpty(beforeValue)&&ConvertUtil.stringToLong(beforeValue) < ConvertUtil.stringToLong(dbBaseAfter)){
                        isAllLoaded = true;
                    }
                } else {
                    isAllLoaded = true;
                }
            } else {
                isAllLoaded = true;
            }
            LogUtil.log("NewProcessRoundRobin", new Object[]{logTag, " Step 4 after:", afterValue,"   before:",beforeValue});
            // The save tasks ignore the after and before passed here and read the fields when they
            // execute.
            saveCollection(data,afterValue,beforeValue);
            LogUtil.log("NewProcessRoundRobin", new Object[]{logTag, " Step 5 isAll:",isAllLoaded});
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
        return new ProcessSaveTask(data,subList,isLast);
    }

    protected class ProcessSaveTask extends DatabaseTasks.DatabaseTask{
        F collection = null;
        List<E> list;
        boolean updateCursors;
        public ProcessSaveTask(F collection,List<E> list,boolean update){
            this.collection = collection;
            this.list = list;
            this.updateCursors = update;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            List<E> itemsList = null;
            LogUtil.log("ExecuteRoundRobinImpl",new Object[]{ProcessRoundRobinTask.this.getClass().getName()});
            if(list != null) itemsList = list;
            else if(collection != null){
                itemsList = collection.getList();
            }
            // Empty-page tasks skip both databases. onSyncComplete, onFinish and onComplete(true)
            // then run only if the listener is still reachable.
            int length = (collection == null||itemsList == null||itemsList.isEmpty())? 0:itemsList.size();
            if(length == 0){
                onSavedCount(0);
                if (listener != null && listener.get() != null) {
                    onSyncComplete();
                    onFinish();
                    listener.get().onComplete(true);
                }
            }else{
                // DatabaseHelper2 is written first. If that throws, OldDatabaseHelper is not attempted. A
                // failure in the second does not undo the first, since they are separate
                // transactions.
                saveInTransaction();
                saveInCloudTransaction();
                collection = null;
                // Not reached when either save throws, so failed chunks report no count.
                onSavedCount(itemsList.size());
                // Completion is reported only from the last chunk of the final page.
                if (updateCursors && isAllLoaded && listener != null && listener.get() != null) {
                    listener.get().onComplete(true);
                }
            }
            return false;
        }

        private boolean saveInTransaction() throws Exception{
            SQLiteDatabase db = null;
            try {
                DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstance();
                db = databaseHelper.beginTransaction();
                List<E> items = null;
                if(list != null) items = list;
                else if(collection != null) items = collection.getList();
                saveRows(db, items);
                // Cursors are written on the last chunk only, each one only when non-empty,
                // through the same db handle as the rows.
                if (updateCursors && !TextUtils.isEmpty(afterValue)) {
                    SyncTimeProcessor.getInstance().saveAfter(db, syncTimeName, afterValue);
                }
                if (updateCursors && !TextUtils.isEmpty(beforeValue)) {
                    SyncTimeProcessor.getInstance().saveBefore(db, syncTimeName, beforeValue);
                }

                // afterCursor and dbBaseAfter are set here and set again with the same values in
                // saveInCloudTransaction.
                afterCursor = afterValue;
                if(TextUtils.isEmpty(afterCursor)) afterCursor = "1";
                if (isAllLoaded) dbBaseAfter = afterCursor;

                databaseHelper.setTransactionSuccessful(db);

                // Runs after the transaction is marked successful but before endTransaction in
                // finally.
                onSyncComplete();

            } catch (Exception e) {
                // The listener is not told false here; the exception goes up through execute,
                // which does not catch it.
                throw e;
            } finally {
                if (db != null) {
                    DatabaseHelper2.getInstance().endTransaction(db);
                }
            }
            return false;
        }

        private boolean saveInCloudTransaction() throws Exception{
            SQLiteDatabase db = null;
            try {
                OldDatabaseHelper databaseHelper = OldDatabaseHelper.getInstance();
                db = databaseHelper.beginTransaction();
                List<E> items = null;
                if(list != null) items = list;
                else if(collection != null) items = collection.getList();
                // saveToDatabase does nothing unless overridden, but the cursors below are still
                // written to this database.
                saveToDatabase(db, items);
                if (updateCursors && !TextUtils.isEmpty(afterValue)) {
                    SyncTimeProcessor.getInstance().saveAfter(db, syncTimeName, afterValue);
                }
                if (updateCursors && !TextUtils.isEmpty(beforeValue)) {
                    SyncTimeProcessor.getInstance().saveBefore(db, syncTimeName, beforeValue);
                }

                afterCursor = afterValue;
                if(TextUtils.isEmpty(afterCursor)) afterCursor = "1";
                if (isAllLoaded) dbBaseAfter = afterCursor;

                databaseHelper.markTransactionSuccessful(db);

                // onFinish runs for every chunk whose second write succeeds, not only the last
                // one.
                onFinish();

            } catch (Exception e) {
                throw e;
            } finally {
                if (db != null) {
                    OldDatabaseHelper.getInstance().endTransaction(db);
                }
            }
            return false;
        }
    }
}
