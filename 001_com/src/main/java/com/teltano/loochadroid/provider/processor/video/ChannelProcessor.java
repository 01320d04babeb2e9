package com.teltano.loochadroid.provider.processor.video;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.video.Video;
import com.teltano.loochadroid.model.server.video.VideoServerResponse;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;

import java.util.HashMap;

/**
 * The user's video channel: the user's own videos, fetched from the server into the _my_videos
 * table that the my-videos list reads.
 */
public class ChannelProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static final String TABLE = "_my_videos";
    private static ChannelProcessor instance;

    public static ChannelProcessor getInstance() {
        if (instance == null) {
            instance = new ChannelProcessor();
        }
        return instance;
    }

    /**
     * Fetches the user's videos; they replace what the table held. Returns how many came, -1 on a
     * failure.
     */
    public int updateMyVideos() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        try {
            VideoServerResponse response = requestAs(params, UrlConstant.myVideos, VideoServerResponse.class);
            if (response == null || response.getVideoList() == null || response.getVideoList().list == null) {
                return 0;
            }
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM " + TABLE);
                for (Video video : response.getVideoList().list) {
                    db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (_video_id, _name) VALUES (?,?)",
                            new Object[]{video.id, video.name});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_MY_VIDEOS, null);
            return response.getVideoList().list.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The user's videos in the server's order. */
    public Cursor queryMyVideos() {
        return database().rawQuery("SELECT * FROM " + TABLE + " ORDER BY _id", null);
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _video_id TEXT UNIQUE, _name TEXT)");
        return db;
    }
}
