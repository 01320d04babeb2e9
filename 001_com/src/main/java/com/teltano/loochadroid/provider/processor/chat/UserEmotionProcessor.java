/*
 * Keeps the user's custom emotions in the _custom_emojis table in step with the server. Sync runs
 * through EmojiSyncTask, a paged loader that calls back into this processor to fetch each page of
 * the user's list and store it. The single-item calls write the server's result straight to the
 * table and notify. The bulk calls post to the server first and then queue locally built rows for
 * storage. Every request carries the current user's id.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserEmotion;
import com.teltano.loochadroid.model.server.UserEmotionList;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class UserEmotionProcessor extends NewBaseProcessor<UserEmotion> implements com.teltano.loochadroid.provider.processor.UserEmotionProcessor {
    /**
     * Created lazily on the first throttled sync and reused for later runs.
     */
    private EmojiSyncTask syncTask;

    @Override
    public synchronized void onThrottled(int syncJob) {
        Log.d("DataSync", "sync emoji, syncJob: " + syncJob);
        if (syncTask == null) {
            syncTask = new EmojiSyncTask();
        }
        ThreadPools.getInstance().execute(syncTask);
    }

    @Override
    public String getTableName() {
        return "_custom_emojis";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CUSTOM_EMOJIS, null);
        return false;
    }

    @Override
    public void insertOrUpdate(UserEmotion entity, SQLiteDatabase db) throws Exception {
        CacheCustomEmoji cacheEmojiFile = new CacheCustomEmoji();
        DatabaseHelper2.upsert(db, getTableName(), cacheEmojiFile.fillContentValues(null, entity));
    }

    @Override
    public UserEmotionList getEmotionList(String sort, String category, int page) throws ConnectException, HttpException,
            HttpRequestStatusException {
        ServerResponse response = null;
        HashMap<String, String> additionalArgs = new HashMap<String, String>();
        additionalArgs.put("user_id", LoochaCookie.getLoochaUserId());
        response = queryFromCloud(additionalArgs, UrlConstant.emotionList, sort, category, page, ServerResponse.class);
        return response != null ? response.userEmotionList : null;
    }

    @Override
    public void deleteEmotions(IdList fileIds) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> additionalArgs = new HashMap<String, String>();
        additionalArgs.put("user_id", LoochaCookie.getLoochaUserId());
        postToCloud(additionalArgs, UrlConstant.updateEmotion, fileIds, ServerResponse.class);
        UserEmotionList userEmotionList = new UserEmotionList();
        for (Long id : fileIds.ids) {
            UserEmotion emotion = new UserEmotion();
            emotion.setId(String.valueOf(id));
            emotion.setDisabled(String.valueOf(true));
            userEmotionList.list.add(emotion);
        }
        this.enqueueQuery(userEmotionList, null, 1, null, null, com.teltano.loochadroid.provider.processor.UserEmotionProcessor.class);
    }

    @Override
    public void deleteEmotion(String file_id) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponse response = null;
        HashMap<String, String> additionalArgs = new HashMap<String, String>();
        additionalArgs.put("user_id", LoochaCookie.getLoochaUserId());
        additionalArgs.put("file_id", file_id);
        response = queryFromCloud(additionalArgs, UrlConstant.emotionFile, null, ServerResponse.class);
        if (response != null && response.userEmotion != null) {
            try {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                this.insertOrUpdate(response.userEmotion, db);
                this.notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateEmotions(IdList fileIds, boolean flag) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponse response = null;
        HashMap<String, String> additionalArgs = new HashMap<String, String>();
        additionalArgs.put("user_id", LoochaCookie.getLoochaUserId());
        additionalArgs.put("flag", String.valueOf(flag ? 1 : 0));
        response = postToCloud(additionalArgs, UrlConstant.flagEmotion, fileIds, ServerResponse.class);
        if (response != null && !TextUtils.isEmpty(response.response)) {
            UserEmotionList userEmotionList = new UserEmotionList();
            long time = ConvertUtil.stringToLong(response.response);
            for (Long id : fileIds.ids) {
                UserEmotion emotion = new UserEmotion();
                emotion.setId(String.valueOf(id));
                emotion.flag = flag ? 1 : 0;
                emotion.time = time;
                userEmotionList.list.add(emotion);
            }
            this.enqueueQuery(userEmotionList, null, 1, null, null, com.teltano.loochadroid.provider.processor.UserEmotionProcessor.class);
        }
    }

    @Override
    public ServerResponse postEmotion(String shareId, String categoryId) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponse response = null;
        HashMap<String, String> additionalArgs = new HashMap<String, String>();
        additionalArgs.put("user_id", LoochaCookie.getLoochaUserId());
        additionalArgs.put("owner_id", categoryId);
        additionalArgs.put("emotion_id", shareId);
        response = queryFromCloud(additionalArgs, UrlConstant.copyEmotion, null, ServerResponse.class);
        if (response != null && response.userEmotion != null) {
            try {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                this.insertOrUpdate(response.userEmotion, db);
                this.notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            response = null;
        }
        return response;
    }

    /**
     * Paged loader for the sync. Being static, it holds no processor reference, so it reaches the
     * processor through ProcessorFactory for fetching, storing and notifying.
     */
    private static class EmojiSyncTask extends KeyedPageLoader {

        @Override
        public QueryCollection queryPage(String sort, String category, int page) throws Exception {
            return queryEmotions(sort, category, page);
        }

        public EmojiSyncTask() {
            setPriority2(-2);
        }

        @Override
        public String getCacheKey() {
            return "_emoji_" + LoochaCookie.getLoochaUserId();
        }

        @Override
        protected int getPageSize() {
            return 10;
        }

        public UserEmotionList queryEmotions(String sort, String category, int page) throws Exception {
            return ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.UserEmotionProcessor.class)
                    .getEmotionList(sort, category, page);
        }

        @Override
        public void storeItems(SQLiteDatabase db, List list) throws Exception {
            ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.UserEmotionProcessor.class).saveEmotions(list, db);
        }

        @Override
        public void notifyChanged() throws Exception {
            ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.UserEmotionProcessor.class).notifyDataChanged();
        }
    }

}
