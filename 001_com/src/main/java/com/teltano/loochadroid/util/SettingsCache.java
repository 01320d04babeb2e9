/*
 * Keeps string values in a process-wide in-memory map, keyed by a user id joined directly to a
 * key. Values arrive through save and putValue, or through reloadFromDatabase, which reads the
 * _universe_data table. Each write, and the end of each reload, calls refresh on the
 * ChatRoomCacheProcessor. An empty value deletes the entry instead of storing it.
 */
package com.teltano.loochadroid.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsCache {
    private static SettingsCache instance;
    /** 缓存的内容 **/
    private Map<String, String> cache;

    private SettingsCache() {
        cache = new HashMap<String, String>();
    }

    /** 获取存储 **/
    public static synchronized SettingsCache getInstance() {
        if (instance == null) {
            instance = new SettingsCache();
        }
        return instance;
    }

    public void save(String userID, String key, String message) {
        save(userID, key, message, true);
    }

    public void save(String userID, String key, String message, boolean isExessive) {
        // The key is a plain concatenation with no separator. For example, userID "12" with key
        // "3" and userID "1" with key "23" both map to "123".
        putValue(userID + "" + key, message, isExessive);
    }

    /**
     * Put key/value into memory; an empty value removes the key.
     **/
    public void putValue(String key, String value, boolean isExcessive) {
        if (TextUtils.isEmpty(value)) {
            remove(key);
        } else {
            cache.put(key, value);
        }
        // refresh runs after removals as well as puts. A reload therefore refreshes once per saved
        // row and once more at the end.
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).refresh();
    }

    /**
     * Get the value.
     **/
    public String getValue(String userid, String key) {
        // Must build the key with the same concatenation as save, or the lookup misses.
        return lookup(userid + "" + key);
    }

    private String lookup(String key) {
        return cache.get(key);
    }

    private void remove(String key) {
        cache.remove(key);
    }

    public void reloadFromDatabase(Class<? extends EditMsg> _type, String userID) {
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();

        StringBuffer where = new StringBuffer();
        List<String> args = new ArrayList<String>();

        // With a null _type the selection stays empty, so the query reads every row of the table.
        if (_type != null) {
            where.append("_type").append("=? ");
            args.add(_type.getName());
        }
        String[] selectionArgs = args.toArray(new String[args.size()]);
        Cursor c = readableDatabase.query("_universe_data", null, where.toString(), selectionArgs, null, null, null);
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Each row's _user_id becomes the key part, prefixed by the userID passed to
                    // this method.
                    String userId = c.getString((c.getColumnIndex("_user_id")));
                    try {
                        CacheUniverseData<EditMsg> cacheUniverseData = new CacheUniverseData<EditMsg>();
                        cacheUniverseData.fromCursor(c, EditMsg.class);
                        if (cacheUniverseData.data != null) {
                            // Rows whose decoded data is null are skipped. Every saved row goes
                            // through putValue, so an empty message removes any existing entry.
                            getInstance().save(userID, userId, cacheUniverseData.data.message, false);
                        }
                    } catch (Exception e) {
                        // A failure on one row is printed and the loop moves on to the next row.
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            } catch (Exception ex) {
            } finally {
                ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).refresh();
                // finally refreshes and closes the cursor even if the loop itself throws.
                c.close();
            }
        }
    }
}
