package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Shows a menu of string resources for an item and reports the chosen entry (its string resource
 * id) together with the item.
 */
public class MenuDialogHelper {

    /** Gets the chosen entry. */
    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int itemId, Object parent);
    }

    private final OnMenuItemSelectedListener listener;

    public MenuDialogHelper(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the entries of itemResIds for parent; title names the item.
     */
    public void showMenu(Context context, String title, final List<Integer> itemResIds, final Object parent) {
        String[] labels = new String[itemResIds.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(itemResIds.get(i));
        }
        new ConfirmDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onMenuItemSelected(itemResIds.get(which), parent);
            }
        }).create().show();
    }
}
