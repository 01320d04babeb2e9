/*
 * Serves commodity features, meaning honorary titles and gifts, by calling the campus server.
 * Paged title lists and per-type gift lists are passed to enqueueQuery together with a
 * StringPairCache key for their before/after cursors and a SQL filter naming the _commodity rows
 * that batch covers. insertOrUpdate upserts one Commodity into _commodity, and notifyDataChanged
 * signals observers of commodityQueryUri. The remaining methods buy, send or bind a commodity, or
 * fetch gift types, vote results, vote functions and activity commodities, and return the server
 * data directly. A successful purchase and a successful gift send both dispatch app event 1, and a
 * send also posts a GiftEvent on EventBus.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.GiftEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.Commoditys;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFuncs;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommodityCache extends NewBaseProcessor<Commodity> implements CommodityProcessor<Commodity> {

    /**
     * Shared by both paged queries. Each key maps to a pair whose first value is read as the
     * "after" cursor for a refresh and whose second value is read as the "before" cursor for the
     * next older page.
     */
    CacheStore cacheStore = new StringPairCache();

    @Override
    public String getTableName() {
        return "_commodity";
    }

    @Override
    public boolean notifyDataChanged() {
        // Notifies observers of commodityQueryUri and returns false.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.commodityQueryUri, null);
        return false;
    }

    @Override
    public void insertOrUpdate(Commodity entityOne, SQLiteDatabase db) throws Exception {
        CacheCommodity cacheCommodity = new CacheCommodity();
        // CacheCommodity maps the server entity to column values, and DatabaseHelper2.upsert then
        // writes them to _commodity.
        final ContentValues values = cacheCommodity.fillContentValues(null, entityOne);
        DatabaseHelper2.upsert(db, getTableName(), values);
    }

    @Override
    public int countCommodities(String cacheId) throws ConnectException, HttpException, HttpRequestStatusException {
        String before = null;
        String after = null;
        int result = 0;
        Pair<String, String> pair = cacheStore
                .get("_time_stamp_honorary_title");
        // "0" loads from the start, anything else loads the next page
        if (TextUtils.equals(cacheId, "0")) {
            // On a refresh, the stored after cursor is used, or "1" when none is stored, and
            // before stays null.
            after = pair.first;
            if (TextUtils.isEmpty(after)) {
                after = "1";
            }
        } else {
            // When paging older, a missing before cursor means there is nothing further to load,
            // so it returns 0 without a request.
            before = pair.second;
            if (TextUtils.isEmpty(before)) {
                return result;
            }
        }

        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        // Exactly one of after and before is non-null here, and extendedLimit sets the page size.
        ServerResponseProps response = queryFromCloud(extra, UrlConstant.honoraryNotHave, after, before, extendedLimit, ServerResponseProps.class);
        if (response != null && response.commoditys != null) {
            Commoditys commoditys = response.commoditys;
            // The page is handed to enqueueQuery together with the cursor key, cacheId parsed as
            // an int and the filter "_type>=0 AND _type<=10", which names the title rows of this
            // query.
            enqueueQuery(commoditys, "_time_stamp_honorary_title", ConvertUtil.stringToInt(cacheId), cacheStore,
                    "_type>=0 AND _type<=10", CommodityProcessor.class);
            result = commoditys.getList().size();
        }
        return result;
    }

    @Override
    public List<CacheCommodity> getCachedCommodities() throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity limit_1 = new ParamSendEntity();
        limit_1.setParaName("limit_1");
        limit_1.setContenBody(String.valueOf(4));
        paramEntities.add(limit_1);
        ParamEntity limit_2 = new ParamSendEntity();
        limit_2.setParaName("limit_2");
        limit_2.setContenBody(String.valueOf(2));
        paramEntities.add(limit_2);
        ServerResponseProps response = queryFromCloud(extra, UrlConstant.honoraryCanBuy, paramEntities, ServerResponseProps.class);
        List<CacheCommodity> cachedCommodities = new ArrayList<>();
        if (response != null && response.commoditys != null) {
            List<Commodity> commodities = response.commoditys.getList();
            for (Commodity commodity : commodities) {
                CacheCommodity cacheCommodity = new CacheCommodity();
                cacheCommodity.parserElement(commodity);
                cachedCommodities.add(cacheCommodity);
            }
        }
        return cachedCommodities;
    }

    @Override
    public boolean saveCommodity(String commodityId, String price) throws ConnectException, HttpException, HttpRequestStatusException {
        boolean result;
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("title_id", commodityId);
        List<ParamEntity> params = null;
        ParamEntity paramOther = new ParamSendEntity();
        paramOther.setParaName("credit");
        paramOther.setContenBody(price);
        params = new ArrayList<ParamEntity>();
        params.add(paramOther);
        BaseServerResponse response = postToCloud(extra, UrlConstant.buyCommodity, null, params, BaseServerResponse.class);
        if (response != null) {
            result = true;
            // After a purchase, app event 1 is dispatched and the local row for commodityId is
            // removed through deleteByIdAsync.
            AppFramework.dispatchEvent(1, new Object[]{});
            deleteByIdAsync(commodityId);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public List<GType> getCommodityTypes() throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        CampusServerResponse response = queryFromCloud(extra, UrlConstant.giftType, "1", null, extendedLimit, CampusServerResponse.class);
        List<GType> result = new ArrayList<>();
        if (response != null && response.gtypes != null) {
            List<GType> temp = response.gtypes.getList();
            for (GType t : temp) {
                if (TextUtils.equals(t.disabled, String.valueOf(false)) && !TextUtils.equals("1", t.id)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    @Override
    public int countCommoditiesBy(String cacheId, String type) throws ConnectException, HttpException, HttpRequestStatusException {
        int result = 0;
        if (TextUtils.isEmpty(type)) return result;
        String timeKey = "_time_stamp_gift_" + type;
        Pair<String, String> pair = cacheStore
                .get(timeKey);
        String after = null;
        String before = null;
        if (TextUtils.equals(cacheId, "0")) {
            after = pair.first;
            if (TextUtils.isEmpty(after)) {
                after = "1";
            }
        } else {
            before = pair.second;
            if (TextUtils.isEmpty(before)) {
                return result;
            }
        }

        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<>();
        ParamEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        limit.setContenBody(String.valueOf(extendedLimit));
        paramEntities.add(limit);
        // Only the non-empty cursor is sent, so a refresh sends after and an older-page call sends
        // before.
        if (!TextUtils.isEmpty(before)) {
            ParamEntity paramNotify = new ParamSendEntity();
            paramNotify.setParaName("before");
            paramNotify.setContenBody(before);
            paramEntities.add(paramNotify);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamEntity paramNotify = new ParamSendEntity();
            paramNotify.setParaName("after");
            paramNotify.setContenBody(after);
            paramEntities.add(paramNotify);
        }
        if (!TextUtils.isEmpty(type)) {
            ParamEntity paramNotify = new ParamSendEntity();
            paramNotify.setParaName("type");
            paramNotify.setContenBody(type);
            paramEntities.add(paramNotify);
        }

        ParamEntity version = new ParamSendEntity();
        version.setParaName("version");
        version.setContenBody(String.valueOf(1));
        // The version parameter is always sent as 1.
        paramEntities.add(version);
        ServerResponseProps response = queryFromCloud(extra, UrlConstant.giftAll, paramEntities, ServerResponseProps.class);
        if (response != null && response.commoditys != null) {
            Commoditys commoditys = response.commoditys;
            enqueueQuery(commoditys
                    , timeKey, ConvertUtil.stringToInt(cacheId), cacheStore,
                    "_type>=21 AND _type<=30 AND _gtype=" + type, CommodityProcessor.class);
            result = commoditys.getList().size();
        }
        return result;
    }

    @Override
    public boolean publishCommodity(String commodityId, String owner, String message, String price, String activityId, String type) throws ConnectException,
            HttpException, HttpRequestStatusException {
        boolean result;
        MContent mcontent = new MContent();
        mcontent.setMessage(message);
        mcontent.setType(String.valueOf(0));
        List<MContent> contents = new ArrayList<>();
        contents.add(mcontent);
        Content content = new Content();
        content.content = contents;
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.space_type = String.valueOf(0);
        spaceMessage.message_type = String.valueOf(8);
        spaceMessage.owner = owner;
        spaceMessage.content = content;
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("title_id", commodityId);
        extra.put("friend_id", owner);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramNotify = new ParamSendEntity();
        paramNotify.setParaName("credit");
        paramNotify.setContenBody(price);
        params.add(paramNotify);
        // activity_id and count_type are added only when they are non-empty.
        if (!TextUtils.isEmpty(activityId)) {
            ParamEntity paramOther = new ParamSendEntity();
            paramOther.setParaName("activity_id");
            paramOther.setContenBody(activityId);
            params.add(paramOther);
        }
        if (!TextUtils.isEmpty(type)) {
            ParamEntity paramOther = new ParamSendEntity();
            paramOther.setParaName("count_type");
            paramOther.setContenBody(type);
            params.add(paramOther);
        }
        BaseServerResponse response = postToCloud(extra, UrlConstant.giftToFriend, spaceMessage, params, BaseServerResponse.class);
        // Any non-null response counts as success. It then dispatches event 1 and posts a
        // GiftEvent naming the recipient with SEND_GIFT.
        if (response != null) {
            result = true;
            AppFramework.dispatchEvent(1, new Object[]{});
            EventBus.getDefault().post(new GiftEvent(BroadcastActions.notificationCountAction, owner,
                    BroadcastActions.GiftAction.SEND_GIFT));
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean bindCommodity(String commodityId, String owner, String message) throws ConnectException, HttpException, HttpRequestStatusException {
        boolean result = false;
        MContent mcontent = new MContent();
        mcontent.setMessage(message);
        mcontent.setType(String.valueOf(0));
        List<MContent> contents = new ArrayList<>();
        contents.add(mcontent);
        Content content = new Content();
        content.content = contents;
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.space_type = String.valueOf(0);
        spaceMessage.message_type = String.valueOf(8);
        spaceMessage.owner = owner;
        spaceMessage.content = content;
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("title_id", commodityId);
        extra.put("friend_id", owner);
        BaseServerResponse response = postToCloud(extra, UrlConstant.commodityToFriend, spaceMessage, BaseServerResponse.class);
        if (response != null) {
            result = true;
        }
        return result;
    }

    @Override
    public List<CacheCommodity> getCommoditiesByType(final String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("activity_id", activityId);
        ServerResponseProps response = queryFromCloud(extra, ApiUrlConstants.commodityGift, null, ServerResponseProps.class);
        List<CacheCommodity> cachedCommodities = null;
        if (response != null && response.commoditys != null) {
            cachedCommodities = new ArrayList<>();
            List<Commodity> commodities = response.commoditys.getList();
            for (Commodity commodity : commodities) {
                CacheCommodity cacheCommodity = new CacheCommodity();
                cacheCommodity.parserElement(commodity);
                cachedCommodities.add(cacheCommodity);
            }
        }
        return cachedCommodities;
    }

    @Override
    public Pair<String, String> getPricePair(String activityId, String activityRecordId, String functionId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("activity_id", activityId);
        extra.put("activity_record_id", activityRecordId);
        extra.put("function_id", functionId);
        BaseServerResponse response = postToCloud(extra, UrlConstant.vote2Activity, null, ServerResponse.class);
        return new Pair<>(response != null ? response.getStatus() : null, response != null ? response.response : null);
    }

    @Override
    public ActivityVoteFuncs getVoteFuncs(String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("activity_id", activityId);
        // Returns the activity's vote functions, or null when there is no response.
        ServerResponseProps response = queryFromCloud(extra, ApiUrlConstants.activityVote2, null, ServerResponseProps.class);
        return response != null ? response.voteFunctions : null;
    }

    @Override
    public Commodity getCommodity(String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("activity_id", activityId);
        ServerResponseProps response = queryFromCloud(extra, ApiUrlConstants.commodityGift, null, ServerResponseProps.class);
        Commodity commodity = null;
        if (response != null && response.commoditys != null && response.commoditys.commodityList != null && !response.commoditys.commodityList.isEmpty()) {
            commodity = response.commoditys.commodityList.get(0);
        }
        return commodity;
    }
}
