/*
 * Loads pages backwards from a stored cursor until the server's before-cursor drops below the
 * previous sync point, then writes each batch into two databases. prepareLoad reads the stored
 * cursor pair once, and each runRound queries with cursor and previousCursor, updates finished2
 * and hands the page to saveCollection. Each PageSaveTask stores its batch through storeItems in
 * the DatabaseHelper2 database and through cacheItems in the OldDatabaseHelper database. The last
 * batch of a page also writes the after and before cursors to both. Save tasks read the loader's
 * cursor fields when they run, not when they are created.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public abstract class CachedPageLoader<F extends QueryCollection<E>, E>
        extends BasePageLoader<F, E> {

    String logTag = getClass().getSimpleName();

    @Override
    protected synchronized void prepareLoad() {
        cacheKey = getCacheKey();
        if (initialLoad) {
            initialLoad = false;
            Pair pair = SyncTimeStore.getInstance().getCursors(cacheKey);

            if (pair != null) {
                cursor = (String) pair.first;
            } else {
                cursor = null;
            }
            // An absent pair or an empty first value falls back to getInitialCursor, "1" by
            // default, and lastCursor takes the same value as the stop bound.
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
                // nextCursor is taken only from the first page, so cursor stays at that
                // after-value; later pages move backwards through previousCursor alone.
                if (nextCursor == null) {
                    nextCursor = collection.getAfter();
                    cursor = nextCursor;
                }
                // Any getAll value other than "true" means more pages may remain.
                if (!TextUtils.equals(String.valueOf(true), collection.getAll())) {
                    previousCursor = collection.getBefore();
                    // Example: with lastCursor "1000", a page whose before is "950" sets finished2
                    // because 950 < 1000; with lastCursor "1" the comparison is skipped, and only
                    // getAll or a null page ends the load.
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

            // Returns true only while finished2 is false.
            return !finished2;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query or dispatch reports onLoadFinished(false) and returns false.
            if (listener != null && listener.get() != null) {
                listener.get().onLoadFinished(false);
            }
        }

        return false;
    }

    @Override
    protected DatabaseTasks.DatabaseTask createSaveTask(F collection, List<E> items, String nextCursor, String previousCursor, boolean persistCursors) {
        // The cursor arguments are not stored; the task reads the loader's nextCursor and
        // previousCursor fields when it runs.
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
            // A batch sub-list takes precedence; the whole page list is used only when no sub-list
            // was given.
            List<E> items = null;
            if (this.items != null) {
                items = this.items;
            } else if (collection != null) {
                items = collection.getList();
            }
            // On the empty path, notifyChanged, onDataCommitted and onLoadFinished(true) run only
            // while the listener is reachable, but onItemsLoaded(0) runs either way.
            if (collection == null || items == null || items.isEmpty()) {
                onItemsLoaded(0);
                if (listener != null && listener.get() != null) {
                    notifyChanged();
                    onDataCommitted();
                    listener.get().onLoadFinished(true);
                }
                return false;
            } else {
                // The primary database is written first; if it throws, the secondary write and
                // onItemsLoaded are skipped and the exception leaves runRound.
                saveToPrimaryDb();
                saveToSecondaryDb();
                // Drops the page reference once both databases hold the batch.
                collection = null;
            }
            onItemsLoaded(items.size());
            return false;
        }

        private boolean saveToPrimaryDb() throws Exception {
            List<E> items = null;
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper2.getInstance().beginTransaction();
                if (this.items != null) {
                    items = this.items;
                } else if (collection != null) {
                    items = collection.getList();
                }
                storeItems(db, items);
                // Cursors are written only by the last batch of a page, where persistCursors is
                // set, and only when they are non-empty.
                if (persistCursors && !TextUtils.isEmpty(nextCursor)) {
                    SyncTimeStore.getInstance().updateAfter(db, cacheKey, nextCursor);
                }
                if (persistCursors && !TextUtils.isEmpty(previousCursor)) {
                    SyncTimeStore.getInstance().updateBefore(db, cacheKey, previousCursor);
                }
                // An empty nextCursor resets the loader's cursor to "1", the same value as the
                // initial cursor.
                cursor = nextCursor;
                if (TextUtils.isEmpty(cursor)) {
                    cursor = "1";
                }
                // The stop check's lower bound moves only once every page is loaded.
                if (finished2) {
                    lastCursor = cursor;
                }
                // notifyChanged runs after the transaction is marked successful but before the
                // finally block ends it.
                DatabaseHelper2.getInstance().setTransactionSuccessful(db);
                notifyChanged();
            } finally {
                if (db != null) {
                    DatabaseHelper2.getInstance().endTransaction(db);
                }
            }
            return false;
        }

        private boolean saveToSecondaryDb() throws Exception {
            List<E> items = null;
            SQLiteDatabase db = null;
            try {
                db = OldDatabaseHelper.getInstance().beginTransaction();
                if (this.items != null) {
                    items = this.items;
                } else if (collection != null) {
                    items = collection.getList();
                }
                // Writes the same batch through cacheItems into the second database, inside its
                // own transaction.
                cacheItems(db, items);
                if (persistCursors && !TextUtils.isEmpty(nextCursor)) {
                    SyncTimeStore.getInstance().updateAfter(db, cacheKey, nextCursor);
                }
                if (persistCursors && !TextUtils.isEmpty(previousCursor)) {
                    SyncTimeStore.getInstance().updateBefore(db, cacheKey, previousCursor);
                }
                cursor = nextCursor;
                if (TextUtils.isEmpty(cursor)) {
                    cursor = "1";
                }
                if (finished2) {
                    lastCursor = cursor;
                }
                OldDatabaseHelper.getInstance().markTransactionSuccessful(db);
                // Told once, by the last batch of the page, after both databases hold it.
                if (finished2 && persistCursors && listener != null && listener.get() != null) {
                    listener.get().onLoadFinished(true);
                }
                // Called after every non-empty batch, not only the last one.
                onDataCommitted();
            } finally {
                if (db != null) {
                    OldDatabaseHelper.getInstance().endTransaction(db);
                }
            }
            return false;
        }
    }
}
