/*
 * Wraps a page of ThemeTop items for the collection base class, giving index as the paging cursor
 * and all as the end-of-list flag, both as strings.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeList extends CollectionBase<ThemeTop> {

	private static final long serialVersionUID = -3277950764501796743L;
	public List<ThemeTop> themes;
	public int index;
	public boolean all;
	@Deprecated
	public int type = -1;

	public ThemeList(){
		this.themes = new Vector<ThemeTop>();
	}
	@Override
	public String getAfter() {
		return String.valueOf(index);
	}

	@Override
	public String getAll() {
		return String.valueOf(all);
	}

	/**
	 * When the deprecated type has been set, the first call copies it onto every theme and resets
	 * it to -1, so later calls return the list untouched.
	 */
	@Override
	public List<ThemeTop> getList() {
		if(type != -1){
			for(ThemeTop item : themes){
				item.type = type;
			}
			type = -1;
		}
		return themes;
	}

}
