/*
 * Loads pages forwards from a per-user stored after-cursor until the server reports that all items
 * are returned, writing each batch into that user's DatabaseHelper2 database. prepareLoad reads
 * the stored cursor once through SyncTimeStore.forUser(getUserId()). Each runRound queries from
 * nextCursor, replaces nextCursor with the page's after value and sets finished2 from getAll.
 * Unlike the other loaders, each PageSaveTask keeps the nextCursor value from the moment it was
 * created, so a batch persists the cursor of its own page.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;

import java.util.List;

public abstract class KeyedPageLoader<F extends QueryCollection<E>, E>
        extends BasePageLoader<F, E> {

    @Override
    protected void prepareLoad() {
        cacheKey = getCacheKey();
        if (initialLoad) {
            initialLoad = false;
            Pair pair = SyncTimeStore.forUser(getUserId()).getCursors(cacheKey);

            if (pair != null) {
                // Only the first value of the stored pair is used; an empty or absent one falls
                // back to getInitialCursor.
                nextCursor = (String) pair.first;
            } else {
                nextCursor = null;
            }
            if (TextUtils.isEmpty(nextCursor)) {
                nextCursor = getInitialCursor();
            }
        }
    }

    protected int getPageSize() {
        return 500;
    }

    @Override
    public boolean runRound() {

        prepareLoad();

        try {
            // No before-cursor is sent, so this loader only moves forwards.
            F collection = queryPage(nextCursor, null, getPageSize());
            if (collection != null) {
                nextCursor = collection.getAfter();
                // Recomputed from every page, so only an explicit "true" ends the load; a null
                // page ends it too.
                finished2 = String.valueOf(true).equals(collection.getAll());
            } else {
                finished2 = true;
            }

            // previousCursor is passed as null and is never persisted by this loader.
            saveCollection(collection, nextCursor, null);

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
        // The nextCursor argument goes into the task field named cacheKey, which fixes the cursor
        // at dispatch time.
        return new PageSaveTask(collection, items, nextCursor, persistCursors);
    }

    public class PageSaveTask extends DatabaseTasks.DatabaseTask {
        F collection = null;
        List<E> items;
        /**
         * Holds the page's nextCursor, not the loader's cache key; the loader's own key is reached
         * through KeyedPageLoader.this.cacheKey.
         */
        final String cacheKey;
        boolean persistCursors;

        public PageSaveTask(F collection, List<E> items, String cacheKey, boolean persistCursors) {
            this.collection = collection;
            this.items = items;
            this.cacheKey = cacheKey;
            this.persistCursors = persistCursors;
            setPriority2(-1);
        }

        @Override
        public boolean runRound() throws Exception {
            List<E> items = null;
            if (this.items != null) {
                items = this.items;
            } else if (collection != null) {
                items = collection.getList();
            }
            // On the empty path, notifyChanged and onLoadFinished(true) run only while the
            // listener is reachable; onDataCommitted is not called here.
            if (collection == null || items == null || items.isEmpty()) {
                onItemsLoaded(0);
                if (listener != null && listener.get() != null) {
                    notifyChanged();
                    listener.get().onLoadFinished(true);
                }
                return false;
            } else {
                saveToPrimaryDb();
                collection = null;
            }
            onItemsLoaded(items.size());
            return false;
        }


        private boolean saveToPrimaryDb() throws Exception {
            List<E> items = null;
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper2.getInstanceForUser(getUserId()).beginTransaction();
                if (this.items != null) {
                    items = this.items;
                } else if (collection != null) {
                    items = collection.getList();
                }
                storeItems(db, items);
                // Only the last batch of a page writes the cursor, stored under the loader's cache
                // key.
                if (persistCursors && !TextUtils.isEmpty(cacheKey)) {
                    SyncTimeStore.forUser(getUserId()).updateAfter(db, KeyedPageLoader.this.cacheKey, cacheKey, null);
                }
                DatabaseHelper2.getInstanceForUser(getUserId()).setTransactionSuccessful(db);
                // The listener hears of success once, from the last batch of the final page, after
                // the transaction is marked successful.
                if (finished2 && persistCursors && listener != null && listener.get() != null) {
                    listener.get().onLoadFinished(true);
                }
                notifyChanged();
            } catch (Exception e) {
                // A failed save reports onLoadFinished(false) to the listener, then rethrows.
                if (listener != null && listener.get() != null) {
                    listener.get().onLoadFinished(false);
                }
                e.printStackTrace();
                throw e;
            } finally {
                if (db != null) {
                    DatabaseHelper2.getInstanceForUser(getUserId()).endTransaction(db);
                }
            }
            return false;
        }

        @Override
        public String getTaskKey() {
            return KeyedPageLoader.this.getTaskKey();
        }
    }
}
