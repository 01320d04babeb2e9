/*
 * Cursor-backed adapter for cached elements: each long click lazily creates the admin action menu,
 * reads the clicked view's element and position tags, and passes them to onItemLongClick, which by
 * default forwards to showMenu.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

public abstract class CacheElementAdapter<T extends CacheElement> extends CursorAdapterBase<T> implements View.OnLongClickListener{

	public CacheElementAdapter(Context context, int serverCaps) {
		super(context, serverCaps, null);
	}
	
	protected AdminActionMenu menuDialog;

	@Override
	public boolean onLongClick(View v) {
		if(menuDialog == null){
			menuDialog = new AdminActionMenu();
		}
		// A view with no position tag yields a null position; a tag of another type throws
		// ClassCastException.
		return onItemLongClick((T)v.getTag(R.id.cache_element),(Integer)v.getTag(com.teltano.loochadroid.vr.R.id.position));
		
	}
	
	public boolean onItemLongClick(T data,Integer position){
		return showMenu(data, position);
	}
}
