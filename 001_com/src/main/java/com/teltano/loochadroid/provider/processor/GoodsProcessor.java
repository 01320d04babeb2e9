package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GoodsList;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own goods (props and gifts held, with their counts), a list a goods type, kept in the
 * old database's _goods table in the columns the props list reads. The first page ("0") of a type
 * replaces what the table held of it; a further page is asked for before the last answer's oldest.
 */
public class GoodsProcessor {

    private static final String TABLE = "_goods";
    private static GoodsProcessor instance;
    private final Map<String, String> nextPages = new HashMap<String, String>();

    public static synchronized GoodsProcessor getInstance() {
        if (instance == null) {
            instance = new GoodsProcessor();
        }
        return instance;
    }

    /** The goods of one type. */
    public Cursor queryGoods(Context context, String type) {
        return database().query(TABLE, null, "_type=?", new String[]{type}, null, null, "_time DESC");
    }

    /** The goods of either of two types (the gifts tab lists the free and the special ones). */
    public Cursor queryPurchaseRequests(Context context, String type, String otherType) {
        return database().query(TABLE, null, "_type IN (?,?)", new String[]{type, otherType}, null, null, "_time DESC");
    }

    /**
     * Fetches a page of the user's goods of a type; returns how many came, -1 on a failure, 0 when
     * a further page is asked for and the last answer named none.
     */
    public int updateGoods(Context context, String status, String type) {
        boolean firstPage = "0".equals(status);
        String before = firstPage ? null : nextPages.get(type);
        if (!firstPage && (before == null || before.length() == 0)) {
            return 0;
        }
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("type", type);
        try {
            ServerResponseProps response = NewBaseProcessor.queryFromCloud(extra, UrlConstant.commodityType, null, before,
                    NewBaseProcessor.getQueryLimitCount(), ServerResponseProps.class);
            GoodsList goods = response == null ? null : response.goodsList;
            if (goods == null || goods.getList() == null) {
                return 0;
            }
            nextPages.put(type, goods.getBefore());
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                if (firstPage) {
                    db.delete(TABLE, "_type=?", new String[]{type});
                }
                for (GoodsItem item : goods.getList()) {
                    ContentValues values = new ContentValues();
                    values.put("_id", item.id);
                    values.put("_name", item.name);
                    values.put("_type", item.type != null ? item.type : type);
                    values.put("_count", item.count);
                    values.put("_time", item.time);
                    values.put("_icon_src", item.src);
                    if (item.animation_data != null) {
                        values.put("_cover_src", item.animation_data.gifCover);
                        values.put("_frame_src", item.animation_data.frameSrc);
                    }
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            context.getContentResolver().notifyChange(ProviderUris.URI_USER_PROPS, null);
            return goods.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id TEXT PRIMARY KEY, _name TEXT, _type INTEGER, _count INTEGER,"
                + " _time TEXT, _icon_src TEXT, _cover_src TEXT, _frame_src TEXT)");
        return db;
    }
}
