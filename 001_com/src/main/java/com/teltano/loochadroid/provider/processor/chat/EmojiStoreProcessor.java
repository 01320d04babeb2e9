/*
 * Pages through every emoji the server offers via UrlConstant.allEmojis, and fetches the detail of
 * one emoji on demand. countEmojis follows the same cursor scheme as the history processor: a
 * per-user pair of next index and total in pageCache. The cursor resets when startIndex is "0",
 * and the method returns 0 without a request once the index reaches the total. Each fetched page
 * is queued into EmojisDetailProcessor and into this processor under CacheEmojiProcessor.
 * getEmojiDetail builds a CacheEmojisDetail from the reply and also stores the raw detail through
 * EmojisDetailProcessor.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseEmoji;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheEmojiProcessor;
import com.teltano.loochadroid.provider.processor.EmojisDetailProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *云端所有表情
 */
public class EmojiStoreProcessor extends EmojiBaseProcessor implements CacheEmojiProcessor {

    @Override
    public String getTableName() {
        return "_emojis_store";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.EMOJIS_STORE_URI, null);
        return false;
    }

    @Override
    public int countEmojis(String startIndex) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // The key prefix differs from the history list's, so the two cursors do not overwrite each
        // other.
        String pageKey = "emoji_all_in_store_" + LoochaCookie.getLoochaUserId();
        Pair<String, String> pagePro = pageCache.getPageInfo(pageKey);//cache<start_index,total>
        String index = "0";
        String availableTotal = null;
        // Here the argument is startIndex and the local cursor is index. For "0", index stays "0"
        // with no total, so a fresh listing starts regardless of the cache.
        if (TextUtils.equals("0", startIndex)) {

        } else if (pagePro != null) {
            index = (pagePro.first != null) ? pagePro.first : index;
            availableTotal = pagePro.second;
            if (availableTotal != null) {
                // Example: a cached pair ("60","45") with startIndex "20" gives 60 >= 45 and
                // returns 0 without contacting the server.
                if (ConvertUtil.stringToInt(index) >= ConvertUtil.stringToInt(availableTotal)) {
                    return 0;
                }
            }
        }
        // The cursor is stored before the request, so a reset survives a failed call.
        pageCache.putPair(pageKey, index, availableTotal);
        List<ParamEntity> param = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(index);
        param.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(defaultLimit));
        param.add(paramEntity);
        ServerResponseEmoji serverResponseEmoji = this.queryFromCloud(map, UrlConstant.allEmojis, param, ServerResponseEmoji.class);
        if (serverResponseEmoji != null && serverResponseEmoji.emojisList != null) {
            ProcessorFactory.getProcessor(EmojisDetailProcessor.class).enqueueQuery(serverResponseEmoji.emojisList, null, ConvertUtil.stringToInt(startIndex), null, null, EmojisDetailProcessor.class);
            // The caller's startIndex, not the cached index, is passed down as the int position,
            // matching the detail queue above.
            this.enqueueQuery(serverResponseEmoji.emojisList, pageKey, ConvertUtil.stringToInt(startIndex), pageCache, "1=1", CacheEmojiProcessor.class);
            if (serverResponseEmoji.emojisList.getList() != null) {
                return serverResponseEmoji.emojisList.getList().size();
            }
        }
        return 0;
    }

    @Override
    public CacheEmojisDetail getEmojiDetail(String emojiId) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("emojiId", emojiId);
        // No paging parameters are sent; the emoji id travels in the map alongside the user id.
        ServerResponseEmoji serverResponseEmoji = this.queryFromCloud(map, UrlConstant.emoji, null, ServerResponseEmoji.class);
        if (serverResponseEmoji != null && serverResponseEmoji.emojisDetail != null) {
            CacheEmojisDetail rsp = new CacheEmojisDetail();
            rsp.parserElement(serverResponseEmoji.emojisDetail);
            // Existence is read before putEntity writes the new detail, so the downloaded flag
            // reflects what was stored before this call; swapping the two steps would change what
            // the check sees.
            boolean isExist = ProcessorFactory.getProcessor(EmojisDetailProcessor.class).hasEmojiDetail(rsp.id);
            rsp.setResDownloaded(isExist);
            ProcessorFactory.getProcessor(EmojisDetailProcessor.class).putEntity(serverResponseEmoji.emojisDetail);
            return rsp;
        }
        // Null when the server returns nothing or a reply without emojisDetail.
        return null;
    }
}
