/*
 * Holds one page of game rankings read from JSON, with the caller's own rank kept apart in
 * self_rank; getList hands the ranks to CollectionBase.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameRanks extends CollectionBase<GameRank> {
	public int self_rank;
	public List<GameRank> ranks;

	@Override
	public List<GameRank> getList() {
		return ranks;
	}

	@Override
	public String getAfter() {
		// The paging cursor is the inherited index value, not a field of this class.
		return this.getIndex();
	}
}
