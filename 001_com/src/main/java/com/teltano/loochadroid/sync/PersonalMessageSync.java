/*
 * Deletes personal messages. updateLocal removes the message through PersonalMessageProcessor, and
 * syncRemote flags it as deleted and asks the server to delete it only when it qualifies.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

public class PersonalMessageSync extends BaseHandler {
	private static final String TAG = PersonalMessageSync.class.getSimpleName();

	@Override
	public void syncRemote(Object object) throws Exception {
		deleteMessage((PersonalMessage)object);
	}

	@Override
	public void updateLocal(Object obj) throws Exception {
		removeLocal((PersonalMessage)obj);
	}

	public void removeLocal(PersonalMessage obj) throws Exception{
		ProcessorFactory.getProcessor(PersonalMessageProcessor.class).removeMessage(obj);
	}

	/**
	 * The delete flag is always set on the object. A server delete is only requested when the type
	 * is neither 150 nor 50, the status is 0, and the id has no hyphen.
	 */
	public void deleteMessage(PersonalMessage message) throws Exception {
		message.delete = String.valueOf(true);
		int type = ConvertUtil.stringToInt(message.message_type);
        if (type != 150 && type != 50) {
            if (message.status == 0 && !message.getId().contains("-")) {
                ProcessorFactory.getProcessor(PersonalMessageProcessor.class).deleteMessageById(message.getId());
            }
        }
	}

	@Override
	public Class getEntityClass() {
		return PersonalMessage.class;
	}
}
