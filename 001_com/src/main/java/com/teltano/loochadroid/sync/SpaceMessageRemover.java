package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.util.HashMap;

/**
 * Deletes a post given as the server's SpaceMessage (a course photo of GalleryCoursePhoto): its
 * row of the user's space messages, then the post on the server.
 */
public class SpaceMessageRemover extends BaseHandler<SpaceMessage> {

    @Override
    public Class getEntityClass() {
        return SpaceMessage.class;
    }

    @Override
    public void updateLocal(SpaceMessage message) throws Exception {
        com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor processor =
                (com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor) ProcessorFactory.getProcessor(SpaceMessageProcessor.class);
        DatabaseHelper2.getInstance().getWritableDatabase().delete(processor.getTableName(), "_id = ?", new String[]{message.getId()});
        processor.notifyDataChanged();
    }

    @Override
    public void syncRemote(SpaceMessage message) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_id", message.getId());
        NewBaseProcessor.postToCloud(params, UrlConstant.deleteSpaceMessage);
    }
}
