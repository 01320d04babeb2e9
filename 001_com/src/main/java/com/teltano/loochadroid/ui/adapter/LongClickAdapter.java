/*
 * Header/footer adapter whose long-click handler lazily creates the admin action menu and then
 * calls onItemLongClick, which by default reports the click as unhandled.
 */
package com.teltano.loochadroid.ui.adapter;

import android.view.View;

import com.teltano.loochadroid.ui.dialog.AdminActionMenu;

public abstract class LongClickAdapter extends HeaderFooterAdapter implements View.OnLongClickListener {
	protected AdminActionMenu menuDialog;

	@Override
	public boolean onLongClick(View v) {
		if(menuDialog == null){
			menuDialog = new AdminActionMenu();
		}
		return onItemLongClick(v);
	}

    public boolean onItemLongClick(View v){
        return false;
    }
}
