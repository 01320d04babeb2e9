/*
 * Declares one call that lists VRVideo entries for a space id, declaring the same three
 * exceptions.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.net.ConnectException;
import java.util.List;

public interface VRVideoService extends BaseProcessor {

    List<VRVideo> listVRVideos(String spaceId) throws HttpRequestStatusException, HttpException, ConnectException;
}
