/*
 * Selectable cursor adapter with a lazily created admin action menu for long clicks; the default
 * handler reports them unhandled.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;

import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

public abstract class LongClickSelectAdapter extends CursorSelectAdapter {
	protected AdminActionMenu menuDialog;

	public LongClickSelectAdapter(Context context, int serverCaps) {
		super(context, serverCaps);
	}

	public boolean onItemLongClick(View v){
		if(menuDialog == null){
			menuDialog = new AdminActionMenu();
		}
		return false;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored rather than passed to the superclass.
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}
	};
}
