/*
 * Keeps the _activity_result_player table in step with the server's list of users for one activity
 * and type. fetchAndSavePlayers sends the request with the sync cursor stored under
 * result_player_<activity>_<type>, then hands the response to SaveUsersTask on OldDatabaseHelper's
 * queue. That task turns each user into an ActivityResultPlayer and, in one transaction, writes
 * them through the inherited saveEntities and moves the cursor forward in SyncTimeStore. Rows are
 * keyed by user id plus activity id, and saveOrUpdate checks that key to choose between update and
 * insert.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.model.ActivityResultPlayer;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityResultPlayerProcessor extends EntityProcessor2 {
    /**
     * The cast means any other ServerEntity subtype fails with ClassCastException; the write goes
     * through saveOrUpdate, so a row with the same user and activity is updated rather than
     * duplicated.
     */
    @Override
    public void saveEntity(ServerEntity s, SQLiteDatabase db) throws Exception {
        saveOrUpdate((ActivityResultPlayer) s, db);
    }

    /**
     * The delete matches user id and activity id only, so every row for that pair goes, whatever
     * its type.
     */
    @Override
    public void deleteEntity(ServerEntity s, SQLiteDatabase db) throws Exception {
        delete((ActivityResultPlayer) s, db);
    }

    /**
     * Created on the first getInstance call and reused afterwards, including by SaveUsersTask.
     */
    public static ActivityResultPlayerProcessor instance = null;

    public static ActivityResultPlayerProcessor getInstance() {
        if (instance == null) {
            instance = new ActivityResultPlayerProcessor();
        }
        return instance;
    }

    /**
     * exists looks the key up through DatabaseHelper's readable database, not through db, so the
     * check and the write can run on different handles.
     */
    public void saveOrUpdate(ActivityResultPlayer player, SQLiteDatabase db) throws Exception {
        if (exists(player)) {
            update(player, db);
        } else {
            insert(player, db);
        }
    }

    public void update(ActivityResultPlayer player, SQLiteDatabase db) throws Exception {
        // The WHERE clause matches user id and activity id only, while the values include _type,
        // so a user saved again for the same activity under another type overwrites the stored
        // type instead of adding a row.
        db.update("_activity_result_player", toContentValues(player), "_user_id=? and _activity_id=?", new String[]{player.getUserId(), player.activityId});
    }

    public void insert(ActivityResultPlayer player, SQLiteDatabase db) throws Exception {
        // _user_id is the null-column hack, which only matters for empty values; toContentValues
        // always puts all seven keys.
        db.insert("_activity_result_player", "_user_id", toContentValues(player));
    }

    public void delete(ActivityResultPlayer player, SQLiteDatabase db) throws Exception {
        db.delete("_activity_result_player", "_user_id=? and _activity_id=?", new String[]{player.getUserId(), player.activityId});
    }

    /**
     * Each field is put even when null, so a null field is stored as SQL NULL rather than left
     * unchanged on update.
     */
    public ContentValues toContentValues(ActivityResultPlayer ResultPlayer) {
        ContentValues values = new ContentValues();
        values.put("_avatar", ResultPlayer.avatar);
        values.put("_activity_id", ResultPlayer.activityId);
        values.put("_enterprise_id", ResultPlayer.enterpriseId);
        values.put("_name", ResultPlayer.name);
        values.put("_user_id", ResultPlayer.getUserId());
        values.put("_verifyState", ResultPlayer.verifyState);
        values.put("_type", ResultPlayer.type);
        return values;
    }

    /**
     * A missing cursor yields false; true means at least one row has this user id and activity id,
     * whatever its type.
     */
    public boolean exists(ActivityResultPlayer player) throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        boolean result = false;
        Cursor cursor = db.query("_activity_result_player", null, "_user_id=? and _activity_id=?",
                new String[]{player.getUserId(), player.activityId}, null, null, null);
        if (cursor != null) {
            try {
                result = cursor.getCount() > 0;
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    protected Class<ActivityResultPlayer> getEntityClass() {
        return ActivityResultPlayer.class;
    }

    /**
     * Returns the number of users in the response as soon as the save is queued, before
     * SaveUsersTask has written them; returns 0 when the response is null or any step throws.
     */
    public int fetchAndSavePlayers(String oid, String groupId, int type) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", LoochaCookie.getLoochaUserId());
            map.put("activity_id", oid);
            map.put("group_id", groupId);
            UrlConstant urlConstant = ApiUrlConstants.groupActivityUsers;
            // Example: oid "42" and type 1 give the cursor name result_player_42_1, the same name
            // SaveUsersTask writes when the response's activity_id is also "42".
            String name = "result_player_" + oid + "_" + type;
            String after = SyncTimeStore.getInstance().getAfter(name);
            if (CommonTextUtils.isBlank(after)) {
                after = "1";//第一次才传1,意味着从头开始拉数据
            }
            List<ParamEntity> paramEntityList = new ArrayList<ParamEntity>();
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("type");
            paramEntity.setContenBody("" + type);
            paramEntityList.add(paramEntity);

            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("after");
            paramEntity.setContenBody(after);
            paramEntityList.add(paramEntity);

            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("limit");
            // Integer.MAX_VALUE - 1 is evaluated before the string concatenation, so the limit
            // sent is "2147483646".
            paramEntity.setContenBody(Integer.MAX_VALUE - 1 + "");
            paramEntityList.add(paramEntity);

            ServerResponseCampusUser users = (ServerResponseCampusUser) requestWithParamsAs(map, urlConstant, paramEntityList, ServerResponseCampusUser.class);
            if (users != null) {
                UserInfoes userInfoes = users.users;
                // The save is queued on OldDatabaseHelper, so this method does not wait for the
                // database writes.
                saveUsersAsync(userInfoes, type);
                return userInfoes.users.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveUsersAsync(UserInfoes users, int type) {
        OldDatabaseHelper.getInstance().execute(new SaveUsersTask(users, type));
    }

    /**
     * Runs on OldDatabaseHelper's task queue. It turns the received users into rows tagged with the
     * requested type.
     */
    static class SaveUsersTask implements Runnable {
        private UserInfoes users;
        private int type;

        public SaveUsersTask(UserInfoes _users, int type) {
            this.users = _users;
            this.type = type;
        }

        @Override
        public void run() {
            // Every player takes its activity id from the response rather than from the caller's
            // oid, and its type from the value given at construction.
            List<ActivityResultPlayer> voters = new ArrayList<ActivityResultPlayer>();
            if (users != null && users.users != null) {
                for (UserEntity user : users.users) {
                    ActivityResultPlayer player = new ActivityResultPlayer();
                    player.activityId = users.activity_id;
                    player.avatar = user.avatar;
                    player.enterpriseId = user.enterprise_id;
                    player.userId = user.id;
                    player.name = user.name;
                    player.type = type;
                    player.verifyState = user.verifyState;
                    voters.add(player);
                }
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (users == null) {
                return;
            }
            // Sync times are saved in the same transaction as the players, so the cursor stays
            // where it was when the player save fails. With no players they are saved on their own.
            String name = "result_player_" + users.activity_id + "_" + type;
            if (voters.size() > 0) {
                db.beginTransaction();
                try {
                    ActivityResultPlayerProcessor.getInstance().saveEntities(db, voters);
                    SyncTimeStore.getInstance().save(db, name, users.getAfter(),
                            users.getBefore());
                    db.setTransactionSuccessful();
                    // Observers of resultPlayerQueryUri are notified only when both saveEntities
                    // and the sync-time save finished without throwing.
                    LoochaApplication.getInstance().getContentResolver()
                            .notifyChange(CampusUris.resultPlayerQueryUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else {
                // An empty user list still records the returned after and before, so a later
                // fetchAndSavePlayers starts from them.
                SyncTimeStore.getInstance().save(db, name, users.getAfter(),
                        users.getBefore());
            }
        }
    }
}
