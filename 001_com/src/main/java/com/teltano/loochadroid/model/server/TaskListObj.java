/*
 * Gives CollectionBase a list of CommunityTask items; getList hands back the live field, not a
 * copy.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

public class TaskListObj extends CollectionBase<CommunityTask>{
    public List<CommunityTask> list = new Vector<CommunityTask>();

   	@Override
	public List<CommunityTask> getList() { 
		return list;
	}
}
