/*
 * Collects labelled actions with payloads and shows their labels as a list in a CustomDialog. When
 * a row is tapped, it reports that entry's id and payload to the ActionSelectionListener. Items
 * are added with addItem before show, and show builds a fresh dialog from the current labels each
 * time. Any dismissal of the dialog clears the item list and drops the dialog, so the menu must be
 * refilled before it is shown again.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuController implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	public interface ActionSelectionListener {

		void onItemSelected(int actionId, Object payload);
	}
	
	/**
	 * Two items are equal when their actionId matches, and addItem relies on this to skip
	 * duplicates; label and payload are ignored.
	 */
	static class ActionItem {

		public int actionId;

		public String label;

		public Object payload;

		@Override
		public boolean equals(Object o) {
			if (o instanceof ActionItem && o != null) {
				return this.actionId == ((ActionItem) o).actionId;
			}
			return super.equals(o);
		}
	}

	private Context context;

	private ActionSelectionListener listener;

	private List<ActionItem> items;

	private CustomDialog.Builder dialogBuilder;

	private CustomDialog dialog;

	private String pendingTitle;

	public ActionMenuController(Context context, ActionSelectionListener listener) {
		this.context = context;
		this.listener = listener;
		initItems();
		initBuilder();
	}

	private void initItems() {
		items = new ArrayList<ActionMenuController.ActionItem>();
	}

	private void initBuilder() {
		dialogBuilder = new CustomDialog.Builder(this.context);
	}

	public void setTitle(String title) {
		this.pendingTitle = title;
	}

	public void setTitle(int titleResId) {
		this.pendingTitle = this.context.getString(titleResId);
	}

	/**
	 * Items with a null label or payload are dropped silently. A second item with an id already in
	 * use is ignored, so the first label and payload stay.
	 */
	public void addItem(int resId, String label, Object payload) {
		if (label != null && payload != null) {
			ActionItem item = new ActionItem();
			item.actionId = resId;
			item.label = label;
			item.payload = payload;
			if (!items.contains(item)) {
				items.add(item);
			}
		}
	}

	private void reset() {
		clearItems();
		dismissDialog();
	}

	private void clearItems() {
		items.clear();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog had already closed, so isShowing reports false
		// afterwards.
		dialog = null;
	}

	public void show() {
		// With no items, nothing is built and dialog stays as it was.
		if (items != null && items.size() > 0) {
			dialogBuilder.setItems(getItemLabels(), this);
			dialog = dialogBuilder.build();
			dialog.setOnDismissListener(this);
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Labels keep the insertion order of items, so the row position which in onClick maps to the
	 * same index in items.
	 */
	private String[] getItemLabels() {
		String[] result = null;
		int size = items.size();
		result = new String[size];
		for (int i = 0; i < size; i++) {
			ActionItem item = items.get(i);
			result[i] = item.label;
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (items != null && items.size() > 0) {
			// which is the row position from the dialog, so it indexes items directly; e.g. the
			// third added item arrives as 2.
			ActionItem actionItem = items.get(which);
			if (actionItem == null || listener == null) {
				return;
			}
			listener.onItemSelected(actionItem.actionId, actionItem.payload);
        }
        this.dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs reset, which empties items, so a later show without new addItem calls does nothing.
		reset();
	}
}
