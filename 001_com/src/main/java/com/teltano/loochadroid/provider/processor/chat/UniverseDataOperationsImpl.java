/*
 * Stores pages of server entities in the "_universe_data" table of a per-user SQLite database,
 * reads one entity back, and deletes one by key. Each row is keyed by type, user id and data id,
 * and holds the entity serialized by ProtobufUtils in the "_data" blob. Page writes and deletes
 * are handed to DatabaseHelper2.execute as Runnables, while the single-row fetch queries directly
 * on the calling thread. The page number and the kind of CacheStore decide whether a type's
 * existing rows are wiped before a page is stored. After a successful write or delete, a change is
 * announced on UNIVERSE_DATA_URI so that observers can reload.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;

import java.util.ArrayList;
import java.util.List;

public class UniverseDataOperationsImpl implements UniverseDataProcessor {

    @Override
    public <DATA extends ServerEntity<String>> void loadUniverseData(UniverseDataCollection<DATA> dataCollection, String type, String dataId, String pageToken, String paging, int page, CacheStore paramCacheStore) {
        // Uses the user id held in LoochaCookie as the owner of the database to write into.
        loadUniverseDataPage(dataCollection, type, dataId, pageToken, paging, page, paramCacheStore, LoochaCookie.getLoochaUserId());
    }

    @Override
    public <DATA extends ServerEntity<String>> void loadUniverseDataPage(final UniverseDataCollection<DATA> dataCollection, final String type, String dataId, String pageToken, final String paging, int page, CacheStore paramCacheStore, String loochaUserId) {
        // An empty or null id falls back to the cookie user, so the rows and the page info both
        // land in that user's database.
        final String finalUserId = TextUtils.isEmpty(loochaUserId) ? LoochaCookie.getLoochaUserId() : loochaUserId;
        // Existing rows of this type are only cleared when the first page is stored
        boolean deleteExisted = page == 0 ? true : false;
        if (null != paramCacheStore) {
            switch (paramCacheStore.getStoreType()) {
                case DB:
                    // For a DB store, the wipe survives only when the page is 0 and paging equals
                    // "false". For example, page 0 with paging "true" keeps the old rows and only
                    // upserts the new ones.
                    if (!deleteExisted || !String.valueOf("false").equals(paging))
                        deleteExisted = false;
                    break;
                case Cache:
                    Pair<String, String> strings = paramCacheStore.getPageInfo(type);
                    // For a Cache store, a previously saved last id other than "0" means an
                    // earlier page is already stored, so the old rows are kept. A missing Pair
                    // counts as "0". This read must happen before savePageInfo below overwrites
                    // the page info.
                    String lastId = strings != null ? strings.first : "0";
                    if (!TextUtils.equals("0", lastId)) {
                        deleteExisted = false;
                    }
                    break;
                default:
                    break;
            }
        }
        if (null != paramCacheStore) {
            // Runs synchronously before the write is queued, so the new page token is recorded
            // even if the row write later fails.
            paramCacheStore.savePageInfo(DatabaseHelper2.getInstanceForUser(finalUserId).getWritableDatabase(), type, dataId, pageToken);
        }
        // The Runnable needs a final copy of the decision.
        final boolean needDeleteExisted = deleteExisted;
        DatabaseHelper2.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    List<DATA> dataList = dataCollection.dataList;
                    // For an empty page there is nothing to upsert, so the only possible work is
                    // the first-page wipe. No transaction is opened otherwise, and database stays
                    // null, so the finally block skips endTransaction.
                    if (dataList == null || dataList.isEmpty()) {
                        if (needDeleteExisted) {
                            database = DatabaseHelper2.getInstanceForUser(finalUserId).beginTransaction();
                            StringBuffer deleteBuffer = new StringBuffer();
                            deleteBuffer.append("_type").append("=? AND ").append("_user_id").append(" = ? ");
                            // The delete keys on the collection's own type and userId fields, not
                            // on the type argument of the method.
                            database.delete("_universe_data", deleteBuffer.toString(), new String[]{dataCollection.type, dataCollection.userId});
                            DatabaseHelper2.getInstanceForUser(finalUserId).setTransactionSuccessful(database);
                            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.UNIVERSE_DATA_URI, null);
                        }
                        return;
                    }
                    // The wipe and every upsert share one transaction. If any step throws,
                    // setTransactionSuccessful and the notification are skipped and the
                    // transaction is still ended in the finally block.
                    database = DatabaseHelper2.getInstanceForUser(finalUserId).beginTransaction();
                    if (needDeleteExisted) {
                        StringBuffer deleteBuffer = new StringBuffer();
                        deleteBuffer.append("_type").append("=? AND ").append("_user_id").append(" = ? ");
                        database.delete("_universe_data", deleteBuffer.toString(), new String[]{dataCollection.type, dataCollection.userId});
                    }
                    StringBuffer queryBuffer = new StringBuffer();
                    // This key matches at most the rows for one entity. The same selection serves
                    // the delete, the existence check and the update.
                    queryBuffer.append("_type").append("=? AND ").append("_user_id").append(" = ? AND ").append("_data_id").append("=? ");
                    String query = queryBuffer.toString();
                    String[] queryArgs;

                    for (DATA data : dataList) {
                        ContentValues values = new ContentValues();
                        MessageContent.putContentValuesNotNull(values, "_type", dataCollection.type);
                        MessageContent.putContentValuesNotNull(values, "_user_id", dataCollection.userId);
                        MessageContent.putContentValuesNotNull(values, "_data_id", data.getId());
                        MessageContent.putContentValuesNotNull(values, "_data", ProtobufUtils.toBytes(data));
                        queryArgs = new String[]{dataCollection.type, dataCollection.userId, data.getId()};
                        // An entity whose disabled value is the string "true" is removed instead
                        // of stored, so a page can delete individual rows.
                        if ("true".equals(data.getDisabled())) {
                            database.delete("_universe_data", query, queryArgs);
                        } else {
                            // This is an upsert. If the key already has a row, the values
                            // overwrite it; otherwise a new row is inserted with the same key
                            // columns.
                            Cursor cursor = database.query("_universe_data", null, query, queryArgs, null, null, null);
                            try {
                                if (cursor != null && cursor.getCount() > 0)
                                    database.update("_universe_data", values, query, queryArgs);
                                else
                                    database.insert("_universe_data", null, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rethrowing aborts the rest of the page, so the outer catch
                                // leaves the whole transaction unmarked.
                                throw new RuntimeException(e);
                            } finally {
                                if (null != cursor) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                    // The transaction is marked successful only after every entity is processed,
                    // and the notification follows so observers read committed data.
                    DatabaseHelper2.getInstanceForUser(finalUserId).setTransactionSuccessful(database);
                    LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.UNIVERSE_DATA_URI, null);
                } catch (Exception e) {
                    // Failures are only printed, and the caller receives no signal.
                    e.printStackTrace();
                } finally {
                    if (null != database) {
                        // Uses the same user's helper that opened the transaction.
                        DatabaseHelper2.getInstanceForUser(finalUserId).endTransaction(database);
                    }
                }
            }
        });
    }

    /**
     * Builds the WHERE clause only from the non-empty arguments. For example, type "a", an empty
     * userId and dataId "x" give "_type=? AND _data_id=? " with arguments [a, x]. It decodes the
     * blob of the first matching row into clazz and returns null when nothing matches or decoding
     * fails.
     */
    @Override
    public <DATA extends ServerEntity<String>> DATA fetchUniverseData(String type, String userId, String dataId, Class<DATA> clazz, String loochaUserId) {
        DATA data = null;
        SQLiteDatabase database =
                DatabaseHelper2.getInstanceForUser(TextUtils.isEmpty(loochaUserId) ? LoochaCookie.getLoochaUserId() : loochaUserId).getReadableDatabase();
        StringBuffer queryBuffer = new StringBuffer();
        List<String> queryArgs = new ArrayList<String>();
        if (!TextUtils.isEmpty(type)) {
            queryBuffer.append("_type").append("=? ");
            queryArgs.add(type);
        }
        if (!TextUtils.isEmpty(userId)) {
            // "AND " is added only when an earlier condition was written, so the clause never
            // starts with it.
            if (queryBuffer.length() > 0) {
                queryBuffer.append("AND ");
            }
            queryBuffer.append("_user_id").append("=? ");
            queryArgs.add(userId);
        }
        if (!TextUtils.isEmpty(dataId)) {
            if (queryBuffer.length() > 0) {
                queryBuffer.append("AND ");
            }
            queryBuffer.append("_data_id").append("=? ");
            queryArgs.add(dataId);
        }
        String[] args = queryArgs.toArray(new String[queryArgs.size()]);
        Cursor cursor = database.query("_universe_data", null, queryBuffer.toString(), args, null, null, null);
        try {
            // Only the first row is used, even when a loose selection matches several rows.
            if (cursor != null && cursor.moveToFirst()) {
                byte[] b = cursor.getBlob(cursor.getColumnIndex("_data"));
                try {
                    data = ProtobufUtils.fromBytes(b, clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return data;
    }

    /**
     * Unlike the fetch, this always requires all three key columns, so it removes at most the rows
     * for a single entity. It goes through DatabaseHelper2.getInstance() instead of a per-user
     * instance, and notifies observers once the queued delete has run.
     */
    @Override
    public void clearUniverseData(final String type, final String userId, final String dataId) {
        DatabaseHelper2.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper2.getInstance().getWritableDatabase().delete("_universe_data", "_type=? AND _user_id = ? AND _data_id=? ", new String[]{type, userId, dataId});
                LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.UNIVERSE_DATA_URI, null);
            }
        });
    }
}
