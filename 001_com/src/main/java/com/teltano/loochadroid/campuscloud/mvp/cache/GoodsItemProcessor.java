/*
 * Caches goods items by category in the _goods_item table and removes an owned good on the server.
 * countGoodsByCategory keeps a separate SyncTimeStore range for each category type and pages
 * forward or backward from it, then enqueueQuery writes each item through insertOrUpdate.
 * removeGoods, on success, hands the server's response value to StudentService to update the
 * student record.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGoodsItem;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GoodsList;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class GoodsItemProcessor extends NewBaseProcessor<GoodsItem> implements com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor<GoodsItem> {

    @Override
    public String getTableName() {
        return "_goods_item";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.goodsItemQueryUri, null);
        // Observers are notified, but this override returns false where the other processors
        // return true.
        return false;
    }

    @Override
    public void insertOrUpdate(GoodsItem entity, SQLiteDatabase db) throws Exception {
        CacheGoodsItem cacheEntity = new CacheGoodsItem();
        ContentValues values = cacheEntity.fillContentValues(null, entity);
        DatabaseHelper2.upsert(db, getTableName(), values);
    }

    @Override
    public int countGoodsByCategory(String userId, String type) throws ConnectException, HttpException, HttpRequestStatusException {
        int ret = 0;
        String timestamp = "_time_stamp_honorary_title_self_";

        // The sync key and the enqueue table name are the fixed prefix plus the category type, so
        // each type pages on its own. For example, type "2" uses
        // "_time_stamp_honorary_title_self_2".
        String tableName = timestamp + type;
        SyncTimeStore instance = SyncTimeStore.getInstance();
        Pair<String, String> timeRange = instance.getTimeRange(tableName);
        String before = null;
        String after = null;
        // userId "0" pages backwards from the stored older bound, starting at "1" when none has
        // been stored.
        if (TextUtils.equals(userId, "0")) {
            before = timeRange.first;
            if (TextUtils.isEmpty(before)) {
                before = "1";
            }
        } else {
            after = timeRange.second;
            // A newer-page request with no stored newer bound returns 0 without contacting the
            // server.
            if (TextUtils.isEmpty(after)) {
                return 0;
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("type", type);
        ServerResponseProps data = queryFromCloud(map,
                UrlConstant.commodityType, before, after, extendedLimit, ServerResponseProps.class);
        if (data != null && data.goodsList != null) {
            GoodsList content = data.goodsList;
            // Limits the enqueue step to rows of this category type.
            String where = "_type=" + type;
            enqueueQuery(content, tableName, ConvertUtil.stringToInt(userId)
                    , instance, where, com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor.class);
            ret = content.getList().size();
        }
        return ret;
    }

    @Override
    public boolean removeGoods(String goodId) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("honorary_id", goodId);
        BaseServerResponse r = postToCloud(map, UrlConstant.putHonorary,
                BaseServerResponse.class);
        boolean result = false;
        if (r != null && r.response != null) {
            StudentService service = ProcessorFactory.getProcessor(StudentService.class);
            service.updateStudentInfo(null, r.response, null);
            result = true;
        }
        return result;
    }
}
