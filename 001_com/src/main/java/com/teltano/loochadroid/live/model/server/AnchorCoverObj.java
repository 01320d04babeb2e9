/*
 * Wraps a server list of AnchorCover entries for CollectionBase, returning the deserialized list
 * field unchanged, which may be null.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnchorCoverObj extends CollectionBase<AnchorCover> {

	public List<AnchorCover> list;

	@Override
	public List<AnchorCover> getList() {
		return list;
	}
}
