package com.teltano.loochadroid.campuscloud.mvp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGameRank;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseGameRank;
import com.teltano.loochadroid.model.server.campus.GameRank;
import com.teltano.loochadroid.model.server.campus.GameRanks;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * The ranks of a funny test game: fetched a page at a time into _game_rank, which the rank tab
 * reads in rank order.
 */
public class RankProcessor {

    /**
     * Fetches one page of the game's ranks ("0" the first, which replaces what the game held) and
     * returns how many came back.
     */
    public int loadRanks(String type, String pageIndex) throws ConnectException, HttpException, HttpRequestStatusException {
        boolean first = TextUtils.isEmpty(pageIndex) || "0".equals(pageIndex);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("type", type);
        SQLiteDatabase db = database();
        String[] args = new String[]{type};
        int order = first ? 0 : (int) android.database.DatabaseUtils.queryNumEntries(db, "_game_rank", "_type=?", args);
        ServerResponseGameRank response = NewBaseProcessor.queryFromCloud(params, UrlConstant.gameRank,
                first ? null : String.valueOf(order), null, NewBaseProcessor.defaultLimit, ServerResponseGameRank.class);
        GameRanks ranks = response == null ? null : response.gameRanks;
        if (ranks == null || ranks.getList() == null) {
            return 0;
        }
        db.beginTransaction();
        try {
            if (first) {
                db.delete("_game_rank", "_type=?", args);
            }
            for (GameRank rank : ranks.getList()) {
                CacheGameRank row = new CacheGameRank();
                ContentValues values = row.fillContentValues(null, rank);
                // the rank's own type may be absent: the row belongs to the game asked for
                values.put("_type", type);
                values.put("_order", order++);
                db.replace("_game_rank", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LoochaApplication.getInstance().getContentResolver().notifyChange(FeatureUris.gameRankQuery, null);
        return ranks.getList().size();
    }

    /**
     * The game's ranks in rank order.
     */
    public Cursor queryRanks(String type) {
        return database().query("_game_rank", null, "_type=?", new String[]{type}, null, null, "_order ASC");
    }

    private SQLiteDatabase database() {
        return DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getWritableDatabase();
    }
}
