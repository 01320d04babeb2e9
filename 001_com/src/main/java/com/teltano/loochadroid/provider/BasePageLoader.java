/*
 * Defines the shared state and hooks of a paged loader that pulls pages of E from a server query
 * and hands each page to database save tasks. A subclass runs prepareLoad to fix its starting
 * cursor, calls queryPage, then passes the result to saveCollection. saveCollection cuts the list
 * into batches of at most 100 and dispatches one save task per batch, each built by
 * createSaveTask. The cursor fields and finished2 are shared between the loader and its save
 * tasks, which read and update them when they run.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.utils.TaskDispatcher;
import com.teltano.loochadroid.utils.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BasePageLoader<F extends QueryCollection<E>, E>
        extends ThreadPools.PriorityTask {

    /**
     * Reported to only while the referent is still reachable; every caller checks get() for null
     * first.
     */
    protected WeakReference<CountPresenter> listener;
    protected String cursor;
    protected boolean initialLoad = true;
    protected String nextCursor = null;
    /**
     * Starts empty rather than null, so the first queryPage call in the backward-paging subclasses
     * gets an empty before-cursor.
     */
    protected String previousCursor = "";
    /**
     * Lower bound for the stop check in the cursor-comparing subclasses; the value "1" turns that
     * check off.
     */
    protected String lastCursor;
    /**
     * Set once no further pages are wanted; save tasks use it to decide when to move lastCursor
     * and when to tell the listener.
     */
    protected boolean finished2 = false;
    protected String cacheKey = getCacheKey();

    protected abstract void prepareLoad();

    public abstract String getCacheKey();

    public void onItemsLoaded(int itemsLoaded) {
    }

    public abstract F queryPage(String after, String before, int count) throws Exception;

    public void cacheItems(SQLiteDatabase db, List<E> items) throws Exception {
    }

    public abstract void storeItems(SQLiteDatabase db, List<E> items) throws Exception;

    public void onDataCommitted() throws Exception {
    }

    /**
     * Used when no stored cursor exists for the cache key.
     */
    protected String getInitialCursor() {
        return "1";
    }

    public abstract void notifyChanged() throws Exception;

    public void saveCollection(F collection, String nextCursor, String previousCursor)
            throws Exception {
        // A null or empty page still dispatches one task, with null items and persistCursors
        // false, so the save task can report completion.
        if (collection == null || collection.getList() == null || collection.getList().isEmpty()) {
            DatabaseTasks.DatabaseTask task = createSaveTask(collection, null, nextCursor, previousCursor, false);
            TaskDispatcher.dispatch(task);
            return;
        }

        int size = collection.getList().size();

        // 每100条启动一个save_task
        long volumes = Math.round(Math.ceil(size / 100f));

        int to = 0;
        // Example: 250 items give ceil(2.5) = 3 volumes, the sub-lists [0,100), [100,200) and
        // [200,250); only the last, index 2, is built with persistCursors true.
        for (int index = 0; index < volumes; index++) {
            to = Math.min(100 * (index + 1), size);

            DatabaseTasks.DatabaseTask task = createSaveTask(collection,
                    collection.getList().subList(100 * index, to), nextCursor, previousCursor,
                    index == volumes - 1);

            if (task.getTaskKey() != null) {

            }
            TaskDispatcher.dispatch(task);
            if (task.getTaskKey() != null) {
            }

        }
    }

    public String getTaskKey() {
        return null;
    }

    /**
     * 创建一个保存任务
     *
     * @return DatabaseTask
     */
    protected abstract DatabaseTasks.DatabaseTask createSaveTask(F collection, List<E> items, String nextCursor, String previousCursor, boolean persistCursors);

}
