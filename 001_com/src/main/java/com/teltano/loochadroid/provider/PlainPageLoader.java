/*
 * Loads pages backwards from a stored after-cursor with the same stop rule as the cached loader,
 * but writes each batch into the OldDatabaseHelper database only. prepareLoad reads the after
 * value once and sets both cursor and lastCursor. runRound queries with cursor and previousCursor,
 * sets finished2 and passes the page to saveCollection. Each PageSaveTask stores its batch in one
 * transaction, and on the last batch of a page it also stores the after-cursor there. The
 * before-cursor is sent to the server but never stored here.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public abstract class PlainPageLoader<F extends QueryCollection<E>, E>
        extends BasePageLoader<F, E> {

    @Override
    protected void prepareLoad() {
        cacheKey = getCacheKey();
        if (initialLoad) {
            initialLoad = false;
            // Reads only the stored after value, not a pair; an empty value falls back to
            // getInitialCursor.
            cursor = SyncTimeStore.getInstance().getAfter(cacheKey);

            if (TextUtils.isEmpty(cursor)) {
                cursor = getInitialCursor();
            }
            lastCursor = cursor;
        }
    }

    protected int getPageSize() {
        return 500;
    }

    @Override
    public boolean runRound() {

        prepareLoad();

        try {
            F collection = queryPage(cursor, previousCursor, getPageSize());
            if (collection != null) {
                // Only the first page sets nextCursor and cursor; later queries step back through
                // previousCursor.
                if (nextCursor == null) {
                    nextCursor = collection.getAfter();
                    cursor = nextCursor;
                }
                if (!TextUtils.equals(String.valueOf(true), collection.getAll())) {
                    previousCursor = collection.getBefore();
                    // Example: a lastCursor of "40" and a before of "35" finish the load, since 35
                    // < 40; a lastCursor of "1" skips this check.
                    if (!TextUtils.equals(lastCursor, "1")
                            && !TextUtils.isEmpty(previousCursor)) {
                        if (ConvertUtil.stringToLong(previousCursor) < ConvertUtil.stringToLong(lastCursor)) {
                            finished2 = true;
                        }
                    }
                } else {
                    finished2 = true;
                }
            } else {
                finished2 = true;
            }

            saveCollection(collection, nextCursor, previousCursor);

            return !finished2;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null && listener.get() != null) {
                listener.get().onLoadFinished(false);
            }
        }

        return false;
    }

    @Override
    protected DatabaseTasks.DatabaseTask createSaveTask(F collection, List<E> items, String nextCursor, String previousCursor, boolean persistCursors) {
        // Ignores the cursor arguments; the task reads the loader's fields when it runs.
        return new PageSaveTask(collection, items, persistCursors);
    }

    protected class PageSaveTask extends DatabaseTasks.DatabaseTask {
        F collection = null;
        List<E> items;
        boolean persistCursors;

        public PageSaveTask(F collection, List<E> items, boolean persistCursors) {
            this.collection = collection;
            this.items = items;
            this.persistCursors = persistCursors;
            setPriority2(-1);
        }

        @Override
        public boolean runRound() throws Exception {
            List<E> items = null;
            SQLiteDatabase db = null;
            try {
                if (this.items != null) {
                    items = this.items;
                } else if (collection != null) {
                    items = collection.getList();
                }
                // The empty path still reaches the finally block, so onItemsLoaded(0) runs after
                // the early return.
                if (collection == null || items == null || items.isEmpty()) {
                    if (listener != null && listener.get() != null) {
                        notifyChanged();
                        listener.get().onLoadFinished(true);
                    }
                    return false;
                } else {
                    // The transaction starts only for a non-empty batch, so db stays null on the
                    // empty path and endTransaction is not called.
                    db = OldDatabaseHelper.getInstance().beginTransaction();
                    storeItems(db, items);
                    collection = null;
                    // Only the last batch of a page stores the after-cursor, and only when
                    // nextCursor is non-empty.
                    if (persistCursors && !TextUtils.isEmpty(nextCursor)) {
                        SyncTimeStore.getInstance().updateAfter(db, cacheKey, nextCursor);
                    }
                    cursor = nextCursor;
                    // An empty nextCursor resets cursor to "1".
                    if (TextUtils.isEmpty(cursor)) {
                        cursor = "1";
                    }
                    // The stop check's lower bound moves only once every page is loaded.
                    if (finished2) {
                        lastCursor = cursor;
                    }
                    OldDatabaseHelper.getInstance().markTransactionSuccessful(db);
                    // Success is reported once finished2 is set, by the last batch, after the
                    // transaction is marked successful.
                    if (finished2 && persistCursors && listener != null && listener.get() != null) {
                        listener.get().onLoadFinished(true);
                    }
                    notifyChanged();
                }
            } catch (Exception e) {
                // A failed save reports onLoadFinished(false), then rethrows.
                if (listener != null && listener.get() != null) {
                    listener.get().onLoadFinished(false);
                }
                // The exception still passes through finally, which ends any open transaction and
                // calls onItemsLoaded.
                throw e;
            } finally {
                if (db != null) {
                    OldDatabaseHelper.getInstance().endTransaction(db);
                }
                // Runs on every path, whether success, empty or failure, passing the batch size or
                // 0.
                if (items != null && !items.isEmpty()) {
                    onItemsLoaded(items.size());
                } else {
                    onItemsLoaded(0);
                }
            }
            return false;
        }
    }
}
