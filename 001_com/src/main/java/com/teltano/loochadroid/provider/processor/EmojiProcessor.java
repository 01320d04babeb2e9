package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.EmojisDetail;

/**
 * Common parent of the cache and sync emoji interfaces; both keep EmojisDetail rows.
 */
public interface EmojiProcessor extends DataProcessor<EmojisDetail> {
}
