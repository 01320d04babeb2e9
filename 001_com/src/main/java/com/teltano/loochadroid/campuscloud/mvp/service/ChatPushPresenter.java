package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.processor.DataProcessor;

/**
 * Adds no members. It only types a DataProcessor over ChatPush.
 */
public interface ChatPushPresenter extends DataProcessor<ChatPush> {
}
