/*
 * Wraps a list of monthly privileges; isAll() reports true when the list is null or empty.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

public class SFTelecomUserPrivileges implements Serializable {
	public boolean isAll(){
		return null==list||list.isEmpty();
	}

	public List<SFTelecomUserPrivilege> list;

}
