/*
 * Loads campus cover people from the server in pages, writes them to the _cover_people table and
 * notifies observers of coverPeopleUri. getCoverInfos keeps its paging index under
 * "_cover_people_list" in the shared SyncTimeStore and hands each page to enqueueQueryFlagged with
 * the filter "1=1". getCoverInfo fetches a single user's cover directly and does not cache it.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.CoverInfos;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoverPeopleCache extends NewBaseProcessor<CoverInfo> implements CoverInfoProcessor{
    @Override
    public String getTableName() {
        return "_cover_people";
    }

    @Override
    public boolean notifyDataChanged() {
        // Notifies observers of coverPeopleUri and returns false.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.coverPeopleUri,null);
        return false;
    }

    @Override
    public void insertOrUpdate(CoverInfo entityOne, SQLiteDatabase db) throws Exception {
        // CoverInfo supplies its own column values, and upsert then inserts or updates the row.
        DatabaseHelper2.upsert(db,getTableName(),entityOne.fillContentValues(null));
    }

    @Override
    public CoverInfos getCoverInfos(String cacheId) throws HttpRequestStatusException, HttpException, ConnectException {
        CoverInfos coverInfos = null;
        HashMap<String,String> extra = new HashMap<String,String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        Pair<String,String> pair = SyncTimeStore.getInstance().get("_cover_people_list");
        String index = pair != null ? pair.first : null;
        // The index restarts at "0" when cacheId is "0" or when no index is stored. Otherwise the
        // stored index continues paging. For example, a stored "40" with cacheId "1" requests
        // index 40.
        if(TextUtils.isEmpty(index) || TextUtils.equals("0",cacheId))
            index = "0";
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity paramIndex = new ParamSendEntity();
        paramIndex.setParaName("index");
        paramIndex.setContenBody(index);
        paramEntities.add(paramIndex);
        ParamEntity paramLimit = new ParamSendEntity();
        paramLimit.setParaName("limit");
        // The page size is defaultLimit.
        paramLimit.setContenBody(String.valueOf(defaultLimit));
        paramEntities.add(paramLimit);
        ServerResponse response = postToCloud(extra, ApiUrlConstants.campusCover, paramEntities, ServerResponse.class);
        if(response != null && response.covers != null) {
            // The "1=1" filter matches every _cover_people row rather than a typed subset. cacheId
            // is parsed as an int, and true is passed as the flag argument.
            enqueueQueryFlagged(response.covers, "_cover_people_list",
                    ConvertUtil.stringToInt(cacheId), SyncTimeStore.getInstance(), "1=1",
                    CoverInfoProcessor.class,true);
            coverInfos = response.covers;
        }
        return coverInfos;
    }

    @Override
    public CoverInfo getCoverInfo(String userId) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String,String> extra = new HashMap<String,String>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity paramUserId = new ParamSendEntity();
        paramUserId.setParaName("user_id");
        paramUserId.setContenBody(String.valueOf(userId));
        paramEntities.add(paramUserId);
        ServerResponse response = postToCloud(extra, ApiUrlConstants.campusCoverUser, paramEntities, ServerResponse.class);
        return response != null ? response.cover:null;
    }
}
