package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.util.HashMap;
import java.util.List;

/**
 * Sends a post built as the server's SpaceMessage (the college course photos of
 * GalleryCoursePhoto): the sent items are its content, and it goes to the user's space; the post
 * the server keeps is stored where the user's space messages are read.
 */
public class SpaceMessagePoster extends CacheProcessor<SpaceMessage> {

    @Override
    public Class getEntityClass() {
        return SpaceMessage.class;
    }

    @Override
    public int upload(SpaceMessage message, List<MContent> contents, Object param) throws Exception {
        message.content.content = contents;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseSpace response = NewBaseProcessor.postToCloud(params, UrlConstant.personalSpacePost, message, ServerResponseSpace.class);
        if (response == null || response.spacemessage == null) {
            return -1;
        }
        com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor processor =
                (com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor) ProcessorFactory.getProcessor(SpaceMessageProcessor.class);
        processor.saveMessage(response.spacemessage, DatabaseHelper2.getInstance().getWritableDatabase());
        processor.notifyDataChanged();
        return 0;
    }
}
