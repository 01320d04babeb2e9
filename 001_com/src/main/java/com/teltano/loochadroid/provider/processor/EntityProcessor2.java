/*
 * Turns server JSON into an entity of the subclass's class and mirrors it into the old database in
 * the background. fromJson goes through parseEntity, which parses the entity and queues
 * saveEntityAsync. That task works in one transaction: it deletes the entity when its disabled
 * flag is "true", saves it otherwise, and then calls notifyChanged. The save, delete and notify
 * hooks do nothing here, so subclasses override them to take effect.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;

public abstract class EntityProcessor2<E extends ServerEntity> extends ServerRequestProcessor<E> {

    @Override
    public E fromJson(String string) {
        return parseEntity(string);
    }

    /**
     * Hook that writes one entity through the given db; it does nothing here. It runs inside the
     * transaction saveEntityAsync opens, or from saveEntities with the caller's db.
     */
    public void saveEntity(E entity, SQLiteDatabase readableDatabase) throws Exception {
    }

    public void deleteEntity(E entity, SQLiteDatabase readableDatabase) throws Exception {
    }

    public boolean notifyChanged(E entity) throws Exception {
        // normally return false
        return false;
    }

    /**
     * Returns null when parsing fails or yields null, and then no write is queued. On success the
     * entity is returned at once, before the background write has run.
     */
    public E parseEntity(String string) {
        E entity = null;
        try {
            // Parse json object
            entity = JsonUtil.getObject(string, getEntityClass());
            if (entity == null) {
                return null;
            }

            // Perform database operations in background.
            saveEntityAsync(entity);

        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    protected void saveEntityAsync(final E entity) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase readableDatabase = null;
                try {
                    readableDatabase = OldDatabaseHelper.getInstance().getWritableDatabase();
                    readableDatabase.beginTransaction();
                    // Only the exact string "true" deletes; null or any other value saves.
                    if ("true".equals(entity.getDisabled())) {
                        deleteEntity(entity, readableDatabase);
                    } else {
                        saveEntity(entity, readableDatabase);
                    }
                    readableDatabase.setTransactionSuccessful();
                    readableDatabase.endTransaction();
                    // The transaction is already ended; keep the finally block from ending it again
                    readableDatabase = null;
                    // Reached only after a commit. If save or delete throws, this call is skipped,
                    // and the finally block ends the transaction without marking it successful, so
                    // the write rolls back.
                    notifyChanged(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != readableDatabase) {
                        readableDatabase.endTransaction();
                    }
                }
                return false;
            }
        };
        databaseTask.setPriority(0);
        OldDatabaseHelper.getInstance().execute(databaseTask);
    }

    /**
     * Applies the same disabled rule to each item, but opens no transaction and sends no notify of
     * its own. The caller's db and any transaction the caller holds are used. An exception stops
     * the loop and leaves earlier items written.
     */
    public void saveEntities(SQLiteDatabase readableDatabase, List<E> entities) throws Exception {
        ServerEntity entity;
        for (int i = 0; i < entities.size(); i++) {
            entity = entities.get(i);
            if ("true".equals(entity.getDisabled())) {
                deleteEntity((E) entity, readableDatabase);
            } else {
                saveEntity((E) entity, readableDatabase);
            }
        }
    }

}
