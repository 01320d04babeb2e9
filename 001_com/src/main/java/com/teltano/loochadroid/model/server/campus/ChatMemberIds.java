package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMemberIds extends CollectionBase<ChatMemberId> {
	private static final long serialVersionUID = 1L;

	public List<ChatMemberId> list = new ArrayList<ChatMemberId>();

	@Override
	public List<ChatMemberId> getList() {
		return list;
	}
}
