/*
 * Runs an incremental cloud sync one page per runOnce call, returning true while more pages
 * remain. The first page fixes the after cursor; later pages move only the before cursor. The stop
 * check compares that before cursor with the after value read from storage at the start. Each page
 * goes through saveCollection into CloudSaveTask objects. These write the rows, and on the last
 * chunk the after cursor, into one OldDatabaseHelper transaction, then report completion to the
 * weakly held listener.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.List;

/**
 * Pages with after and before cursors into OldDatabaseHelper only. It stores only the after cursor.
 */
public abstract class CloudRoundRobinTask<F extends QueryCollection<E>,E> extends BaseRoundRobinTask<F,E> {
    @Override
    protected void prepareSyncTime() {
        syncTimeName = getSyncTimeName();
        if (needsInit) {
            needsInit = false;
            // The stored after value is read only on the first call. An empty value falls back to
            // defaultAfter, which returns "1" unless overridden.
            afterCursor = SyncTimeProcessor.getInstance().getAfter(syncTimeName);
            LogUtil.log("robin", new Object[]{syncTimeName, ", after value: ", afterCursor});
            if (TextUtils.isEmpty(afterCursor)) {
                afterCursor = defaultAfter();
            }
            // dbBaseAfter keeps this starting value as the lower bound of the stop check, while
            // afterCursor is later replaced by the first page's after.
            dbBaseAfter = afterCursor;
        }
    }

    protected int getPageSize() {
        return 500;
    }

    @Override
    public boolean runOnce() {
        LogUtil.log("runOnce",new Object[]{"init start: ", String.valueOf(SystemClock.uptimeMillis())});
        prepareSyncTime();
        LogUtil.log("runOnce",new Object[]{"init end: ", String.valueOf(SystemClock.uptimeMillis())});

        boolean hasMore = false;
        try {
            LogUtil.log("runOnce",new Object[]{"onQueryFromCloud start: ", String.valueOf(SystemClock.uptimeMillis())});
            // beforeValue is "" on the first call and afterCursor is the stored value. The page
            // size is 500 unless getPageSize is overridden.
            F data  = fetchPage(afterCursor, beforeValue, getPageSize());
            LogUtil.log("runOnce",new Object[]{"onQueryFromCloud end: ", String.valueOf(SystemClock.uptimeMillis())});
            if (data != null) {
                // Same rule as ProcessRoundRobinTask: the after cursor is taken from the first
                // page only; dbBaseAfter keeps the stored value as the stop check's lower bound.
                if(afterValue == null){
                    afterValue = data.getAfter();
                    afterCursor = afterValue;
                }
                // getAll is compared as text with "true"; a null value counts as not all.
                if (!TextUtils.equals(String.valueOf(true), data.getAll())) {
                    beforeValue = data.getBefore();
                    //不是空的数据，before值小于after的值时才认为读取结束
                    if(!TextUtils.equals(dbBaseAfter,"1")&&!TextUtils.isEmpty(beforeValue)&& ConvertUtil.stringToLong(beforeValue) < ConvertUtil.stringToLong(dbBaseAfter)){
                        isAllLoaded = true;
                    }
                } else {
                    isAllLoaded = true;
                }
            } else {
                isAllLoaded = true;
            }
            LogUtil.log("runOnce",new Object[]{"onSaveToCacheDatabase start: ", String.valueOf(SystemClock.uptimeMillis())});
            // Called even for a null page, which dispatches one empty save task. The before passed
            // here is not used by CloudSaveTask.
            saveCollection(data,afterValue,beforeValue);
            LogUtil.log("runOnce",new Object[]{"onSaveToCacheDatabase end: ", String.valueOf(SystemClock.uptimeMillis())});
            // True asks the caller to run again. On an exception the listener hears false and
            // false is returned.
            return !isAllLoaded;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("runOnce",new Object[]{"error: ", e.getMessage()});
            if (listener != null && listener.get() != null) {
                listener.get().onComplete(false);
            }
        }
        return hasMore;
    }

