package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.Commoditys;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The college store: the honorary titles (types 0-10), props (11-20) and gifts (21-30) the server
 * sells, kept in the old database's _commodity table in the columns the store lists read. A list's
 * first page ("0") replaces what the table held of it; a further page is asked for before the
 * oldest one the last answer gave.
 */
public class PropsProcessor {

    private static final String TABLE = "_commodity";
    private static final String TITLES = "_type>=0 AND _type<=10";
    private static final String PROPS = "_type>=11 AND _type<=20";
    private static final String GIFTS = "_type>=21 AND _type<=30";

    private static PropsProcessor instance;
    /** The "before" value of each list's last answer, the start of its next page. */
    private final Map<String, String> nextPages = new HashMap<String, String>();

    public static synchronized PropsProcessor getInstance() {
        if (instance == null) {
            instance = new PropsProcessor();
        }
        return instance;
    }

    /** The titles or props of one type: titles 1 (common) and 2 (special), props 12 and 13. */
    public Cursor queryTitlesOrProps(Context context, String type) {
        return query("_type=?", new String[]{type}, null);
    }

    /** The gifts on sale, all of them when gtype is null, else those of that gift type. */
    public Cursor queryGifts(Context context, String gtype) {
        if (gtype == null) {
            return query(GIFTS, null, null);
        }
        return query(GIFTS + " AND _gtype=?", new String[]{gtype}, null);
    }

    public Cursor queryRecommendedTitles(Context context, String number) {
        return query(TITLES, null, number);
    }

    public Cursor queryRecommendedProps(Context context, String number) {
        return query(PROPS, null, number);
    }

    public Cursor queryRecommendedGifts(Context context, String number) {
        return query(GIFTS, null, number);
    }

    /** Honorary titles the user does not hold yet. isOnlyMember is not used by this store. */
    public int updateTitles(Context context, String status, boolean isOnlyMember) {
        return fetch("titles", UrlConstant.honoraryNotHave, new ArrayList<ParamEntity>(), status, TITLES, null, null,
                ProviderUris.HONORARY_TITLE_URI);
    }

    public int updateProps(Context context, String status, boolean isOnlyMember) {
        return fetch("props", UrlConstant.propsAll, new ArrayList<ParamEntity>(), status, PROPS, null, null, ProviderUris.PROPS_URI);
    }

    /** The gifts of one gift type (packetId), or of all types when it is empty. */
    public int updateGifts(Context context, String status, String packetId, boolean isOnlyMember) {
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        String where = GIFTS;
        String[] whereArgs = null;
        if (packetId != null && packetId.length() > 0) {
            params.add(param("type", packetId));
            where = GIFTS + " AND _gtype=?";
            whereArgs = new String[]{packetId};
        }
        params.add(param("version", "1"));
        return fetch("gifts" + packetId, UrlConstant.giftAll, params, status, where, whereArgs, packetId,
                ProviderUris.COMMODITY_GIFT_URI);
    }

    /** The titles the user can buy now, as the store's head recommends them. */
    public int updateRecommendedTitles(Context context) {
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        params.add(param("limit_1", "4"));
        params.add(param("limit_2", "2"));
        return fetch("recommended titles", UrlConstant.honoraryCanBuy, params, "0", TITLES, null, null,
                ProviderUris.RECOMMEND_HONORARY_TITLE_URI);
    }

    public int updateRecommendedProps(Context context) {
        return fetch("props", UrlConstant.propsAll, new ArrayList<ParamEntity>(), "0", PROPS, null, null,
                ProviderUris.RECOMMEND_PROPS_URI);
    }

    public int updateRecommendedGifts(Context context) {
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        params.add(param("version", "1"));
        return fetch("gifts", UrlConstant.giftAll, params, "0", GIFTS, null, null, ProviderUris.RECOMMEND_COMMODITY_URI);
    }

    /**
     * Asks for one page of a list and stores it; returns how many came, -1 on a failure, 0 when a
     * further page is asked for and the last answer named none.
     */
    private int fetch(String list, UrlConstant url, List<ParamEntity> params, String status, String where, String[] whereArgs,
            String gtype, Uri notify) {
        boolean firstPage = "0".equals(status);
        String before = firstPage ? null : nextPages.get(list);
        if (!firstPage && (before == null || before.length() == 0)) {
            return 0;
        }
        params.add(param("limit", String.valueOf(NewBaseProcessor.getQueryLimitCount())));
        if (before != null) {
            params.add(param("before", before));
        }
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        try {
            ServerResponseProps response = NewBaseProcessor.queryFromCloud(extra, url, params, ServerResponseProps.class);
            Commoditys commoditys = response == null ? null : response.commoditys;
            if (commoditys == null || commoditys.getList() == null) {
                return 0;
            }
            nextPages.put(list, commoditys.getBefore());
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                if (firstPage) {
                    db.delete(TABLE, where, whereArgs);
                }
                for (Commodity commodity : commoditys.getList()) {
                    db.insertWithOnConflict(TABLE, null, values(commodity, gtype), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(notify, null);
            return commoditys.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static ContentValues values(Commodity commodity, String gtype) {
        ContentValues values = new ContentValues();
        values.put("_id", commodity.getId());
        values.put("_name", commodity.name);
        values.put("_type", ConvertUtil.stringToInt(commodity.type));
        values.put("_gtype", commodity.gtype != null ? commodity.gtype : gtype);
        values.put("_price", commodity.credit);
        values.put("_self_credit", commodity.self_credit);
        values.put("_icon_src", commodity.src);
        if (commodity.animation_data != null) {
            values.put("_cover_src", commodity.animation_data.gifCover);
            values.put("_frame_src", commodity.animation_data.frameSrc);
        }
        return values;
    }

    private Cursor query(String where, String[] args, String number) {
        int limit = ConvertUtil.stringToInt(number);
        return database().query(TABLE, null, where, args, null, null, "_type, _price", limit > 0 ? String.valueOf(limit) : null);
    }

    private static ParamEntity param(String name, String value) {
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName(name);
        param.setContenBody(value);
        return param;
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id TEXT PRIMARY KEY, _name TEXT, _type INTEGER, _gtype TEXT,"
                + " _price INTEGER, _self_credit INTEGER, _icon_src TEXT, _cover_src TEXT, _frame_src TEXT)");
        return db;
    }
}
