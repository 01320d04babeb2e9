/*
 * Holds a name and an optional alias and chooses which of them to show.
 */
package com.teltano.loochadroid.c;

import android.text.TextUtils;

public class NameAliasPair {
	private String name;
	private String alias;
	public String label;
	public boolean aliasDisabled = false;

	public NameAliasPair(String name,String alias) {
		update(name,alias);
	}

	/**
	 * A null or empty argument leaves the current value in place, so update can set either field
	 * but can never clear it.
	 */
	public void update(String name,String alias){
		if(!TextUtils.isEmpty(name)){
			this.name = name;
		}
		if(!TextUtils.isEmpty(alias)){
			this.alias = alias;
		}
	}

	public String getName() {
		return name;
	}

	public String getDisplayName(){
		// Shows the alias only when it is non-empty and aliasDisabled is false; otherwise shows
		// the name, which may be null.
		return aliasDisabled || TextUtils.isEmpty(alias) ? name : alias;
	}

	public String getAlias() {
		return alias;
	}
}
