/*
 * Base cursor adapter with selection support that logs the concrete subclass's simple name when
 * built, creates an admin action menu on first long click and skips null observers on unregister.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;

import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.utils.LogUtil;

/**
 * The base adapter.
 */

public abstract class AbstractCampusAdapter extends SelectableCursorAdapter {
    protected AdminActionMenu longClickDialog;

    public AbstractCampusAdapter(Context context, int layout) {
        super(context, layout);
        LogUtil.log("AbstractCampusAdapter",getClass().getSimpleName());
    }

    /**
     * The menu is built only once and reused. Returning false leaves the long click unhandled.
     */
    public boolean onItemLongClick(View v) {
        if (longClickDialog == null)
            longClickDialog = new AdminActionMenu();
        return false;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }
}
