/*
 * Keeps the "_school_community" table of the user's circles in a school in step with the server.
 * It also serves paged lists of a school's circles straight from the server without storing them.
 * fetchCommunityPage reads a per-school sync position, fetches one page, records each circle's
 * privilege in ContentTypeRegistry and queues the page for saving. getUserPage keeps its own
 * paging position and end flag in pageCache, keyed per group and verify value. Banner, read-floor
 * and removal changes run on the background runner, and most of them announce changes on
 * schoolCommunityUri.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.common.ContentTypeRegistry;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CommunityResponse;
import com.teltano.loochadroid.model.server.SchoolCommunity;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolCommunityProcessor extends NewBaseProcessor<SchoolCommunity> implements CommunityMemberApi {

    @Override
    public String getTableName() {
        return "_school_community";
    }

    /**
     * Per key, this holds the next "after" value (first) and the server's end flag (second). Only
     * getUserPage reads or writes it.
     */
    private CacheStore pageCache = new StringPairCache();

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.schoolCommunityUri, null);
        return false;
    }


    /**
     * setReadFloor also calls this, with a community that has only its id and readFloor set.
     */
    @Override
    public void insertOrUpdate(SchoolCommunity circleCommunity, SQLiteDatabase db) throws Exception {
        ContentValues values = new CircleCommunity().toContentValues(null, circleCommunity);
        DatabaseHelper2.upsert(db, getTableName(), values);
    }



    /**
     * The user's circles of the school whose server id is verify (CircleListPresenter passes it).
     * The sync position is kept per school, and a missing stored "after" starts from "1".
     * The return value is the size of one page.
     */
    @Override
    public int fetchCommunityPage(String verify) throws ConnectException, HttpException, HttpRequestStatusException {
        int count = 0;
        String SAVE_TAG ="_communities_self_"+verify;
        // The stored "after" value for this school's key is the resume point. A missing or empty
        // value is replaced by "1" on the next line.
        String after = SyncTimeProcessor.getInstance().getAfterAndBefore(SAVE_TAG).first;
        after = TextUtils.isEmpty(after)?"1":after;


        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        // Unlike the notice requests, the school is sent as a header. "after" is always sent,
        // because it can never be empty here.
        header.put("school_group_id", verify);
        List<ParamSendEntity> paramSendEntityList = new ArrayList<ParamSendEntity>();
        {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("after");
            paramSendEntity.setContenBody(after);
            paramSendEntityList.add(paramSendEntity);
        }
        ParamSendEntity limitParamSendEntity = new ParamSendEntity();
        limitParamSendEntity.setParaName("limit");
        limitParamSendEntity.setContenBody(String.valueOf(PAGE_LIMIT));
        paramSendEntityList.add(limitParamSendEntity);


        CommunityResponse response = queryFromCloud(header, CommunityUrl.selfCommunity, paramSendEntityList, CommunityResponse.class);

        if (response!=null && response.communities != null && !response.communities.getList().isEmpty()) {
            // The registry is cleared before refilling, so after each non-empty page it holds
            // id-to-privilege entries for that page's circles only.
            ContentTypeRegistry.clear();
            for(SchoolCommunity community:response.communities.getList()){
                ContentTypeRegistry.put(community.getId(),community.privilege);
            }
            // The page is saved through the CommunityMemberApi processor under the per-school key,
            // which also moves the stored "after" value for the next call.
            enqueueQueryFlagged(response.communities, SAVE_TAG, 0, SyncTimeProcessor.getInstance(), "1=1", CommunityMemberApi.class, true);
            count = response.communities.getList().size();
        } else if (response != null && response.communities != null && TextUtils.equals(after, "1")) {
            // An empty list on a sync from the start removes every row from the table.
            deleteWhere(" 1=1 ", null);
        }
        return count;
    }


    @Override
    public Pair<List<CircleCommunity>, UserEntity> getUserPage(String index, String groupId,int verify) throws ConnectException, HttpException, HttpRequestStatusException {
        // The paging state is separate for each pair of group and verify. For example, group "7"
        // with verify 1 uses "_communities_school_7_1".
        String SAVE_TAG = "_communities_school_" + groupId+"_"+verify;
        // Any index other than "0" only means "continue", and the value passed in is replaced.
        // With a cached first of "40" and second of "false", the request uses index "40". If
        // second is "true", the method returns null and sends no request.
        if(!TextUtils.equals(index,"0")) {
            String tempIndex = pageCache.getAfterAndBefore(SAVE_TAG).first;
            if(TextUtils.equals(pageCache.getAfterAndBefore(SAVE_TAG).second,String.valueOf(true))){
                return null;
            }
            // With no cached position, continuing behaves like starting from "0".
            index = TextUtils.isEmpty(tempIndex) ? "0" : tempIndex;
        }else{
            index = "0";
        }


        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("school_group_id", groupId);

        List<ParamSendEntity> paramSendEntityList = new ArrayList<ParamSendEntity>();
        {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("verify");
            paramSendEntity.setContenBody(String.valueOf(verify));
            paramSendEntityList.add(paramSendEntity);
        }

        {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("limit");
            paramSendEntity.setContenBody(String.valueOf(PAGE_LIMIT));
            paramSendEntityList.add(paramSendEntity);
        }
        {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("index");
            paramSendEntity.setContenBody(String.valueOf(index));
            paramSendEntityList.add(paramSendEntity);
        }

        CommunityResponse response = queryFromCloud(header, CommunityUrl.communityList, paramSendEntityList, CommunityResponse.class);

        UserEntity user = null;
        List<CircleCommunity> circleCommunities = new ArrayList<CircleCommunity>();
        if (response != null && response.communities != null) {
            // The cache is overwritten with this response's next position and end flag, and the
            // next call that continues reads them.
            pageCache.putSyncTime(null, SAVE_TAG, response.communities.getAfter(), response.communities.getAll());
            for (SchoolCommunity community : response.communities.getList()) {
                CircleCommunity circleCommunity = new CircleCommunity();
                // The converted circles are returned only and are never written to the table.
                circleCommunity.fromCommunity(community);
                circleCommunities.add(circleCommunity);
            }
            user = response.communities.manager;
        }
        // A null response still gives a pair, holding an empty list and a null user. Only a
        // finished listing returns null.
        return new Pair<List<CircleCommunity>, UserEntity>(circleCommunities, user);
    }

    @Override
    public void updateBanner(final String id,final  Long bannerId,final  String bannerImg,final  String bannerMsg,final  Integer taskCount) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
                ContentValues values = new ContentValues();
                // ContentValues.put stores null for a null argument, so a null bannerId, bannerImg
                // or bannerMsg clears that column instead of leaving it unchanged.
                values.put("_banner_id", bannerId);
                values.put("_banner_img", bannerImg);
                values.put("_banner_msg", bannerMsg);
                MessageContent.putContentValuesNotNull(values,"_task_count",taskCount);
                db.update(getTableName(), values, "_id = ?", new String[]{id});
                notifyDataChanged();
            }
        });
    }

    @Override
    public void removeCommunity(final String communityId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                try {
                    // Observers are told only when a row was actually deleted. Exceptions are
                    // printed and do not reach the caller.
                    if (deleteById(communityId, db) > 0)
                        notifyDataChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setReadFloor(final String id, final String readFloor) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mDbWrite = DatabaseHelper2.getInstance().getWritableDatabase();
                // Only id and readFloor are set on the community passed to insertOrUpdate. No
                // change notification is sent afterwards, unlike the banner and removal updates.
                SchoolCommunity  circleCommunity= new SchoolCommunity();
                circleCommunity.setId(id);
                circleCommunity.readFloor = readFloor;
                try {
                    insertOrUpdate(circleCommunity,mDbWrite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
