package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.List;

/**
 * The campus applications the server offers, with their newest versions, kept in the old
 * database's _app_info table a package a row, in the order they came: the campus extension list
 * (SyleNixInfoControl, through the college provider's 6310 and 6311) reads them.
 */
public class AppInfoProcessor {

    private static final String TABLE = "_app_info";
    private static AppInfoProcessor instance;

    public static synchronized AppInfoProcessor getInstance() {
        if (instance == null) {
            instance = new AppInfoProcessor();
        }
        return instance;
    }

    /**
     * The stored applications, a row each, for the campus extension list of the given type (its
     * SyleNixInfoControl); every stored application is of the list that fetched it.
     */
    public Cursor queryAppInfo(Context context, String type) {
        return database().query(TABLE, null, null, null, null, null, "_id");
    }

    /**
     * Fetches a page of the applications (of the type, when one is given): the first page for the
     * refresh flag "0", the next one for "1"; stores each and returns how many came, -1 on a
     * failure.
     */
    public int updateAppInfo(Context context, String refreshFlag, String type, String version) {
        try {
            List<AppInfo> infos = ProcessorFactory.getProcessor(AdvertPresenter.class).fetchAppInfos(context, refreshFlag, type, version);
            if (infos == null) {
                return 0;
            }
            SQLiteDatabase db = database();
            for (AppInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("_package_name", info.package_name);
                values.put("_name", info.name);
                values.put("_version", info.version);
                values.put("_link", info.link);
                values.put("_icon", info.icon);
                values.put("_desc", info.desc);
                values.put("_force", info.force);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            context.getContentResolver().notifyChange(ProviderUris.CAMPUS_APP_INFO_URI, null);
            return infos.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _package_name TEXT UNIQUE,"
                + " _name TEXT, _version TEXT, _link TEXT, _icon TEXT, _desc TEXT, _force TEXT)");
        return db;
    }
}
