package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LikeGifts extends CollectionBase<LikeGift> {
	private static final long serialVersionUID = 1L;

	public List<LikeGift> likes;
	public StoreUser user;

	@Override
	public List<LikeGift> getList() {
		return likes;
	}
}
