/*
 * Maps an incoming packet tag to the EntityProcessor that handles it, adding to the base factory's
 * tag set, and hands any other tag to AsmackPacketProcessFactory.createProcessor. Most processors
 * come from ProcessorFactory.create, keyed by a presenter or API class, while "ln" uses the shared
 * LinkInfoProcessor instance.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CirclePostPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupDataSync;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupMemberService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupSelfDataSync;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CirclePostProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSelfProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PhotoInfoProcessor;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.community2.CommunityNoticeProcessor;
import com.teltano.loochadroid.circle.community2.MessageProcessor;

/**
 * 校园云扩展的消息处理工厂类
 */
public class ExtendedPacketProcessFactory extends AsmackPacketProcessFactory {
    @Override
    protected EntityProcessor<?> createProcessor(String packetTag) {
        // Tags are compared with equals, so matching is exact and case-sensitive: "crm" reaches
        // its own branch rather than "cr", and a null tag throws NullPointerException before any
        // branch.
        EntityProcessor<?> processor = null;
        if (packetTag.equals("gp")) {
            // Each cast names the concrete processor expected from ProcessorFactory.create for
            // that class; any other returned type fails here with ClassCastException rather than
            // later.
            processor = (GroupProcessor) ProcessorFactory.create(GroupDataSync.class);
        } else if (packetTag.equals("gr")) {
            processor = (GroupMemberProcessor) ProcessorFactory.create(GroupMemberService.class);
        } else if (packetTag.equals("ms")) {
            processor = (GroupSelfProcessor) ProcessorFactory.create(GroupSelfDataSync.class);
        } else if (packetTag.equals("ln")) {
            processor = LinkInfoProcessor.getInstance();
        } else if (packetTag.equals("cr")) {
            processor = (ChatRoomProcessor) ProcessorFactory.create(ChatRoomPresenter.class);
        } else if (packetTag.equals("cp")) {
            processor = (CirclePostProcessor) ProcessorFactory.create(CirclePostPresenter.class);
        } else if(packetTag.equals("crm")){
            processor = (ChatMessageProcessor) ProcessorFactory.create(ChatMessagePresenter.class);
        }else if (packetTag.equals("bu")) {
            processor = (PhotoInfoProcessor) ProcessorFactory.create(PhotoInfoPresenter.class);

        } else if (packetTag.equals("cym")) {
            processor = (MessageProcessor) ProcessorFactory.create(CommunityMessageApi.class);

        } else if (packetTag.equals("cyn")) {
            processor = (CommunityNoticeProcessor) ProcessorFactory.create(CommunityNoticeApi.class);
        } else {
            // The superclass is consulted only after every tag above, so a tag handled here takes
            // precedence over any base handling of the same tag.
            processor = super.createProcessor(packetTag);
        }
        return processor;
    }

}
