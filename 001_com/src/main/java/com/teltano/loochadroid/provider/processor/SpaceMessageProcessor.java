/*
 * Space message processor that also handles cache elements. It fetches messages for an id,
 * declaring network exceptions, and applies a QueryCollection of SpaceMessage results.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;

import java.net.ConnectException;

public interface SpaceMessageProcessor<E extends SpaceMessage> extends SpaceMessageBaseProcessor<E>, CacheElementProcessor {

    void fetchSpaceMessages(String id, Class<EntityProcessor> theClass) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Generic in F, so any QueryCollection subtype over SpaceMessage can be passed without a cast.
     */
    public <F extends QueryCollection<SpaceMessage>> void applyQuery(F entity);
}
