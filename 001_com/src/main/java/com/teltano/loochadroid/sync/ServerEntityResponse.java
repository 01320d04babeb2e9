/*
 * Lets handlers read a server reply's status string and its parsed entity through a single type.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.model.server.ServerEntity;

public interface ServerEntityResponse<E extends ServerEntity> {

	public String getStatus();

	public E getServerEntity();

}
