package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseJobNews;
import com.teltano.loochadroid.model.server.campus.JobNewsContent;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.Collections;
import java.util.HashMap;

/**
 * The campus job news: the list of postings, fetched page by page into the _campus_jobs table
 * that the jobs list reads, and one posting's content, asked for when its page opens.
 */
public class JobNewsProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static final String TABLE = "_campus_jobs";
    private static JobNewsProcessor instance;

    public static JobNewsProcessor getInstance() {
        if (instance == null) {
            instance = new JobNewsProcessor();
        }
        return instance;
    }

    public JobNewsContent getJobNews(Context context, String infoId) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("info_id", infoId);
        ServerResponseJobNews response = requestAs(params, UrlConstant.campusJobNews, ServerResponseJobNews.class);
        return response == null ? null : response.job;
    }

    /**
     * Fetches the postings that match the keyword (a city, or "" for all) from the start index
     * on; the first page replaces what the table held. Returns how many came, -1 on a failure.
     */
    public int updateJobs(String keyword, String start, boolean firstPage) {
        if (!firstPage) {
            // a further page starts after the rows already kept
            Cursor kept = queryJobs(keyword);
            try {
                start = String.valueOf(Integer.parseInt(start) + kept.getCount());
            } finally {
                kept.close();
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("keyword", keyword);
        params.put("start", start);
        try {
            // the keyword goes into the query (the params only fill the path's tokens)
            ParamEntity city = new ParamSendEntity();
            city.setParaName("keyword");
            city.setContenBody(keyword);
            ServerResponseJobNews response = requestWithParamsAs(params, UrlConstant.campusJobs,
                    Collections.singletonList(city), ServerResponseJobNews.class);
            if (response == null || response.jobs == null) {
                return 0;
            }
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                if (firstPage) {
                    db.execSQL("DELETE FROM " + TABLE + " WHERE _keyword = ?", new Object[]{keyword});
                }
                for (JobNewsContent job : response.jobs) {
                    db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (_server_id, _keyword, _title, _addtime) VALUES (?,?,?,?)",
                            new Object[]{job.id, keyword, job.title, job.addtime});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.jobsQueryUri, null);
            return response.jobs.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Cursor queryJobs(String keyword) {
        return database().rawQuery("SELECT * FROM " + TABLE + " WHERE _keyword = ? ORDER BY _addtime DESC", new String[]{keyword});
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _server_id TEXT UNIQUE, _keyword TEXT, _title TEXT, _addtime TEXT)");
        return db;
    }
}
