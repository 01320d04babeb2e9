/*
 * Shows a dialog listing string-resource labels, optionally extended with admin actions, and runs
 * the chosen entry through CommandManager with the stored Intent. fromActions turns varargs into
 * the EnumSet that show accepts, but only when LoochaNavigation.isAdVersion() is true; otherwise
 * it yields null and no admin entries appear. The static showMenu helpers create a new instance
 * per call, because each instance keeps the context, resource ids and intent of its one menu for
 * its click handler.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AdminActionMenu implements DialogInterface.OnClickListener {
	
	private static final String TAG = AdminActionMenu.class.getSimpleName();
	
	/**
	 * Returns null for null or empty input and whenever isAdVersion is false; show treats null
	 * like an empty set.
	 */
	public static EnumSet<AdminAction> fromActions(AdminAction... actions){
		
		EnumSet<AdminAction> actionSet = null;
		
		if(actions != null && actions.length > 0){
			if(LoochaNavigation.isAdVersion()){
				actionSet = EnumSet.noneOf(AdminAction.class);
				for(AdminAction action : actions){
					actionSet.add(action);
				}
			}
		}
		return actionSet;
	}
	
	/**
	 * Shows a new menu of the items and admin actions; see show.
	 */
	public static void showMenu(Context context, List<Integer> itemResIds, EnumSet<AdminAction> adminAction,
			String title, Intent data) {
		new AdminActionMenu().show(context, itemResIds, adminAction, title, data);
	}

	public static void showMenu(Context context, List<Integer> itemResIds, String title, Intent data) {
		new AdminActionMenu().show(context, itemResIds, title, data);
	}

	public Intent getIntent() {
		return intent;
	}

	private String title;

	private String[] items;

	private Context context;

	private List<Integer> itemResIds;

	private Intent intent;

	public void show(Context context, List<Integer> itemResIds, String title,
			Intent data) {
		show(context, itemResIds, null,title, data);
	}

	public void show(Context context, List<Integer> itemResIds,EnumSet<AdminAction> adminAction, 
			String title,
			Intent data) {

		// Each admin action adds its string resource id to the end of itemResIds, and a list
		// passed in by the caller is changed in place.
		if(adminAction != null && !adminAction.isEmpty()){
			if(itemResIds == null){
			   itemResIds = new ArrayList<Integer>();
			}
		    for(AdminAction action : adminAction){		    	
		    	itemResIds.add(action.getStringResource());
		    }
		}
		// Returns before anything is stored, so a menu with no entries neither hides the keyboard
		// nor shows.
		if (itemResIds == null || itemResIds.size() == 0) {
			return;
		}
		if (context instanceof ActFragmentBase) {
			ActFragmentBase actFragmentBase = (ActFragmentBase) context;
			actFragmentBase.hideKeyboard();
		}

		this.context = context;
		this.itemResIds = itemResIds;

		if (!CommonTextUtils.isBlank(title)) {
			this.title = title;
		} else {
			this.title = context.getString(R.string.menu_dialog_default_title);
		}

		this.intent = data;

		// Index i in items and in itemResIds refers to the same entry, which onClick depends on.
		items = new String[this.itemResIds.size()];
		for (int i = 0; i < this.itemResIds.size(); i++) {
			int itemResId = this.itemResIds.get(i);
			items[i] = context.getResources().getString(itemResId);
		}

		new CustomDialog.Builder(context)
		.setItems(items, this).build().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The resource id is the command key; e.g. tapping the second row executes
			// itemResIds.get(1). Any exception from the command is printed and swallowed.
			int resId = itemResIds.get(which);
			CommandManager.getInstance(context).execute(resId, intent, context, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
