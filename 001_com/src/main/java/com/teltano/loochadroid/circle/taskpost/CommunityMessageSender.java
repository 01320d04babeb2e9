/*
 * Sends a community message through a two-step cache processor: uploadItems first saves the
 * message locally as pending, then upload posts it to the server and writes the outcome back to
 * the stored row. Both steps go through the CommunityMessageApi processor. upload and
 * onUploadFailed update the row keyed by their commentId argument, cast to String. isRetryable
 * returns true, and a failed send leaves status 1 on the row.
 */
package com.teltano.loochadroid.circle.taskpost;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.sync.CacheProcessor;
import com.teltano.loochadroid.model.server.BannerResponse;
import com.teltano.loochadroid.model.server.CommunityMAttach;
import com.teltano.loochadroid.model.server.CommunityMessage;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CommunityMessageSender extends CacheProcessor<CircleMessage> {

    @Override
    public Class getEntityClass() {
        return CircleMessage.class;
    }


    @Override
    public Object uploadItems(CircleMessage command, List<MContent> mList) throws Exception {
        // Status -1 marks the row as pending. upload later sets 0 on success and 1 on
        // failure.
        command.setStatus(-1);
        command.setTime(SntpTimeService.getInstance().getCurrentTime());
        String id = command.messageId;
        if (TextUtils.isEmpty(id)) {
            // A message without an id is new: it gets a random UUID, its attach and author fields
            // are filled, and it is inserted. A message that already has an id skips all of that
            // and is only updated under that id.
            id = command.messageId = UUID.randomUUID().toString();
            // Type 131072 skips attach parsing here because upload builds its attaches into
            // the task. A null type takes the parsing branch.
            if (command.attach.type == null || command.attach.type.longValue() != 131072L) {
                // buildPrefix is told whether the incoming userId belongs to the logged-in user,
                // so this must run before userId is overwritten below.
                command.attach.buildPrefix(TextUtils.equals(command.userId, LoochaCookie.getLoochaUserId()));
                command.attach.parseAttach(CircleMessageAttach.toCommunityAttach(mList, 0));
            }

            command.userId = LoochaCookie.getLoochaUserId();
            command.avatar = LoochaCookie.getLoginUser().avatar;
            command.userName = LoochaCookie.getLoginUser().name;

            ProcessorFactory.getProcessor(CommunityMessageApi.class).insert(command);
        } else {
            ProcessorFactory.getProcessor(CommunityMessageApi.class).update(command, id);
        }
        return id;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }


    @Override
    public int upload(CircleMessage command, List<MContent> mList, Object commentId) throws Exception {
        int result = 0;
        HashMap<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("community_id", command.communityId);

        CommunityMessage message = new CommunityMessage();
        message.communityId = command.communityId;
        if (command.attach.type == null || command.attach.type.longValue() != 131072L) {
            message.attach = CircleMessageAttach.toCommunityAttach(mList, 0);
            if (command.attach.ids != null) {
                // The stored ids array is sent as a fixed-size list view.
                message.attach.ids = Arrays.asList(command.attach.ids);
            }
        } else {
            message.attach = new CommunityMAttach();
            message.attach.type = 131072L;
            message.attach.m = command.attach.m;

            // message.task is the same object as command.task, so the attaches list built here
            // also replaces the command's own task attaches.
            message.task = command.task;
            message.task.attaches = new ArrayList<>();
            if (mList != null) {
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    CommunityMAttach attach_ = CircleMessageAttach.toCommunityAttach(mList, i);
                    // Only the first attach carries the message text m and gets its lowest type
                    // bit set; with two MContent items the list holds two attaches, and only the
                    // first has m.
                    if (i == 0) {
                        attach_.m = command.attach.m;
                        attach_.type |= 0x01;
                    }
                    message.task.attaches.add(attach_);
                }
            } else {
                // With no media list the task still gets one attach of type 1 holding just m.
                CommunityMAttach attach = new CommunityMAttach();
                attach.m = command.attach.m;
                attach.type = 1L;
                message.task.attaches.add(attach);
            }
        }
        message.attach.removeNoNeedSendField();
        BannerResponse response = NewBaseProcessor.postToCloud(headParams, CommunityUrl.messageSend,
                message, BannerResponse.class);
        // When the reply has a cmessage, the server's values are copied into the command and
        // status becomes 0; a null reply or a missing cmessage gives status 1 and a return of -1.
        // An exception from postToCloud leaves the method before the row is updated.
        if (response != null && response.cmessage != null) {
            command.fromMessage(response.cmessage);
            command.setStatus(0);
        } else {
            command.setStatus(1);
            result = -1;
        }
        ProcessorFactory.getProcessor(CommunityMessageApi.class).update(command, (String) commentId);
        return result;
    }

    @Override
    public boolean onUploadFailed(CircleMessage command, Object commentId, int failed, long status, boolean showToast) {
        command.setStatus(1);
        ProcessorFactory.getProcessor(CommunityMessageApi.class).update(command, (String) commentId);
        return true;
    }

}