    @Override
    protected DatabaseTasks.DatabaseTask createSaveExecutor(F data, List<E> subList, String after, String before,boolean isLast) {
        // after and before are dropped. The task reads afterValue, isAllLoaded and syncTimeName
        // from the outer object when it executes, not when it is created.
        return new CloudSaveTask(data,subList,isLast);
    }

    /**
     * Saves one chunk into OldDatabaseHelper. updateCursors is true only for the page's last chunk.
     */
    protected class CloudSaveTask extends DatabaseTasks.DatabaseTask{
        F collection = null;
        List<E> list;
        boolean updateCursors;
        public CloudSaveTask(F collection,List<E> list,boolean update){
            this.collection = collection;
            this.list = list;
            this.updateCursors = update;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = null;
            List<E> itemsList = null;
            LogUtil.log("ExecuteRoundRobinImpl",new Object[]{CloudRoundRobinTask.this.getClass().getName()});
            LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"runOnce start ", String.valueOf(SystemClock.uptimeMillis())});
            try {
                if(list != null) itemsList = list;
                else if(collection != null){
                    itemsList = collection.getList();
                }
                LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"getList ",String.valueOf(SystemClock.uptimeMillis())});
                // Rows are written only when the task has a collection and a non-empty list; the
                // empty-page task takes the else branch.
                if(collection != null && itemsList != null && !itemsList.isEmpty()){
                    db=  OldDatabaseHelper.getInstance().beginTransaction();
                    LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"onBeginTransaction ",String.valueOf(SystemClock.uptimeMillis())});
                    saveRows(db,itemsList);
                    LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"onSaveCloudToDatabase end ", String.valueOf(SystemClock.uptimeMillis())});
                    // Releases the task's reference to the page once its rows are written.
                    collection = null;
                    // Only the last chunk stores the after cursor, through the same db handle as
                    // its rows, so the cursor is written in that chunk's transaction.
                    if (updateCursors && !TextUtils.isEmpty(afterValue)) {
                        SyncTimeProcessor.getInstance().saveAfter(db, syncTimeName, afterValue);
                    }
                    afterCursor = afterValue;
                    // An empty after cursor falls back to "1", the value the base defaultAfter
                    // gives.
                    if(TextUtils.isEmpty(afterCursor)) afterCursor = "1";
                    // Once paging has finished, the lower bound follows the new after cursor.
                    // prepareSyncTime does not reset it again on this object.
                    if (isAllLoaded) dbBaseAfter = afterCursor;
                    OldDatabaseHelper.getInstance().markTransactionSuccessful(db);
                    LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"onCommitTransaction end ", String.valueOf(SystemClock.uptimeMillis())});
                    // True is reported only from the last chunk of the final page. onSyncComplete
                    // runs after the last chunk of every page.
                    if (isAllLoaded && updateCursors && listener != null && listener.get() != null) {
                        listener.get().onComplete(true);
                    }
                    if (updateCursors) onSyncComplete();
                }else{
                    // Empty page: onSyncComplete and onComplete(true) run only if the listener is
                    // still reachable.
                    if (listener != null && listener.get() != null) {
                        onSyncComplete();
                        listener.get().onComplete(true);
                    }
                }
            }catch (Exception e){
                // The listener is told false on failure, then the exception is rethrown.
                if (listener != null && listener.get() != null) {
                    listener.get().onComplete(false);
                }
                throw  e;
            }finally {
                // endTransaction runs on success and failure alike. When every step has passed,
                // markTransactionSuccessful has already run before it.
                if (db != null) {
                    OldDatabaseHelper.getInstance().endTransaction(db);
                }
                LogUtil.log("ExecuteRoundRobinImpl",new Object[]{"onEndTransaction end " + String.valueOf(SystemClock.uptimeMillis())});
                // onSavedCount runs in finally, so a failed chunk still reports its size.
                if(itemsList != null&& !itemsList.isEmpty()){
                    onSavedCount(itemsList.size());
                }else{
                    onSavedCount(0);
                }
            }
            return false;
        }
    }

}
