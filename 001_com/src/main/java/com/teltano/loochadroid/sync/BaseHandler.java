/*
 * Abstract base for sync handlers of entity type E: subclasses apply an entity locally through
 * updateLocal and remotely through syncRemote, and report their entity class.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.utils.ApplicationUtil;

public abstract class BaseHandler<E> {
    public abstract void updateLocal(E entity) throws Exception;
    public abstract void syncRemote(E entity) throws Exception;
    public abstract Class<Object> getEntityClass();
    /**
     * The default refuses a retry for any entity, result code or time.
     */
    public boolean canRetry(E entity, int resultCode, long nTime){
        return false;
    }
    public boolean onNetworkError(E entity) {
    	ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later), 0, 0);
    	return true;
    }
}
