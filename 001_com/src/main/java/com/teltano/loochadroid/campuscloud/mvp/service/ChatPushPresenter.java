package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.processor.JsonProcessor;

/**
 * Adds no members. It only types a JsonProcessor over ChatPush.
 */
public interface ChatPushPresenter extends JsonProcessor<ChatPush> {
}
