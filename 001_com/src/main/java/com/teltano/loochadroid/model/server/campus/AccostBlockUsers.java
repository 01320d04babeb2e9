package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of the users the signed-in user blocked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccostBlockUsers extends CollectionBase<AccostBlockUser> {
	private static final long serialVersionUID = 1L;

	public List<AccostBlockUser> users = new ArrayList<AccostBlockUser>();

	@Override
	public List<AccostBlockUser> getList() {
		return users;
	}
}
