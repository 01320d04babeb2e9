/*
 * Keeps the home-page menu list in the "_home_page_func" table. fetchHomeMenus sends the current
 * user's last stored sync time to the server, tags each returned menu with a fixed school-scope
 * id, and passes the list to syncServerList. cacheMenus writes per-user position and flag values
 * on a queued database task. The home menu URI is notified after these local writes.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.model.server.campus.HomeMenus;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMenuProcessor extends NewBaseProcessor<HomeMenu> implements com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor {

    private int cachedVersion = -1;

    @Override
    public String getTableName() {
        return "_home_page_func";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(FeatureUris.homeMenuQuery, null);
        return false;
    }

    @Override
    public void insertOrUpdate(HomeMenu result, SQLiteDatabase db) throws Exception {
        // CacheHomeMenu maps the server menu's fields to columns. insertOrReplace then overwrites
        // any row already stored under the same key.
        ContentValues cv = new CacheHomeMenu().fillContentValues(null, result);
        DatabaseHelper.insertOrReplace(db, getTableName(), cv);
    }

    @Override
    public HomeMenus fetchHomeMenus() throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> paramPairs = new HashMap<String, String>();
        paramPairs.put("user_id", LoochaCookie.getLoochaUserId());
        String classScopeId = HomeMenu.HOME_TAG_SCHOOL_ID + "";
        // The sync key is per user, so each account keeps its own menu sync time.
        String keyTime = "_home_page_tags_" + LoochaCookie.getLoochaUserId();

        CacheStore cacheStore = SyncTimeProcessor.getInstance();
        Pair<String, String> pair = cacheStore.getAfterAndBefore(keyTime);

        // The time falls back to "0" when nothing is stored (pair null or first empty); otherwise
        // the stored after time is sent.
        String currentTime = String.valueOf(0);
        if (pair != null && !TextUtils.isEmpty(pair.first)) {
            currentTime = pair.first;
        }

        List<ParamSendEntity> sendEntities = new ArrayList<ParamSendEntity>();
        ParamSendEntity sendEntity = new ParamSendEntity();
        sendEntity.setParaName("time");
        sendEntity.setContenBody(currentTime);
        sendEntities.add(sendEntity);
        CampusServerResponse serverResponse = queryFromCloud(paramPairs, ServerUrls.homeClassify, sendEntities, CampusServerResponse.class);
        if (serverResponse != null) {
            HomeMenus result = serverResponse.menus;
            if (result != null) {
                // An empty list skips the sync, leaving cached rows and sync time as they are, but
                // the empty result is still returned.
                if (result.menus != null && !result.menus.isEmpty()) {
                    for (HomeMenu homeMenu : result.menus) {
                        homeMenu.schoolId = classScopeId;
                    }
                    // Clearing is limited to rows tagged with this scope id. State 0 is passed,
                    // the same value GroupMemberProcessor uses for a fresh fetch.
                    final String clearCondition = "_school_id = '" + classScopeId + "'";
                    syncServerList(result, keyTime,
                            0, cacheStore,
                            clearCondition, com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor.class, true);

                }
                return result;
            }
        }
        // Returns null when the response or its menus field is null.
        return null;
    }


    @Override
    public void cacheMenus(final List<CacheHomeMenu> menus) {
        // The writes run on a submitted database task, so this method returns before anything is
        // stored.
        submitTask(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                if (menus != null) {
                    for (CacheHomeMenu menu : menus) {
                        ContentValues cv = new ContentValues();
                        // Only the id, user position and flag columns are supplied for each menu.
                        cv.put("_id", menu.id);
                        cv.put("_user_position", Integer.valueOf(menu.user_order));
                        cv.put("_flag", Integer.valueOf(menu.flag));
                        DatabaseHelper.insertOrReplace(db, HomeMenuProcessor.this.getTableName(), cv);
                    }
                    // Observers are notified once after all rows are written, and only when the
                    // list was non-null.
                    HomeMenuProcessor.this.notifyDataChanged();
                }
                return false;
            }
        });
    }
}
