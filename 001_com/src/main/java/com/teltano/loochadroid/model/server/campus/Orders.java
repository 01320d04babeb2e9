package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Orders extends CollectionBase<Order> {
	private static final long serialVersionUID = 1L;

	public ArrayList<Order> orders;

	@Override
	public List<Order> getList() {
		return orders;
	}
}
