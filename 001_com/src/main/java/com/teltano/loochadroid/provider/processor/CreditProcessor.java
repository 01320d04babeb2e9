package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.MContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's space messages of one space and message type as the _space_messages table caches them,
 * the file a row carries, and whether an owner's records have been loaded once.
 */
public class CreditProcessor {
    private static CreditProcessor instance;
    private final Map<String, Boolean> finishedInit = new ConcurrentHashMap<>();

    public static synchronized CreditProcessor getInstance() {
        if (instance == null) {
            instance = new CreditProcessor();
        }
        return instance;
    }

    /**
     * The owner's rows of the space and message type, newest first; a row's id is given again as
     * _space_id, its own like as _commendationed, and its enterprise, which the table does not
     * keep, as the campus's (1).
     */
    public Cursor querySpaceMessages(String ownerId, String spaceType, String messageType) {
        return DatabaseHelper2.getInstance().getReadableDatabase().rawQuery(
                "SELECT *, _id AS _space_id, _commended AS _commendationed, '1' AS _enterprise_id FROM _space_messages"
                        + " WHERE _owner_id = ? AND _space_type = ? AND _message_type = ? ORDER BY _create_time DESC",
                new String[]{ownerId, spaceType, messageType});
    }

    /**
     * Whether the first load of an owner's records from the server has ended: false while it
     * runs, null before it started.
     */
    public Boolean getFinishedInit(String ownerId) {
        return finishedInit.get(ownerId);
    }

    public void setFinishedInit(String ownerId, boolean finished) {
        finishedInit.put(ownerId, finished);
    }

    /** The row's file item (content type 7), or null when it has none or its items do not decode. */
    public static MContent parseContent(Cursor cursor) {
        try {
            MContents contents = ProtobufUtils.fromBytes(cursor.getBlob(cursor.getColumnIndex("_mcontents_buf")), MContents.class);
            return contents == null ? null : contents.getMContentByType(7);
        } catch (Exception e) {
            return null;
        }
    }
}
