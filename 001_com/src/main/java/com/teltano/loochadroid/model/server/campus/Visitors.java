/*
 * A page of visitors with a total sum, today's count and an all flag; the list starts empty.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Visitors extends CollectionBase<Visitor> {

	public List<Visitor> visitors;
	public long sum;
	public int today;
	public boolean all;

	public Visitors() {
		this.visitors = new Vector<Visitor>();
	}

	@Override
	public List<Visitor> getList() {
		return this.visitors;
	}

	/**
	 * The paging cursor is the number of visitors in this list, so a page of 20 items gives "20".
	 */
	@Override
	public String getBefore() {
		return String.valueOf(this.visitors.size());
	}

	@Override
	public String getAll() {
		return String.valueOf(this.all);
	}
}
