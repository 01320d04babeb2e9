package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The college group lists: one cached group by id, and the groups a search found, kept a list a
 * search key in the columns of the groups table, as the group lists read them.
 */
public class GroupProcessor {

    private static final String[] COLUMNS = {"_id", "_name", "_logo", "_description", "_type", "_tags", "_member_count",
            "_creator_name", "_owner_id", "_creator_avatar", "_isinvited_group", "_background", "_signature", "_cover_id",
            "_max_member", "_verify", "_school_name", "_enterprise_id", "_create_time", "_invite_message_id", "_privilege"};

    private static GroupProcessor instance;
    private final Map<String, List<Group>> found = new HashMap<String, List<Group>>();

    public static synchronized GroupProcessor getInstance() {
        if (instance == null) {
            instance = new GroupProcessor();
        }
        return instance;
    }

    public Cursor queryGroupById(Context context, String requestType, String groupId, boolean isOnlyMember) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT * FROM _groups WHERE _id=?", new String[]{groupId});
    }

    /**
     * The user's system group of a type (the campus grade group 201, the class group 202) at the
     * school named college, as _group_id, _name and _type; the groups table holds no faculty or
     * year, so the school and the type pick it.
     */
    public Cursor queryGroup(Context context, String requestType, String college, String faculty, String year, String category) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT _id AS _group_id, _name, _type FROM _groups WHERE _type=? AND _school_name=?",
                new String[]{category, college});
    }

    /** Syncs the user's groups from the server into the groups table. */
    public void refreshGroups() {
        ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor.class).notifyGroupChange(true, 1);
    }

    /** The groups the last search of this key found. */
    public synchronized Cursor queryNearbyGroups(Context context, String key, String position, boolean isOnlyMember) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<Group> groups = found.get(key);
        if (groups != null) {
            for (Group group : groups) {
                ContentValues values = new CacheGroup().fillContentValues(null, group);
                Object[] row = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    row[i] = values.get(COLUMNS[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Searches the groups named like the keyword and keeps them under the key; a first page
     * ("0") replaces what the key held. Returns how many came, -1 on a failure.
     */
    public int updateGroups(Context context, String status, String key, String keyword) {
        try {
            Groups groups = ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor.class)
                    .searchGroups(null, keyword, null, null, null);
            List<Group> list = groups == null ? new ArrayList<Group>() : groups.getList();
            synchronized (this) {
                if ("0".equals(status) || !found.containsKey(key)) {
                    found.put(key, new ArrayList<Group>());
                }
                found.get(key).addAll(list);
            }
            return list.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
