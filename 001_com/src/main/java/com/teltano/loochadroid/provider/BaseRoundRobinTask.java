/*
 * Shared base for paged sync tasks. A subclass fetches one page through fetchPage. saveCollection
 * then cuts the page's rows into chunks of at most 100, wraps each chunk in a database task from
 * createSaveExecutor and passes it to TaskDispatcher. The cursor and progress fields are shared
 * state: runOnce in the subclasses updates them per page, and the save tasks read them. Only the
 * task for the last chunk has isLast set, so subclasses tie cursor storage and completion to that
 * task.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.TaskDispatcher;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseRoundRobinTask<F extends QueryCollection<E>,E> extends BackgroundExecutor.BackgroundTask{
    /**
     * Held weakly. Every use checks both the reference and get() for null, so a collected listener
     * simply hears nothing.
     */
    protected WeakReference<DeviceInfo> listener;
    /**
     * Set false by the first prepareSyncTime, so the stored cursors are read only once per task
     * object.
     */
    protected boolean needsInit = true;
    protected String afterValue = null;
    /**
     * Starts as an empty string rather than null, and is the before argument of the first fetch in
     * the subclasses that page with it.
     */
    protected String beforeValue = "";
    protected boolean isAllLoaded = false;
    public abstract String getSyncTimeName();
    /**
     * Runs while the base part of the object is built, before subclass fields are set; each
     * prepareSyncTime reads the name again.
     */
    protected String syncTimeName = getSyncTimeName();
    protected String afterCursor;
    protected String dbBaseAfter;

    protected abstract void prepareSyncTime();

    public abstract F fetchPage(String after,String before,int max) throws Exception;
    public abstract void saveRows(final SQLiteDatabase database,final List<E> items) throws  Exception;

    public void onSavedCount(int count){}

    public abstract void onSyncComplete() throws Exception;

    public void saveToDatabase( SQLiteDatabase database, List<E> collection) throws Exception {
    }

    public void onFinish() throws Exception {
    }

    protected String defaultAfter(){
        return "1";
    }

    public void saveCollection(F data,String after,String before) throws  Exception{
        // Zero for a null page, a null list or an empty list. That case dispatches one task with a
        // null subList, so an empty result still reaches a save task.
        int length = (data != null && data.getList() != null && !data.getList().isEmpty()) ? data.getList().size() : 0;

        if (length == 0) {
            DatabaseTasks.DatabaseTask onSaveToLocalDatabase = createSaveExecutor(data,null,after,before,false);
            TaskDispatcher.dispatch(onSaveToLocalDatabase);
        } else {
            //分割data的rows, 每次存储100条
            final int listSize = data.getList().size();
            final int dbSaveStep = 100; // step
            // The chunk count is rounded up. For 250 rows, ceil(2.5) = 3 chunks: [0,100),
            // [100,200) and [200,250), and only the third is flagged last.
            final long saveTimes = Math.round(Math.ceil(listSize * 1.0f / dbSaveStep));
            for (int i = 0; i < saveTimes; i++) {
                int end = Math.min((i + 1) * dbSaveStep, listSize);
                // subList is a view over the page's list, so the chunks share that list's storage.
                List<E> subList = data.getList().subList(i * dbSaveStep, end);
                DatabaseTasks.DatabaseTask onSaveToLocalDatabase = createSaveExecutor(data, subList, after, before, i == (saveTimes - 1));
                if(onSaveToLocalDatabase.getTaskTag() != null){
                    LogUtil.log("onSaveToCacheDatabase",new Object[]{"onSaveToCacheDatabase ",onSaveToLocalDatabase.getTaskTag()});
                }else{
                    LogUtil.log("onSaveToCacheDatabase",new Object[]{"onSaveToCacheDatabase other"});
                }
                TaskDispatcher.dispatch(onSaveToLocalDatabase);
                if(onSaveToLocalDatabase.getTaskTag() != null){
                    LogUtil.log("onSaveToCacheDatabase",new Object[]{"onSaveToCacheDatabase ",onSaveToLocalDatabase.getTaskTag()});
                }else{
                    LogUtil.log("onSaveToCacheDatabase",new Object[]{"onSaveToCacheDatabase other"});
                }
            }
        }
    }

    public java.lang.String getSaveTag(){
        return null;
    }

    /**
     * Builds the task for one chunk. subList is null for an empty page, and isLast marks the final
     * chunk.
     */
    protected abstract DatabaseTasks.DatabaseTask createSaveExecutor(F data, List<E> subList, String after, String before,boolean isLast);

}
