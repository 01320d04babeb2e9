package com.teltano.loochadroid.cachebean;

/**
 * Something that shows as a row of the conversation list.
 */
public interface IConversation {

	CacheConversation createConversation() throws IllegalArgumentException;
}
