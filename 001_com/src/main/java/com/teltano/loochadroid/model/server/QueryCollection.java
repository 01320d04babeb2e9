package com.teltano.loochadroid.model.server;

import java.util.List;

/**
 * One page of a server list: its items and the paging cursors (before, after) and the "all"
 * flag that the server sets to "true" when nothing more is left to load.
 */
public interface QueryCollection<E> {

	public String getBefore();

	public void setBefore(String before);

	public String getAfter();

	public void setAfter(String after);

	public String getAll();

	public void setAll(String all);

	public List<E> getList();
}
