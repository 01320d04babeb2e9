package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.campus.Information;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.HashMap;

/**
 * The campus information lists, a category each, kept in the old database's _information table:
 * one row a list entry holding one or two news items. A list's rows carry "category_group" as their
 * _type, so the category is the part before the "_".
 */
public class CampusInformationProcessor {

    private static final String TABLE = "_information";
    private static CampusInformationProcessor instance;

    public static synchronized CampusInformationProcessor getInstance() {
        if (instance == null) {
            instance = new CampusInformationProcessor();
        }
        return instance;
    }

    /** The rows of one list (key "category_group"), newest first. */
    public Cursor queryInformation(Context context, String key) {
        return DatabaseHelper.getInstance().getReadableDatabase().query(TABLE, null, "_type=?", new String[]{key}, null, null,
                "CAST(_sequence AS INTEGER) DESC");
    }

    /**
     * Fetches a page of a category's information for a group's list: the newest page when
     * firstPage is set (it replaces the list's rows), else the page before its oldest row. The
     * refresh flag is not needed here. Returns how many rows came, -1 on a failure.
     */
    public int updateInformation(Context context, String categoryId, String groupId, String refreshFlag, boolean firstPage) {
        String key = categoryId + "_" + groupId;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String before = null;
        if (!firstPage) {
            Cursor cursor = db.rawQuery("SELECT MIN(CAST(_sequence AS INTEGER)) FROM " + TABLE + " WHERE _type=?", new String[]{key});
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    before = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("category_id", categoryId);
        try {
            ServerResponseNews response = NewBaseProcessor.queryFromCloud(extra, UrlConstant.informations, null, before,
                    NewBaseProcessor.getQueryLimitCount(), ServerResponseNews.class);
            if (response == null || response.informations == null) {
                return 0;
            }
            db.beginTransaction();
            try {
                if (firstPage) {
                    db.delete(TABLE, "_type=?", new String[]{key});
                }
                for (Information information : response.informations) {
                    ContentValues values = new ContentValues();
                    values.put("_sequence", information.sequence);
                    values.put("_type", key);
                    values.put("_flag", information.flag);
                    for (int i = 0; information.news != null && i < Math.min(2, information.news.size()); i++) {
                        putNews(values, "_" + (i + 1), information.news.get(i));
                    }
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            context.getContentResolver().notifyChange(ProviderUris.PUSH_CONTENT_URI, null);
            return response.informations.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static void putNews(ContentValues values, String suffix, News news) {
        values.put("_info_id" + suffix, news.getId());
        values.put("_title" + suffix, news.title);
        values.put("_summary" + suffix, news.summary);
        values.put("_image" + suffix, news.image);
        values.put("_addtime" + suffix, news.time);
        values.put("_m_width" + suffix, news.md_w);
        values.put("_m_height" + suffix, news.md_h);
        values.put("_s_width" + suffix, news.sm_w);
        values.put("_s_height" + suffix, news.sm_h);
    }
}
