/*
 * Stores hot speak messages in _hot_speak_message, where a row is matched by id together with
 * flag. insertOrUpdate and saveSpeakMessage both upsert with the selection "_id=? and _flag ="
 * plus the flag value. saveSpeakMessage and deleteSpeakMessage run their writes on the database
 * thread through runOnDbThread and notify speakMessageHotQueryUri observers afterwards.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

public class HotSpeakMessageProcessor extends NewBaseProcessor<SpeakMessage> implements SpeakMessageProcessor<SpeakMessage> {

    private final static String DEFAULT_LIMIT = String.valueOf(10);

    @Override
    public String getTableName() {
        return "_hot_speak_message";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.speakMessageHotQueryUri, null);
        // Notifies observers but always returns false.
        return false;
    }

    @Override
    public void insertOrUpdate(SpeakMessage speakMessage, SQLiteDatabase db) throws Exception {
        CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
        ContentValues values = cacheSpeakMessage.fillContentValues(null, speakMessage);

        // The match uses the bean's id and flag after fillContentValues; the flag is written into
        // the SQL text, while the id is bound as an argument.
        DatabaseHelper2.upsert(db, getTableName(), values, "_id=? and _flag =" + cacheSpeakMessage.flag, new String[]{cacheSpeakMessage.id});
    }

    @Override
    public void saveSpeakMessage(final CacheSpeakMessage message) {

        // A null message or an empty id schedules nothing.
        if (message != null && !TextUtils.isEmpty(message.id)) {
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                    // Passing null for both arguments builds the values from the cache bean
                    // itself.
                    ContentValues values = message.fillContentValues(null, null);

                    DatabaseHelper2.upsert(database, HotSpeakMessageProcessor.this.getTableName(), values, "_id=? and _flag =" + message.flag, new String[]{message.id});
                    HotSpeakMessageProcessor.this.notifyDataChanged();
                    return false;
                }
            });
        }
    }

    @Override
    public void deleteSpeakMessage(final String msgId) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                // Deletes by _msg_id, not _id, and notifies observers only when at least one row
                // was removed.
                int result = DatabaseHelper2.getInstance().getWritableDatabase().delete(getTableName(), "_msg_id =? ",
                        new String[]{msgId});

                if (result > 0) {
                    HotSpeakMessageProcessor.this.notifyDataChanged();
                }
            }
        });
    }
}
