package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseUserRank;
import com.teltano.loochadroid.model.server.campus.UserRanks;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the weekly user rank of one type (praise 0, gift 1, credit 3, messages 4, PK 6) and keeps
 * it in _user_rank, which the rank tab's query reads.
 */
public class RankDataProcessor {
    private static RankDataProcessor instance;

    public static synchronized RankDataProcessor getInstance() {
        if (instance == null) {
            instance = new RankDataProcessor();
        }
        return instance;
    }

    /**
     * @param index the server's index to continue from, or null for the first page, which
     *              replaces the type's rows
     * @return how many users came back
     */
    public Integer loadRank(Context context, String index, int rankType) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        params.add(param("type", String.valueOf(rankType)));
        params.add(param("index", TextUtils.isEmpty(index) ? "0" : index));
        ServerResponseUserRank response = NewBaseProcessor.queryFromCloud(headers, UrlConstant.rankUser, params, ServerResponseUserRank.class);
        UserRanks ranks = response == null ? null : response.getUserranks();
        if (ranks == null || ranks.getList() == null) {
            return 0;
        }
        SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getWritableDatabase();
        db.beginTransaction();
        try {
            String[] type = new String[]{String.valueOf(rankType)};
            int order = 0;
            if (TextUtils.isEmpty(index)) {
                db.delete("_user_rank", "_rank_type=?", type);
            } else {
                order = (int) android.database.DatabaseUtils.queryNumEntries(db, "_user_rank", "_rank_type=?", type);
            }
            for (UserRanks.Rank rank : ranks.getList()) {
                ContentValues values = new ContentValues();
                values.put("_user_id", rank.id);
                values.put("_name", rank.name);
                values.put("_avatar", rank.avatar);
                values.put("_school_name", rank.schoolName);
                values.put("_praise_sum", rank.count == null ? 0 : rank.count);
                values.put("_rank_type", rankType);
                values.put("_order", order++);
                db.replace("_user_rank", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(CampusUris.campusRankTypeQuery, null);
        // the college lists' rank (UserRanksControl) reads the same rows
        context.getContentResolver().notifyChange(ProviderUris.URI_USER_RANKS, null);
        return ranks.getList().size();
    }

    /**
     * loadRank continuing after the rows already shown (none: the first page).
     */
    public Integer loadRanks(Context context, int shown, int rankType) throws ConnectException, HttpException, HttpRequestStatusException {
        return loadRank(context, shown == 0 ? null : String.valueOf(shown), rankType);
    }

    public Cursor queryRanks(Context context, int rankType) {
        return queryRanks(String.valueOf(rankType));
    }

    /**
     * The rows of one rank type in rank order; rowid serves as the list's _id.
     */
    public Cursor queryRanks(String rankType) {
        SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase();
        return db.query("_user_rank", new String[]{"rowid AS _id", "*"}, "_rank_type=?", new String[]{rankType}, null, null, "_order ASC");
    }

    private static ParamEntity param(String name, String value) throws HttpRequestStatusException {
        ParamEntity param = new ParamSendEntity();
        param.setParaName(name);
        param.setContenBody(value);
        return param;
    }
}
