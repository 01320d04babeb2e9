package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseUserRank;
import com.teltano.loochadroid.model.server.campus.UserRanks;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ranking lists kept in the old database's _user_rank table: the weekly popularity ranking
 * (rank type -1), of all users or of one group's, as the server sends it, and the users of any rank
 * type, the most praised first.
 */
public class RankProcessor {

    private static final int WEEKLY = -1;
    private static RankProcessor instance;

    public static synchronized RankProcessor getInstance() {
        if (instance == null) {
            instance = new RankProcessor();
        }
        return instance;
    }

    public Cursor queryRankTypes(Context context, int rankType) {
        return DatabaseHelper.getInstance().rawQuery("SELECT * FROM _user_rank WHERE _rank_type=? ORDER BY _praise_sum DESC",
                new String[]{String.valueOf(rankType)});
    }

    /** The weekly ranking of a group (null for everyone), in rank order. */
    public Cursor queryUserRanks(String groupId) {
        return DatabaseHelper.getInstance().rawQuery("SELECT * FROM _user_rank WHERE _rank_type=? AND _group_id=? ORDER BY _id",
                new String[]{String.valueOf(WEEKLY), groupId == null ? "" : groupId});
    }

    /**
     * Fetches the weekly ranking of a group (null for everyone) from the start place on; the first
     * page replaces the stored one. Returns how many came, -1 on a failure.
     */
    public int updateUserRanks(String groupId, String start, boolean firstPage) {
        String group = groupId == null ? "" : groupId;
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        params.add(param("start", start));
        params.add(param("limit", String.valueOf(NewBaseProcessor.getQueryLimitCount())));
        if (groupId != null) {
            params.add(param("group_id", groupId));
        }
        try {
            ServerResponseUserRank response = NewBaseProcessor.queryFromCloud(extra, UrlConstant.userRanks, params, ServerResponseUserRank.class);
            UserRanks ranks = response == null ? null : response.getUserranks();
            if (ranks == null || ranks.getList() == null) {
                return 0;
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                if (firstPage) {
                    db.delete("_user_rank", "_rank_type=? AND _group_id=?", new String[]{String.valueOf(WEEKLY), group});
                }
                for (UserRanks.UserRank rank : ranks.getList()) {
                    ContentValues values = new ContentValues();
                    values.put("_rank_type", WEEKLY);
                    values.put("_group_id", group);
                    values.put("_user_id", rank.user_id);
                    values.put("_name", rank.name);
                    values.put("_avatar", rank.avatar);
                    values.put("_praise_sum", rank.praise_sum);
                    values.put("_school_name", rank.school_name);
                    values.put("_depart_name", rank.depart_name);
                    values.put("_gender", rank.gender);
                    values.put("_update_time", System.currentTimeMillis());
                    db.insert("_user_rank", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_USER_RANKS, null);
            return ranks.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static ParamEntity param(String name, String value) {
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName(name);
        param.setContenBody(value);
        return param;
    }
}
