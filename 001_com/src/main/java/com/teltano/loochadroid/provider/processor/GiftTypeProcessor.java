package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.List;

/**
 * The gift types the gift store's tabs show, as the commodity processor fetches them (the enabled
 * ones), kept in the old database's _gift_type table.
 */
public class GiftTypeProcessor {

    private static final String TABLE = "_gift_type";
    private static GiftTypeProcessor instance;

    public static synchronized GiftTypeProcessor getInstance() {
        if (instance == null) {
            instance = new GiftTypeProcessor();
        }
        return instance;
    }

    /** Every stored type in the server's order; type (the tabs' column count) does not filter. */
    public Cursor queryGiftTypes(Context context, String type) {
        return database().query(TABLE, null, null, null, null, null, "_sequence");
    }

    /** Replaces the stored types with the server's; returns how many came, -1 on a failure. */
    public int updateGiftTypes(Context context) {
        try {
            List<GType> types = ProcessorFactory.getProcessor(CommodityProcessor.class).getCommodityTypes();
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                for (int i = 0; i < types.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("_id", types.get(i).id);
                    values.put("_name", types.get(i).name);
                    values.put("_sequence", i);
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            context.getContentResolver().notifyChange(ProviderUris.GIFT_TYPES_QUERY_URI, null);
            return types.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id TEXT PRIMARY KEY, _name TEXT, _sequence INTEGER)");
        return db;
    }
}
