/*
 * Emoji processor adding two reads: one CacheEmojisDetail by id, and an emoji count for a user id.
 * Both declare request-status, HTTP and connection exceptions that callers must handle.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;

import java.net.ConnectException;

public interface CacheEmojiProcessor extends EmojiProcessor {

    public CacheEmojisDetail getEmojiDetail(String id) throws HttpRequestStatusException, HttpException, ConnectException;

    public int countEmojis(String userId) throws HttpRequestStatusException, HttpException, ConnectException;
}
