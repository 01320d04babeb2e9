/*
 * EmojisDetail data processor that can also report whether a detail id is present.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.EmojisDetail;

public interface EmojisDetailProcessor extends DataProcessor<EmojisDetail> {

    boolean hasEmojiDetail(String id);

}
