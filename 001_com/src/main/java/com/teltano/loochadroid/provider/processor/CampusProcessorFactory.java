/*
 * Adds campus message codes to the base dispatch: each known code yields a processor, two codes
 * yield none, and anything else goes to ProcessorFactory2.createProcessor.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.campuscloud.mvp.service.ChatPushPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;

/**
 * 校园云消息类型对应的Processor
 */

public class CampusProcessorFactory extends ProcessorFactory2 {

	/**
	 * Maps campus message type codes to processors and falls back to the base mappings for any
	 * other code. Each registered implementation reads its messages as a BaseJsonProcessor.
	 */
	@Override
	protected BaseJsonProcessor<?> createProcessor(String type) {
		BaseJsonProcessor<?> processor = null;
		// type must not be null, since equals is called on it; the campus codes are tested before
		// the base ones.
		if (type.equals("gp")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(GroupProcessor.class);
		} else if (type.equals("gr")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(GroupMemberProcessor.class);
		} else if (type.equals("ms")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
		} else if (type.equals("ln")) {
			// This code uses its class's own singleton, while the other codes fetch instances by
			// class from ProcessorFactory.getProcessor and cast them.
			processor = LoginNoticeProcessor.getInstance();
		} else if (type.equals("cr")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(ChatRoomPresenter.class);
		} else if (type.equals("cp")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(ChatPushPresenter.class);
		} else if (type.equals("crm")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
		} else if (type.equals("bu")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(BonusMessageProcessor.class);
		} else if(type.equals("cym") || type.equals("cyn")) {
			// no processor for these types
		} else {
			// Because "cym" and "cyn" return null, process reports them as unhandled without
			// consulting the base codes; only codes matching neither list reach this call.
			processor = super.createProcessor(type);
		}
		return processor;
	}

}
