package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.HashMap;

/**
 * The members of an activity's results (the posts that college.ui.ActActivityResult lists), kept in
 * _activity_result_member by activity and result post.
 */
public class ResultProcessor extends ServerRequestProcessor<ServerEntity> {

    private static ResultProcessor instance;

    public static synchronized ResultProcessor getInstance() {
        if (instance == null) {
            instance = new ResultProcessor();
        }
        return instance;
    }

    /**
     * Drops the result's stored members and stores those the server gives for it; a failed request
     * keeps the stored ones.
     */
    public void deleteResult(String activityId, String messageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("activity_id", activityId);
        map.put("activity_record_id", messageId);
        ServerResponseCampusUser response;
        try {
            response = requestAs(map, ApiUrlConstants.activityResultPlayers, ServerResponseCampusUser.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (response == null || response.users == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("_activity_result_member", "_activity_id=? AND _message_id=?", new String[] { activityId, messageId });
            for (UserEntity user : response.users.users) {
                ContentValues values = new ContentValues();
                values.put("_activity_id", activityId);
                values.put("_message_id", messageId);
                values.put("_user_id", user.id);
                values.put("_avatar", user.avatar);
                values.put("_name", user.name);
                values.put("_verifyState", user.verifyState);
                values.put("_time", System.currentTimeMillis());
                db.insert("_activity_result_member", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.ACTIVITY_MEMBERS_URI, null);
    }
}
