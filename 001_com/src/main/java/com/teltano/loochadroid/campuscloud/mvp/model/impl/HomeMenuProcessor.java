/*
 * Keeps the local home page menu table in step with the server and with the user's own ordering.
 * getHomeMenus fetches menus changed since the stored sync time. It stores the response message,
 * rebuilds sub-classifies, and hands the menus to the inherited enqueueQueryFlagged.
 * insertOrUpdate writes one menu row and records its id in ids. notifyDataChanged first drops rows
 * whose ids were not recorded since the last cleanup, then tells observers of the home menu URI to
 * requery. saveHomeMenus writes only position and flag, and it also ends in notifyDataChanged.
 */
package com.teltano.loochadroid.campuscloud.mvp.model.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.mvp.service.SubClassifyService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.model.server.campus.HomeMenus;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service interface has the same simple name as this class, so it is written fully qualified,
 * since an import of it would clash with the class's own name.
 */
public class HomeMenuProcessor extends NewBaseProcessor<HomeMenu> implements com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor {

    /**
     * Holds a comma-terminated id list, e.g. "3,7,9,". insertOrUpdate appends to it and
     * deleteStaleMenus empties it. It lives across calls, so the ids recorded before a cleanup
     * decide which rows that cleanup keeps.
     */
    StringBuilder ids = new StringBuilder();

    @Override
    public String getTableName() {
        return "_home_page_func";
    }

    /**
     * Upserts the user's position and flag for each cached menu, keyed by _id. A null list writes
     * nothing and sends no change notice.
     */
    @Override
    public void saveHomeMenus(final List<CacheHomeMenu> homeMenus) {
        executeDatabaseTask(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                if (homeMenus != null) {
                    for (CacheHomeMenu menu : homeMenus) {
                        ContentValues values = new ContentValues();
                        values.put("_id", menu.id);
                        values.put("_user_position", menu.user_order);
                        values.put("_flag", menu.flag);
                        DatabaseHelper2.upsert(database, getTableName(), values);
                    }
                    // These upserts do not append to ids, so the cleanup run here keeps only ids
                    // recorded earlier by insertOrUpdate. If ids is empty, no row is deleted.
                    notifyDataChanged();
                }
                return false;
            }
        });
    }

    /**
     * Returns the server's menus, or null when the response or its menus field is null.
     * Sub-classifies are replaced only when the menu list is non-empty, so an empty list leaves
     * the old ones in place.
     */
    @Override
    public HomeMenus getHomeMenus() throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
        String school_id = String.valueOf(HomeMenu.HOME_TAG_SCHOOL_ID);
        // The sync time key includes the user id, so each account keeps its own last sync time.
        String time_key = "_home_page_tags_sub_" + LoochaCookie.getLoochaUserId();
        // check data update time
        SyncTimeStore operateCursorService = SyncTimeStore.getInstance();
        Pair<String, String> pair = operateCursorService.getTimePair(time_key);
        // If no time is stored, or the stored one is empty, the request sends "0".
        String time = String.valueOf(0);
        if (pair != null && !android.text.TextUtils.isEmpty(pair.first)) {
            time = pair.first;
        }
        List<ParamSendEntity> list = new ArrayList<>();
        ParamSendEntity entity = new ParamSendEntity();
        entity.setParaName("time");
        entity.setContenBody(time);
        list.add(entity);

        CampusServerResponse response = queryFromCloud(paramsMap, ApiUrlConstants.homeClassifySub, list, CampusServerResponse.class);
        HomeMenus homeMenus = null;
        if (response != null && (homeMenus = response.menus) != null) {
            // The message is stored even when the menu list is empty, and a missing message stores
            // "" so a previous value does not linger.
            String hintContent = TextUtils.isEmpty(homeMenus.message) ? "" : homeMenus.message;
            ApplicationUtil.setLoochaString(CampusApplication.getInstance(), "telecom_wifi_hint", hintContent);
            if (homeMenus.menus != null && !homeMenus.menus.isEmpty()) {
                // Cleared once before the loop so each menu's subList is added to an empty set,
                // not to the previous sync's entries.
                ProcessorFactory.getProcessor(SubClassifyService.class).clearSubClassifies();
                for (HomeMenu menu : homeMenus.menus) {
                    // Every menu gets the fixed home school id, which the _school_id selection
                    // passed below matches.
                    menu.schoolId = school_id;
                    ProcessorFactory.getProcessor(SubClassifyService.class).saveSubClassifies(menu.subList);
                }
                enqueueQueryFlagged(homeMenus, time_key, 0, operateCursorService, "_school_id = '" + school_id + "'", com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor.class, false);
            }
        }
        return homeMenus;
    }

    /**
     * Cleanup runs before the notification so observers that requery see the table without stale
     * rows.
     */
    @Override
    public boolean notifyDataChanged() {
        deleteStaleMenus();
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.homeMenuQueryUri, null);
        return false;
    }

    /**
     * Appends the id to ids before touching the database, so the id counts as current even if the
     * write then fails. An existing row is updated. A missing row is inserted with flag set to 0
     * first. The cursor is closed in finally even when update or insert throws.
     */
    @Override
    public void insertOrUpdate(HomeMenu menu, SQLiteDatabase database) throws Exception {
        CacheHomeMenu cacheHomeMenu = new CacheHomeMenu();
        ids.append(menu.getId()).append(",");
        Cursor cursor = database.query(getTableName(), null, "_id =? ", new String[]{menu.getId()}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = cacheHomeMenu.fillContentValues(null, menu);
                database.update(getTableName(), values, "_id =? ", new String[]{menu.getId()});
            } else {
                cacheHomeMenu.flag = 0;
                ContentValues values = cacheHomeMenu.fillContentValues(null, menu);
                database.insert(getTableName(), null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Removes menus whose ids were not saved since the last commit
    private void deleteStaleMenus() {
        // Example: "3,7,9," loses its trailing comma to become "3,7,9" and splits into three args.
        // That builds "?,?,?", and every row whose _id is not 3, 7 or 9 is deleted.
        String item = ids.toString();
        // With nothing recorded the method returns without deleting, so an empty record never
        // clears the whole table.
        if (TextUtils.isEmpty(item)) {
            return;
        } else {
            item = item.substring(0, item.lastIndexOf(","));
        }
        String[] args = item.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        // The ids go in as bound arguments, and only the question marks are written into the SQL
        // text.
        database.delete(getTableName(), "_id not in (" + placeholders + ")", args);
        // Emptied after the delete so the next cleanup keeps only ids recorded from now on.
        ids.delete(0, ids.length());
    }

}
