/*
 * Fetches one page of the current user's emoji history from the server, queues the returned list
 * for storage, and sends delete requests for single emojis. countEmojiUsers keeps a per-user
 * paging cursor in pageCache as a pair of next start index and total. It resets the cursor when
 * called with index "0", and returns 0 without a request once the cursor reaches the total. Each
 * fetched list is queued twice: once to EmojisDetailProcessor, and once to this processor with the
 * page key and cache. notifyDataChanged signals ProviderUris.EMOJIS_HISTORY_URI.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseEmoji;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EmojiSyncProcessor;
import com.teltano.loochadroid.provider.processor.EmojisDetailProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户的表情历史
 */
public class EmojiHistoryProcessor extends EmojiBaseProcessor implements EmojiSyncProcessor {
    @Override
    public String getTableName() {
        return "_emojis_history";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.EMOJIS_HISTORY_URI, null);
        return false;
    }

    @Override
    public int countEmojiUsers(String index) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // The key includes the user id, so each account keeps its own cursor.
        String pageKey = "emoji_history_" + LoochaCookie.getLoochaUserId();
        Pair<String, String> pagePro = pageCache.getPageInfo(pageKey);//cache<start_index,total>
        String startIndex = "0";
        String availableTotal = null;
        // Index "0" means start over: the empty branch leaves startIndex at "0" and availableTotal
        // null, ignoring any cached cursor, which the put below then overwrites.
        if (TextUtils.equals("0", index)) {

        } else if (pagePro != null) {
            startIndex = (pagePro.first != null) ? pagePro.first : startIndex;
            availableTotal = pagePro.second;
            if (availableTotal != null) {
                // Example: a cached pair ("40","40") with index "20" gives 40 >= 40, so no request
                // is made and 0 is returned; a null total skips this check.
                if (ConvertUtil.stringToInt(startIndex) >= ConvertUtil.stringToInt(availableTotal)) {
                    return 0;
                }
            }
        }
        // The cursor is written back before the request, so a restart from "0" is recorded even if
        // the request throws.
        pageCache.putPair(pageKey, startIndex, availableTotal);
        List<ParamEntity> param = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(startIndex);
        param.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(defaultLimit));
        param.add(paramEntity);
        ServerResponseEmoji serverResponseEmoji = this.queryFromCloud(map, UrlConstant.emojis, param, ServerResponseEmoji.class);
        if (serverResponseEmoji != null && serverResponseEmoji.emojisList != null) {
            // Both queues get the caller's index as an int, not the cached startIndex, so a reset
            // call passes 0.
            ProcessorFactory.getProcessor(EmojisDetailProcessor.class).enqueueQuery(serverResponseEmoji.emojisList, null, ConvertUtil.stringToInt(index), null, null, EmojisDetailProcessor.class);
            this.enqueueQuery(serverResponseEmoji.emojisList, pageKey, ConvertUtil.stringToInt(index), pageCache, "1=1", EmojiSyncProcessor.class);
            if (serverResponseEmoji.emojisList.getList() != null) {
                // The result is the size of the returned page; 0 covers a null response, a null
                // emojisList or a null inner list.
                return serverResponseEmoji.emojisList.getList().size();
            }
        }
        return 0;
    }

    @Override
    public void deleteEmoji(String emojiId) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("emojiId", emojiId);
        // Only the user id and emoji id are sent to UrlConstant.postEmoji.
        postToCloud(map, UrlConstant.postEmoji);
    }
}
