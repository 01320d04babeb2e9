/*
 * Declares fetching the gift list as one VideoGiftList, with request failures surfacing as the
 * declared status, HTTP or connection exceptions.
 */
package com.teltano.loochadroid.live.mvp.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.model.server.VideoGiftList;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;

public interface LiveGiftApi extends BaseProcessor {
    public VideoGiftList getGiftList() throws HttpRequestStatusException,HttpException,ConnectException;
}
