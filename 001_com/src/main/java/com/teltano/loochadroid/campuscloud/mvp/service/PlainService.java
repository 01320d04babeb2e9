package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.provider.processor.BaseProcessor;

/**
 * The registry key for MyClassifyCache: which of the user's small classifies have unread
 * messages.
 */
public interface PlainService extends BaseProcessor {

	/**
	 * True when the classify's message count differs from the count last marked read.
	 */
	boolean isUnread(String classifyId, Long count);

	/**
	 * Remembers count as the classify's read message count.
	 */
	void markRead(String classifyId, Long count);

	/**
	 * Clears the new flag of the cached classify row with this id.
	 */
	void markRead(String id);
}
