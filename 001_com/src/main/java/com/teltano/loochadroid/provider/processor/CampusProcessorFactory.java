package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.campuscloud.mvp.service.ChatPushPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BonusMessageProcessorImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatPushPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomMessagePresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupMemberProcessorImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupProcessorImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageBaseProcessorImpl;

/**
 * 校园云消息类型对应的Processor
 */

public class CampusProcessorFactory extends ProcessorFactory2 {

	/**
	 * Maps campus message type codes to processors and falls back to the base mappings for any
	 * other code. The casts assume each registered processor is the matching Impl class; any other
	 * class throws ClassCastException.
	 */
	@Override
	protected BaseJsonProcessor<?> createProcessor(String type) {
		BaseJsonProcessor<?> processor = null;
		if (type.equals("gp")) {
			processor = (GroupProcessorImpl) ProcessorFactory.getProcessor(GroupProcessor.class);
		} else if (type.equals("gr")) {
			processor = (GroupMemberProcessorImpl) ProcessorFactory.getProcessor(GroupMemberProcessor.class);
		} else if (type.equals("ms")) {
			processor = (SpaceMessageBaseProcessorImpl) ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
		} else if (type.equals("ln")) {
			processor = LoginNoticeProcessor.getInstance();
		} else if (type.equals("cr")) {
			processor = (ChatRoomPresenterImpl) ProcessorFactory.getProcessor(ChatRoomPresenter.class);
		} else if (type.equals("cp")) {
			processor = (ChatPushPresenterImpl) ProcessorFactory.getProcessor(ChatPushPresenter.class);
		} else if (type.equals("crm")) {
			processor = (ChatRoomMessagePresenterImpl) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
		} else if (type.equals("bu")) {
			processor = (BonusMessageProcessorImpl) ProcessorFactory.getProcessor(BonusMessageProcessor.class);
		} else if(type.equals("cym") || type.equals("cyn")) {
			// no processor for these types
		} else {
			// Codes not listed above, such as "ko", "pm", "fr", "nt" and "gc", are resolved by the
			// base factory.
			processor = super.createProcessor(type);
		}
		// "cym" and "cyn" arrive here as null, so process() reports them as unhandled rather than
		// passing them to the base factory.
		return processor;
	}

}
