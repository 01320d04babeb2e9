/*
 * Reads cover information: one CoverInfo for a user id, or a CoverInfos collection for a space id.
 * Both declare request-status, HTTP and connection exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.CoverInfos;

import java.net.ConnectException;

public interface CoverInfoProcessor extends BaseProcessor {
    CoverInfo getCoverInfo(String userId) throws HttpRequestStatusException, HttpException, ConnectException;

    CoverInfos getCoverInfos(String space_id) throws HttpRequestStatusException, HttpException, ConnectException;
}
