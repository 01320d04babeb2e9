/*
 * Caches hot adverts per position type in the _hot_advert table. syncByKey builds a key from the
 * position type and the user, then reads a stored time for that key from a StringPairCache. It
 * queries the server only when that time is empty or "1". Each returned advert is tagged with its
 * position type, and the list, the server time and a selection on _position_type go to the
 * inherited enqueueQueryFlagged. insertOrUpdate converts each advert to content values through
 * CacheHotAdvert.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.campuscloud.mvp.service.SyncKeyProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.campus.HotAdvert;
import com.teltano.loochadroid.model.server.campus.HotAdvertList;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotAdvertProcessor extends NewBaseProcessor<HotAdvert> implements SyncKeyProcessor {

    /**
     * One cache shared by all position types; the first element of each key's pair is read as the
     * time to send.
     */
    private StringPairCache cache = new StringPairCache();

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.hotAdvertQueryUri, null);
        // Notifies observers of hotAdvertQueryUri but always returns false.
        return false;
    }

    @Override
    public void insertOrUpdate(HotAdvert advert, SQLiteDatabase db) throws Exception {
        ContentValues values = new CacheHotAdvert().fillContentValues(null, advert);

        DatabaseHelper2.upsert(db, getTableName(), values);
    }

    @Override
    public String getTableName() {
        return "_hot_advert";
    }

    @Override
    public void syncByKey(final String positionType) throws ConnectException, HttpException, HttpRequestStatusException {
        // For example, position type "3" and user "42" give "query_hot_advert_by_3_42".
        final String key = "query_hot_advert_by_" + positionType + "_" + LoochaCookie.getLoochaUserId();
        Pair<String, String> pair = cache.get(key);
        // An empty or null stored time becomes "1". This assumes cache.get returns a pair and not
        // null.
        String time = TextUtils.isEmpty(pair.first) ? "1" : pair.first;

        // Only the time "1" leads to a request; any other stored value skips the network entirely.
        if (TextUtils.equals(time, "1")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            params.put("type", positionType);

            List<ParamEntity> buildParam = new ArrayList<ParamEntity>();
            ParamEntity entity = new ParamSendEntity();
            entity.setParaName("mode");
            entity.setContenBody(String.valueOf(1));
            buildParam.add(entity);
            entity = new ParamSendEntity();
            entity.setParaName("time");
            entity.setContenBody(time);
            buildParam.add(entity);

            CampusServerResponse serverResponse = queryFromCloud(params, ApiUrlConstants.reportPushAdvertByType, buildParam, CampusServerResponse.class);

            if (serverResponse != null && serverResponse.hotAdvertList != null) {
                final HotAdvertList hotAdvertList = serverResponse.hotAdvertList;
                final long serverTime = hotAdvertList.time;

                final List<HotAdvert> adverts = hotAdvertList.list;

                if (adverts != null) {
                    for (HotAdvert advert : adverts) {
                        // Server items do not carry the position type, so it is set here, before
                        // storage, so that the selection below matches them.
                        advert.positionType = positionType;
                    }
                }

                // Wraps the list with the server time as its after value. For example, a time of
                // 12345 becomes "12345".
                CollectionBase<HotAdvert> collection = new CollectionBase<HotAdvert>() {

                    @Override
                    public List<HotAdvert> getList() {
                        return adverts;
                    }

                    @Override
                    public String getAfter() {
                        return String.valueOf(serverTime);
                    }
                };

                // The position type is put into the SQL text as-is; for example, "3" gives
                // "_position_type = 3".
                String selection = "_position_type = " + positionType;
                // Storage is handed to the inherited enqueueQueryFlagged, which receives the same
                // key and cache used for the time lookup above.
                enqueueQueryFlagged(collection, key, 0, cache, selection, SyncKeyProcessor.class, false);
            }
        }
    }
}
