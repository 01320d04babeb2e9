/*
 * Processor contract for hot messages: it reads ignored ids for an id, optionally by type, stores
 * an ignored entry, and loads hot and recent message lists from a last id or a send time.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.util.List;

public interface HotMessageService extends BaseProcessor {
    List<String> loadIgnoreList(String id);
    List<String> loadIgnoreList(String id, String type);
    void addIgnored(CacheIngoreHotMessage cacheHotMessage);
    List<String> loadHotMessages(String lastId);
    List<String> loadRecentMessages(String sendTime);
}
