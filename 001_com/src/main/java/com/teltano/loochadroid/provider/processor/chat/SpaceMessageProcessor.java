/*
 * Concrete processor for the _space_messages table. Every insert path casts to SpaceMessage and
 * goes through saveMessage. That method either upserts the full row or updates only the realtime
 * counters and the reward column. Change notification fires the fixed message URI and also every
 * URI in a static set shared by all instances. The network helpers fetch one message, and post a
 * praise whose returned credit count is fed back as a realtime-info update.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.RewardCount;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SpaceMessageProcessor extends BaseSpaceMessageProcessor implements com.teltano.loochadroid.provider.processor.SpaceMessageProcessor {

    /**
     * The set is static, so registrations are shared by every instance. A URI stays registered
     * until removeNotifyUri is called, and adding the same URI twice keeps one entry.
     */
    private static Set<Uri> notifyUris = new HashSet<Uri>();

    @Override
    public void insertOrUpdate(ServerEntity entity, SQLiteDatabase database) throws Exception {
        // Passing anything other than a SpaceMessage here, or to the overloads below, fails with
        // ClassCastException.
        this.saveMessage((SpaceMessage) entity, database);
    }

    @Override
    public void insertOrUpdate(SpaceMessageBase spaceMessageBase, SQLiteDatabase database) throws Exception {
        this.saveMessage((SpaceMessage) spaceMessageBase, database);
    }

    @Override
    protected ContentValues toContentValues(SpaceMessageBase spaceMessageBase) {
        return this.toContentValues((SpaceMessage) spaceMessageBase);
    }

    public static void addNotifyUri(Uri uri) {
        notifyUris.add(uri);
    }

    public static void removeNotifyUri(Uri uri) {
        notifyUris.remove(uri);
    }

    /**
     * Returns true only when at least one registered URI was notified; the fixed SPACE_MESSAGE_URI
     * is not part of this set.
     */
    public static boolean notifyAllUris() {
        boolean result = false;
        if (!notifyUris.isEmpty()) {
            Iterator<Uri> iterator = notifyUris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();
                LoochaApplication.getInstance().getContentResolver().notifyChange(uri, null);
            }
            result = true;
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "_space_messages";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.SPACE_MESSAGE_URI, null);
        notifyAllUris();
        return true;
    }

    public void saveMessage(SpaceMessage entity, SQLiteDatabase database) throws Exception {
        // Same counters-only test as BaseSpaceMessageProcessor, but this branch also writes the
        // reward column. Full messages are upserted through createCacheMessage, so a subclass can
        // change the row mapping.
        if (entity.content == null && (entity.messageInfo == null || entity.messageInfo.isEmpty())) {
            updateRealtimeInfo(entity.realtimeInfo, entity.getId(), database);
            updateReward(entity.reward, entity.getId(), database);
        } else {
            DatabaseHelper2.upsert(database, getTableName(), createCacheMessage().fillContentValues(null, entity));
        }
    }

    @Override
    public void saveSpaceMessage(SpaceMessageBase entity, SQLiteDatabase database) throws Exception {
        saveMessage((SpaceMessage) entity, database);
    }

    /**
     * Only saveMessage uses this hook; toContentValues below builds its CacheSpaceMessage
     * directly.
     */
    protected CacheSpaceMessage createCacheMessage() {
        return new CacheSpaceMessage();
    }

    public void updateReward(RewardCount reward, String messageId, SQLiteDatabase database) {
        if (reward != null) {
            ContentValues values = new ContentValues();
            // The reward object is stored as UTF-8 JSON bytes in _rewared_count. A null reward
            // writes nothing, and an unknown messageId updates no row.
            MessageContent.putContentValuesNotNull(values, "_rewared_count",
                    JsonUtil.getJsonByte(reward, "UTF-8"));
            database.update(getTableName(), values, "_id=?", new String[]{messageId});
        }
    }

    protected ContentValues toContentValues(SpaceMessage spaceMessage) {
        CacheSpaceMessage cacheMessage = new CacheSpaceMessage();
        return cacheMessage.fillContentValues(null, spaceMessage);
    }

    public SpaceMessage fetchSpaceMessage(String fromUserId, String messageId) throws HttpRequestStatusException, HttpException, ConnectException {
        // The cast is needed because this class extends the raw base type, so the generic return
        // of queryMessage is erased to BaseServerResponse.
        ServerResponseSpace response = (ServerResponseSpace) queryMessage(fromUserId, messageId, ServerResponseSpace.class);
        if (response != null && response.spacemessage != null) {
            return response.spacemessage;
        }
        return null;
    }

    @Override
    public void applyQuery(QueryCollection collection) {
        // Collections are queued with the SpaceMessageProcessor interface as the target class.
        super.enqueueQueryDefault(collection, com.teltano.loochadroid.provider.processor.SpaceMessageProcessor.class);
    }

    @Override
    public void fetchSpaceMessages(String messageId,Class processClass) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_id", messageId);
        // 版本
        List<ParamEntity> listParams = new ArrayList<ParamEntity>();
        ParamSendEntity version = new ParamSendEntity();
        version.setParaName("version");
        version.setContenBody(String.valueOf(1));
        listParams.add(version);
        // Sends the user and message ids with version=1 to the praiseSpaceMessage endpoint. The
        // response is used only when it carries a creditCount and a processor class was given.
        ServerResponseCreditMessage response = postToCloud(params, UrlConstant.praiseSpaceMessage, null,listParams, ServerResponseCreditMessage.class);
        if (response != null && response.creditCount != null && processClass != null) {
            // The built message holds only the id and realtime info, with the flag set to true and
            // the server's count. With no content or message info, if it is stored through
            // saveMessage it takes the counters-only path and leaves the other stored fields as
            // they are.
            SpaceRealtimeInfo spaceRealtimeInfo = new SpaceRealtimeInfo();
            spaceRealtimeInfo.commendation_flag = String.valueOf(true);
            spaceRealtimeInfo.commendation_count = response.creditCount.count;
            SpaceMessage spaceMessage = new SpaceMessage();
            spaceMessage.setId(messageId);
            spaceMessage.realtimeInfo = spaceRealtimeInfo;
            EntityProcessor spaceMessageProcessor = (EntityProcessor) ProcessorFactory.getProcessor(processClass);
            spaceMessageProcessor.onLoaded(spaceMessage);
        }
    }
}
