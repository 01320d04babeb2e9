package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The news kept in the _information table, the rows of the category lists: each row's first item
 * read as a News. The _type column is "<category id>_<group>".
 */
public class NewsProcessor {
    private static NewsProcessor instance;

    private News latestNews;

    public static synchronized NewsProcessor getInstance() {
        if (instance == null) {
            instance = new NewsProcessor();
        }
        return instance;
    }

    /**
     * Fetches the newest page of each category first, into the rows its category page
     * (ActCampusPush, no group) keeps.
     *
     * @return the newest news of the given categories, or null when there is none
     */
    public News getCategoryNews(Set<Integer> categoryIds) {
        for (Integer categoryId : categoryIds) {
            CampusInformationProcessor.getInstance().updateInformation(LoochaApplication.getInstance(), String.valueOf(categoryId), null, "0", true);
        }
        News ret = null;
        List<News> newses = getNewsList();
        if (newses != null) {
            for (News news : newses) {
                if (categoryIds.contains(ConvertUtil.stringToInt(news.cid))
                        && (ret == null || ConvertUtil.stringToLong(news.time) > ConvertUtil.stringToLong(ret.time))) {
                    ret = news;
                }
            }
        }
        return ret;
    }

    /**
     * @return the pushed news in push order, or null when there are none or they can't be read
     */
    public List<News> getNewsList() {
        List<News> newses = new ArrayList<News>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = db.query("_information", null, null, null, null, null, "_sequence");
            while (cursor.moveToNext()) {
                News news = new News();
                news.id = cursor.getString(cursor.getColumnIndex("_info_id_1"));
                String type = cursor.getString(cursor.getColumnIndex("_type"));
                news.type = type;
                news.cid = type == null ? null : type.split("_")[0];
                news.sequence = cursor.getString(cursor.getColumnIndex("_sequence"));
                news.title = cursor.getString(cursor.getColumnIndex("_title_1"));
                news.summary = cursor.getString(cursor.getColumnIndex("_summary_1"));
                news.image = cursor.getString(cursor.getColumnIndex("_image_1"));
                news.time = cursor.getString(cursor.getColumnIndex("_addtime_1"));
                news.md_w = ConvertUtil.stringToInt(cursor.getString(cursor.getColumnIndex("_m_width_1")));
                news.md_h = ConvertUtil.stringToInt(cursor.getString(cursor.getColumnIndex("_m_height_1")));
                news.sm_w = ConvertUtil.stringToInt(cursor.getString(cursor.getColumnIndex("_s_width_1")));
                news.sm_h = ConvertUtil.stringToInt(cursor.getString(cursor.getColumnIndex("_s_height_1")));
                newses.add(news);
            }
        } catch (SQLiteException e) {
            // no news table yet
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newses.isEmpty() ? null : newses;
    }

    public synchronized void setLatestNews(News news) {
        this.latestNews = news;
    }
}
