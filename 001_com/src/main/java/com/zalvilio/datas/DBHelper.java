package com.zalvilio.datas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The portal's key store database: one Keys table of id, parent, index, key and value.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [Keys] ([Id] INTEGER PRIMARY KEY AUTOINCREMENT, [ParentId] INTEGER,"
                + " [Index] INTEGER, [Key] TEXT, [Value] TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS [Keys]");
        onCreate(db);
    }
}
