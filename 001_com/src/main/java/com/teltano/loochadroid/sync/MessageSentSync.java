/*
 * Sends one outgoing message to every receiver in two stages. uploadItems runs first: it saves one
 * local PersonalMessage per receiver and returns a map from receiver to message id. upload and
 * onUploadFailed both cast their data argument back to that map. upload queues a per-receiver
 * copy, uploads attachments of content type 67, then sends or resends the message and pushes the
 * server ids against the map. On failure, the map is pushed with no server ids.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageSentSync extends CacheProcessor<MessageSent> {
    private static final String TAG = MessageSentSync.class.getSimpleName();

    @Override
    public Class getEntityClass() {
        return MessageSent.class;
    }

    @Override
    public Object uploadItems(MessageSent object, List<MContent> content) throws Exception {
        Map<String, String> idMap = new HashMap<String, String>();
        ArrayList<PersonalMessage> pmList = new ArrayList<PersonalMessage>();
        for (String other : object.receivers) {
            PersonalMessage temp = new PersonalMessage();
            temp.content = content;
            temp.message_type = Integer.toString(object.type);
            temp.delete = String.valueOf(false);
            temp.setDir(true);
            temp.read = String.valueOf(true);
            temp.enterprise_id = object.enterpriseId;
            temp.other = other;
            // An empty sendTime is replaced by the current SNTP-service time, so every copy
            // carries a send time.
            temp.time = TextUtils.isEmpty(object.sendTime) ? Long.toString(SntpTimeService.getInstance().getCurrentTime()) : object.sendTime;// 发送时间
            temp.status = -1;
            // A resend reuses reSendSourceId as the message id, so its local rows keep the earlier
            // id; a new send gets a fresh random UUID.
            temp.message = TextUtils.isEmpty(object.reSendSourceId) ? UUID.randomUUID().toString() : object.reSendSourceId;
            temp.local_time = String.valueOf(System.currentTimeMillis());
            pmList.add(temp);
            // The map is keyed by receiver, so a receiver listed twice keeps only the id of its
            // last copy, while pmList still saves both copies.
            idMap.put(temp.other, temp.message);
        }
        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).saveMessageList(pmList);
        return idMap;
    }

    @Override
    public int upload(MessageSent object, List<MContent> content, Object data) throws Exception, HttpException {
        // This cast only holds when data is the HashMap returned by uploadItems for the same
        // message.
        HashMap<String, String> idMap = (HashMap<String, String>) data;
        for (String other : object.receivers) {
            PersonalMessage pm = new PersonalMessage();
            // The queued copy reuses the id saved by uploadItems, so it matches the local row for
            // that receiver.
            pm.message = idMap.get(other);
            pm.other = other;
            pm.content = content;
            pm.local_time = String.valueOf(System.currentTimeMillis());
            // A mutual friend receiver is queued with type 0, any other receiver with type 2.
            if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(other))
                pm.message_type = String.valueOf(0);
            else
                pm.message_type = String.valueOf(2);
            MessageUploadCacheManager.getInstance().cacheMessage(pm);
        }
        // Only content of type 67 is uploaded here: its GossipFile is stamped with the current
        // user id and stored as the object data, and the item is set to whatever uploadAttachment
        // returns for fuzzyUrl. This runs before the send, so the sent content already holds the
        // upload result.
        for (MContent mc : content) {
            if (TextUtils.equals(mc.getType(), String.valueOf(67))) {
                GossipFile gf = (GossipFile) mc.getBase();
                gf.userId = LoochaCookie.getLoochaUserId();
                mc.setObject_data(gf);
                mc.setItem(GpChatHandler.uploadAttachment(false, gf.fuzzyUrl));
            }
        }
        object.content = content;
        try {
            PersonalMessageProcessor personalMessageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
            // Type 2 goes through resendMessage and any other type through sendMessage. The idList
            // of either result is pushed together with the receiver id map.
            personalMessageProcessor.pushMessage(idMap, (object.type == 2 ? personalMessageProcessor.resendMessage(object) : personalMessageProcessor.sendMessage(object)).idList, object);
        } catch (ConnectException e) {
            // The network-error toast is shown only for a resend, that is, when reSendSourceId is
            // set. The ConnectException is rethrown in every case, so the caller still sees the
            // failure.
            if (!TextUtils.isEmpty(object.reSendSourceId)) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
            }
            throw e;
        } catch (HttpRequestStatusException hre) {
            // The status error is rethrown as a new exception that carries only its status code.
            throw new HttpRequestStatusException(hre.getStatusCode());
        }
        // Reaching this line means the send and push did not throw; 0 is returned.
        return 0;
    }

    @Override
    public boolean onUploadFailed(MessageSent object, Object data, int errorCode, long delay, boolean first) {
        HashMap<String, String> idMap = (HashMap<String, String>) data;
        PersonalMessageProcessor personalMessageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
        // Passing null as the id list pushes the local copies with no server ids. The method
        // always returns true.
        personalMessageProcessor.pushMessage(idMap, null, object);
        return true;
    }
}
