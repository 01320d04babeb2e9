/*
 * Per-entity contract keyed by string: presence and deletion checks, plus a callback that takes an
 * entity once it has loaded.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.ServerEntity;

public interface EntityProcessor<E extends ServerEntity> extends BaseProcessor {

    public boolean hasEntity(String key);

    public boolean isEntityDeleted(String key);

    public void onLoaded(E entity);

}
