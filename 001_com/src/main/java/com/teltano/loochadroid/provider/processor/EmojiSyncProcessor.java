/*
 * Emoji processor with two calls, deleting an emoji by id and counting emoji users for a user id.
 * Both declare request-status, HTTP and connection exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;

import java.net.ConnectException;

public interface EmojiSyncProcessor extends EmojiProcessor {
    public void deleteEmoji(String emojiId) throws HttpRequestStatusException, HttpException, ConnectException;

    public int countEmojiUsers(String userId) throws HttpRequestStatusException, HttpException, ConnectException;
}
