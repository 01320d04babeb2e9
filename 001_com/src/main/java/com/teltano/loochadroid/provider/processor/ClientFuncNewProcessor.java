/*
 * Data processor for ClientFuncNewInfo items addressed by a long function id, with calls to set a
 * count or time, mark one read, and clear all.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ClientFuncNewInfo;

import java.net.ConnectException;

public interface ClientFuncNewProcessor extends DataProcessor<ClientFuncNewInfo> {
    /**
     * The only method here that declares HTTP and connection exceptions; the other four declare
     * none.
     */
    public void fetchNewInfos() throws HttpRequestStatusException, HttpException, ConnectException;

    public void updateNewInfoCount(long funcId, int cfnDataCount);

    public void setNewInfoTime(long funcId, long time);

    public void markNewInfoRead(long funcId);

    public void clearNewInfos();
}
