/*
 * Fetches the live gift catalogue from the server and mirrors it into the local "_live_gift"
 * table, with one row per gift that carries its decoded image. getGiftList sends the last stored
 * sync time, or "0" when the table is empty. It then announces the gift animation files through
 * EventBus, hands the list to cacheGiftImages and stores the new sync index. cacheGiftImages
 * empties the table and posts one GiftImageLoader per gift to MainHandler. Each loader writes its
 * row only when Glide delivers the bitmap, so the table fills in asynchronously and
 * liveGiftQueryUri is notified once per row.
 */
package com.teltano.loochadroid.live.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.MainHandler;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.live.model.server.LiveGift;
import com.teltano.loochadroid.live.model.server.VideoGift;
import com.teltano.loochadroid.live.model.server.VideoGiftList;
import com.teltano.loochadroid.live.mvp.api.LiveGiftApi;
import com.teltano.loochadroid.model.LiveAnimEvent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveGiftProcessor extends NewBaseProcessor<LiveGift> implements LiveGiftApi {


    @Override
    public String getTableName() {
        return "_live_gift";
    }

    @Override
    public boolean notifyDataChanged() {
        // Observers of liveGiftQueryUri re-query after this call; GiftImageLoader notifies the
        // same URI for each row it writes.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.liveGiftQueryUri, null);
        return false;
    }

    @Override
    public void insertOrUpdate(LiveGift record, SQLiteDatabase db) throws Exception {
        // CacheLiveGift maps the record's fields to column values, and upsert writes them into
        // this processor's table through the database the caller passes in.
        ContentValues cv = new CacheLiveGift().fillContentValues(null, record);
        DatabaseHelper2.upsert(db, getTableName(), cv);
    }

    @Override
    public VideoGiftList getGiftList() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        CacheStore cache = SyncTimeStore.getInstance();
        // The first value of the pair is the server's "after" value, saved at the end of the
        // previous fetch that had gifts; if it is missing or empty, the time falls back to "0".
        Pair<String, String> idIndex = cache.getSyncIndex("_local_gift_drawable_list_new_");
        String mTime = String.valueOf(0);
        if (idIndex != null && !TextUtils.isEmpty(idIndex.first)) {
            mTime = idIndex.first;
        }
        List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
        ParamSendEntity sendEntity = new ParamSendEntity();
        sendEntity.setParaName("time");
        // Without cached gifts the whole list is requested again
        if(hasCachedGifts()) {
            // The stored time is sent only while rows exist. cacheGiftImages clears the table and
            // rows return only as images load, so a run whose loads all failed leaves the table
            // empty and the next call asks from "0".
            sendEntity.setContenBody(mTime);
        }else{
            sendEntity.setContenBody(String.valueOf(0));
        }
        paramSendEntities.add(sendEntity);
        CampusLiveResponse response = queryFromCloud(map, ApiUrlConstants.liveVideoGift, paramSendEntities, CampusLiveResponse.class);
        if(response != null && response.videoGiftList != null){
            VideoGiftList videoGiftList = response.videoGiftList;
            if(videoGiftList.list != null && !videoGiftList.list.isEmpty()) {
                // Gifts with an empty fileUrl are skipped, so the event can carry fewer ids than
                // the list has gifts.
                List<String> fileIds = new ArrayList<String>();
                for (VideoGift m : videoGiftList.list) {
                    if(!TextUtils.isEmpty(m.fileUrl))
                        fileIds.add(m.fileUrl);
                }
                EventBus.getDefault().post(new LiveAnimEvent(fileIds));
                cacheGiftImages(videoGiftList.list);
                // The index is saved right after the loaders are posted, before any image has
                // loaded, so the sync time advances even if every load later fails; hasCachedGifts
                // above covers that case.
                cache.saveSyncIndex(DatabaseHelper2.getInstance().getWritableDatabase(), "_local_gift_drawable_list_new_",
                        videoGiftList.getAfter(), videoGiftList.getBefore());
            }
            // A response with an empty list is still returned, but the table, the event and the
            // sync index are left untouched; null comes back only when the response or its
            // videoGiftList is missing.
            return videoGiftList;
        }else{
            return null;
        }
    }

    public void cacheGiftImages(List<VideoGift> videoGiftList){
        if (videoGiftList != null && !videoGiftList.isEmpty()) {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            // Every row is removed before reloading, so the table stays empty until the first
            // image finishes loading; a null or empty list never reaches this delete and keeps the
            // old rows.
            db.delete(getTableName(), " 1=1 ", null);

            for (int i = 0; i < videoGiftList.size(); i++) {
                VideoGift gift = videoGiftList.get(i);
                // A gift without an image url gets no row, but i still counts it, so stored _index
                // values can have gaps: a url-less gift at 1 leaves rows only for 0 and 2.
                if (!TextUtils.isEmpty(gift.url)) {
                    MainHandler.getInstance().post(new GiftImageLoader(gift, i));
                }
            }
        }
    }

    /**
     * Loads a gift image as a bitmap and stores the gift with it, retrying a limited number of times.
     */
    static class GiftImageLoader implements Runnable {
        VideoGift gift;
        int position;
        /**
         * This is the number of retries left after the first attempt. With 2 the counts go 2→1 and
         * 1→0, then the check 0 > 0 fails, which makes three loads in total.
         */
        int retryCount=2;
        public GiftImageLoader(VideoGift gift, int position) {
            this.gift = gift;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                Glide.with(LoochaApplication.getInstance()).load(FileUtils.getDownloadUrl(gift.url))
                        .asBitmap().into(imageTarget);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * One target instance serves the first load and every retry of this gift. It reads gift
         * and position when a callback fires, and the constructor sets both before run is posted.
         */
        SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if(bitmap != null) {
                    LiveGift mLiveGift = new LiveGift();
                    mLiveGift.setId(gift.getId());
                    mLiveGift.name = gift.name;
                    mLiveGift.gold = gift.getPrice();
                    mLiveGift.bitmap = bitmap;
                    mLiveGift.fileUrl = gift.fileUrl;
                    mLiveGift.frameDuration = gift.delayTime;
                    mLiveGift.credit = ConvertUtil.returnInt(gift.credit);
                    mLiveGift.creditGold = ConvertUtil.returnInt(gift.creditGold);
                    ContentValues cv = new CacheLiveGift().fillContentValues(null, mLiveGift);
                    // _index keeps the gift's position in the server list, because rows are
                    // written in whatever order the loads complete.
                    cv.put("_index", position);
                    // The table name is written out because this static nested class has no
                    // processor instance on which to call getTableName; it must stay equal to that
                    // value.
                    DatabaseHelper2.upsert(DatabaseHelper2.getInstance().getWritableDatabase(), "_live_gift", cv);
                    LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.liveGiftQueryUri, null);
                }else{
                    // A null bitmap counts as a failed attempt and draws on the same retry budget
                    // as onLoadFailed.
                    if(retryCount--> 0){
                        Glide.with(LoochaApplication.getInstance()).load(FileUtils.getDownloadUrl(gift.url))
                                .asBitmap().into(imageTarget);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // The post-decrement retries only while the count was above zero before it drops.
                // Once the count is used up, the gift has no row until the next cacheGiftImages
                // call.
                if(retryCount--> 0){
                    Glide.with(LoochaApplication.getInstance()).load(FileUtils.getDownloadUrl(gift.url))
                            .asBitmap().into(imageTarget);
                }
            }
        };
    }

    /**
     * Whether the gift table already holds any rows.
     */
    private boolean hasCachedGifts(){
        Cursor cursor =  null;
        try{
            cursor = DatabaseHelper2.getInstance().getReadableDatabase()
                    .query(getTableName(), new String[]{"_id"}, null, null, null, null, null);
            // moveToFirst succeeds only when at least one row exists, so a single row of the _id
            // column is enough to answer true.
            return cursor!= null && cursor.moveToFirst();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        // A failed query also ends here with false, which makes getGiftList request the full list
        // from time "0".
        return false;
    }
}
