package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.HashMap;

/**
 * An activity group's space as the activity result screen (college.ui.ActActivityResult) keeps it:
 * the group's result posts (message type 1710), one row each in _activity_result_message with its
 * text as the result's label, and a result posted to the group.
 */
public class SpaceProcessor extends ServerRequestProcessor<SpaceMessage> {

    private static SpaceProcessor instance;

    public static synchronized SpaceProcessor getInstance() {
        if (instance == null) {
            instance = new SpaceProcessor();
        }
        return instance;
    }

    private static HashMap<String, String> groupParams(String groupId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("group_id", groupId);
        return map;
    }

    /** The group's result posts, or null when the request fails. */
    public Myspace getMyspace(String groupId) {
        HashMap<String, String> map = groupParams(groupId);
        map.put("message_type", String.valueOf(1710));
        try {
            ServerResponseSpace response = requestAs(map, UrlConstant.groupMyspaceType, ServerResponseSpace.class);
            return response != null ? response.myspace : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the group's stored results with the posts of the space. */
    public void syncMyspace(Myspace myspace, String groupId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("_activity_result_message", "_group_Id=?", new String[] { groupId });
            for (SpaceMessage message : myspace.getList()) {
                ContentValues values = new ContentValues();
                values.put("_message_Id", message.getId());
                values.put("_group_Id", groupId);
                values.put("_label", message.getContent().content.isEmpty() ? ""
                        : message.getContent().content.get(0).getMessage());
                values.put("_time", message.getContent().time);
                db.insert("_activity_result_message", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.GROUP_MESSAGES_URI, null);
    }

    /** Posts the message to the group's space; the server's copy comes back. */
    public SpaceMessage publishMessage(SpaceMessage message, String groupId) throws Exception {
        ServerResponseSpace response = requestWithBodyAs(groupParams(groupId), UrlConstant.myspaceGroup, message,
                ServerResponseSpace.class);
        return response != null ? response.getServerEntity() : null;
    }
}
