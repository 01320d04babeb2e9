/*
 * Requests pages of ten entries from the liveUserFans endpoint for the signed-in user. closeLive
 * picks the next index from the sync store entry keyed by the user id. It returns early when that
 * entry marks the end, and passes a successful page to enqueueQueryFlagged together with the cache
 * and key. insertOrUpdate writes single records into "_live_fans", and notifyDataChanged signals
 * liveFansQueryUri.
 */
package com.teltano.loochadroid.live.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.live.cache.VideoFavorElement;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.mvp.api.LiveActionApi;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFavorProcessor extends NewBaseProcessor<VideoFavorInfo> implements LiveActionApi {


    @Override
    public String getTableName() {
        return "_live_fans";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.liveFansQueryUri, null);
        return false;
    }

    @Override
    public void insertOrUpdate(VideoFavorInfo record, SQLiteDatabase db) throws Exception {
        ContentValues cv = new VideoFavorElement().putValues(null, record);
        DatabaseHelper2.upsert(db, getTableName(), cv);

    }

    @Override
    public void closeLive(String index) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoochaCookie.getLoochaUserId());

        // The sync key is the user id as text; the string concatenation turns a null id into
        // "null".
        String mUserId = LoochaCookie.getLoochaUserId()+"";
        String mIndex=null;
        CacheStore cache = SyncTimeStore.getInstance();
        Pair<String, String> pair = cache.getSyncIndex(mUserId);
        if (pair != null) {
            mIndex = pair.first;
        }
        // Paging on keeps the stored index unless the stored flag says nothing more is left
        if (!TextUtils.isEmpty(mIndex) && !TextUtils.equals(index, "0")) {
            if (pair != null && ConvertUtil.stringToBoolean(pair.second)) {
                return;
            }
        } else {
            // For any index other than "0", the request sends the stored index, not the caller's.
            // For example, index "2" with a stored ("40", "false") sends 40, while index "0"
            // always sends "0".
            mIndex = "0";
        }

        List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
        ParamSendEntity sendEntity = new ParamSendEntity();
        sendEntity.setParaName("index");
        sendEntity.setContenBody(mIndex);
        paramSendEntities.add(sendEntity);
        sendEntity = new ParamSendEntity();
        sendEntity.setParaName("limit");
        sendEntity.setContenBody("" + 10);
        paramSendEntities.add(sendEntity);
        CampusLiveResponse response = queryFromCloud(map, ApiUrlConstants.liveUserFans, paramSendEntities, CampusLiveResponse.class);
        // A page is passed on only when the status is "0" and the list is non-null.
        // enqueueQueryFlagged receives the caller's index parsed to int, and its last flag is true
        // only for the first page (index "0").
        if (TextUtils.equals(response.getStatus(), "0") && response.videoFavorInfoList != null) {
            enqueueQueryFlagged(response.videoFavorInfoList, mUserId, ConvertUtil.stringToInt(index), cache, "",LiveActionApi.class, TextUtils.equals(index, String.valueOf(0)));
        }

    }
}
