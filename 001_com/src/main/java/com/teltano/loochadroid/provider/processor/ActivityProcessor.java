package com.teltano.loochadroid.provider.processor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseActivity;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Campus activities: what an activity or template accepts as uploads, the cached activity rows of
 * "_activity_info", the activity details and links from the server, and opening an activity.
 * Upload kinds are bits: 1 pictures, 2 videos, 4 music. Template 2, the old top-ten template,
 * is special-cased by the callers.
 */
public class ActivityProcessor extends ServerRequestProcessor<ActivityInfo> {

    public static final int KIND_IMAGE = 1;
    public static final int KIND_VIDEO = 2;
    public static final int KIND_MUSIC = 4;

    private static final String TABLE = "_activity_info";
    private static final String STATUS_PREFERENCES = "activity_status";

    private static ActivityProcessor instance;

    public static synchronized ActivityProcessor getInstance() {
        if (instance == null) {
            instance = new ActivityProcessor();
        }
        return instance;
    }

    public static boolean isImageType(int type) {
        return (type & KIND_IMAGE) != 0;
    }

    public static boolean isVideoType(int type) {
        return (type & KIND_VIDEO) != 0;
    }

    public static boolean isMusicType(int type) {
        return (type & KIND_MUSIC) != 0;
    }

    public static boolean isPhotoTemplate(int template) {
        return isImageType(template);
    }

    public static boolean isPictureTemplate(int template) {
        return isImageType(template);
    }

    public static boolean isVideoTemplate(int template) {
        return isVideoType(template);
    }

    public static boolean isMusicTemplate(int template) {
        return isMusicType(template);
    }

    public static boolean isPhotoAllowed(int source) {
        return isImageType(source);
    }

    public static boolean isVideoAllowed(int source) {
        return isVideoType(source);
    }

    /**
     * Whether a template collects the photo messages (type 210).
     */
    public static boolean matchesType210(int template) {
        return isImageType(template);
    }

    /**
     * Whether a template collects the music messages (type 211).
     */
    public static boolean matchesType211(int template) {
        return isMusicType(template);
    }

    /**
     * Whether a template collects the video messages (type 212).
     */
    public static boolean matchesType212(int template) {
        return isVideoType(template);
    }

    @Override
    protected Class<ActivityInfo> getEntityClass() {
        return ActivityInfo.class;
    }

    /**
     * The cached row of a group's activity; activity id "0" asks for the group's newest.
     */
    public Cursor queryActivityCursor(String groupId, String activityId) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT * FROM " + TABLE + " WHERE _group_id=? AND (?='0' OR _id=?) ORDER BY _start_time DESC",
                new String[]{String.valueOf(groupId), activityId, activityId});
    }

    /**
     * The activity of the row the cursor stands on.
     */
    public static ActivityInfo fromCursor(Cursor cursor) {
        ActivityInfo info = new ActivityInfo();
        info.id = cursor.getString(cursor.getColumnIndex("_id"));
        info.group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
        info.name = cursor.getString(cursor.getColumnIndex("_name"));
        info.type = cursor.getInt(cursor.getColumnIndex("_type"));
        info.type_name = cursor.getString(cursor.getColumnIndex("_type_name"));
        info.template = cursor.getString(cursor.getColumnIndex("_template"));
        info.logo = cursor.getString(cursor.getColumnIndex("_logo"));
        info.start_time = cursor.getString(cursor.getColumnIndex("_start_time"));
        info.end_time = cursor.getString(cursor.getColumnIndex("_end_time"));
        info.attribute = cursor.getString(cursor.getColumnIndex("_attribute"));
        info.praise_count = cursor.getString(cursor.getColumnIndex("_praise_count"));
        return info;
    }

    /**
     * Fetches one activity's details.
     */
    public ActivityInfo fetchActivityInfo(String groupId, String activityId) throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("group_id", groupId);
        headers.put("activity_id", activityId);
        ServerResponseActivity response = requestTyped(headers, ApiUrlConstants.groupActivityInformation, null,
                ServerResponseActivity.class);
        return response != null ? response.getInfo() : null;
    }

    /**
     * Asks the server for the link of an activity page; method says which page (1708 details,
     * 1713 the game). Returns null when the server gives none.
     */
    public String getActivityLink(String otherUserId, String activityId, String method) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("other_user_id", otherUserId);
        headers.put("activity_id", activityId);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        try {
            ParamEntity type = new ParamSendEntity();
            type.setParaName("type");
            type.setContenBody(method);
            params.add(type);
            ServerResponse response = requestTyped(headers, ApiUrlConstants.activityLink, params, ServerResponse.class);
            return response != null ? response.response : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getActivityUrl(String otherUserId, String activityId, String method) {
        return getActivityLink(otherUserId, activityId, method);
    }

    public String getShareUrl(String otherUserId, String activityId, String method) {
        return getActivityLink(otherUserId, activityId, method);
    }

    /**
     * Remembers the status the server gave this user's entry to the activity.
     */
    public void markActivityStatus(String activityId, String status) {
        LoochaApplication.getInstance().getSharedPreferences(STATUS_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(activityId, status).apply();
    }

    public void deleteActivity(final String activityId) {
        DatabaseHelper2.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper2.getInstance().getWritableDatabase().delete(TABLE, "_id=?", new String[]{activityId});
            }
        });
    }

    /**
     * Opens the activity's page, the template home; templates 0 and 1 carry the activity for its panel.
     */
    public static void openActivity(Object from, Activity activity, ActivityInfo info, String activityId, boolean fromHomePage) {
        Context context = activity;
        Intent intent = new Intent(context, ActCampusTemplateHome.class);
        intent.putExtra("title", info.name);
        intent.putExtra("activity_id", TextUtils.isEmpty(activityId) ? info.id : activityId);
        intent.putExtra("type", String.valueOf(info.type));
        int template = TextUtils.isEmpty(info.template) ? ActivityInfo.TEMPLATE_TOP_TEN : Integer.parseInt(info.template);
        intent.putExtra("_template", template);
        if (template == ActivityInfo.TEMPLATE_BY_SETTING || template == ActivityInfo.TEMPLATE_ONLY_DETAIL_RESULT) {
            // these templates show the activity's own panel (WaterFallYoung), which takes the whole activity
            intent.putExtra("activity_info", info);
        }
        intent.putExtra("home", fromHomePage);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * Writes an activity's realtime counts into its cached rows, or drops the rows of an activity
     * the server disabled.
     */
    public static class ActivityRealtimeEvent implements Runnable {
        private final ActivityInfo info;

        public ActivityRealtimeEvent(ActivityInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            if (info == null || TextUtils.isEmpty(info.id)) {
                return;
            }
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            if (TextUtils.equals(String.valueOf(true), info.disabled)) {
                db.delete(TABLE, "_id=?", new String[]{info.id});
            } else if (info.realtimeInfo != null && !TextUtils.isEmpty(info.realtimeInfo.praise_count)) {
                ContentValues values = new ContentValues();
                values.put("_praise_count", info.realtimeInfo.praise_count);
                db.update(TABLE, values, "_id=?", new String[]{info.id});
            }
        }
    }
}
