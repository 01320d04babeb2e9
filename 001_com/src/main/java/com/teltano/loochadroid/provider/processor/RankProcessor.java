package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;

import com.teltano.loochadroid.database.DatabaseHelper;

/**
 * The ranking lists kept in the old database's _user_rank table: the users of one rank type, the
 * most praised first.
 */
public class RankProcessor {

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
}
