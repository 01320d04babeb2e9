package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusHistorys extends CollectionBase<BonusHistory> {
	private static final long serialVersionUID = 1L;

	public UserEntity user;
	public String avatar;
	public String id;
	public String money;
	public String name;
	public String recieveCount;
	public String sendCount;
	public List<BonusHistory> list;

	@Override
	public List<BonusHistory> getList() {
		return list;
	}
}
