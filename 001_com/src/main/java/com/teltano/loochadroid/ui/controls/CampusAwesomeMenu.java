/*
 * Radial menu spread over a full circle, with eight items whose icons and target intents sit in
 * parallel arrays indexed by position. init builds one item per icon and registers the menu as its
 * own click listener. A click posts its work to run later. Most positions launch their prepared
 * intent and then finish the host activity unless it is ActMain, while position 2 opens either the
 * login page or the user's school.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.ActMain;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.college.ui.ActCampusInfoArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.college.ui.ActMyUniversity;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.ui.controls.awesomemenu.AwesomeMenu;
import com.teltano.loochadroid.ui.controls.awesomemenu.AwesomeMenuItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CampusAwesomeMenu extends AwesomeMenu implements AwesomeMenu.OnItemClickListener {

	public CampusAwesomeMenu(Context context) {
		super(context);
	}

	public CampusAwesomeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusAwesomeMenu(Context context, AttributeSet attrs, int explosionAngle) {
		super(context, attrs, explosionAngle);
	}

	private List<AwesomeMenuItem> menuItems;

	/**
	 * These are built in instance initializers, which run after the super constructor returns, so
	 * getContext() is available. Entry i must match menuIcons[i]. The same Intent objects are
	 * reused on every click, so extras added in onItemClick stay on them.
	 */
	private Intent[] menuIntents = { 
			new Intent(getContext(), ActMain.class),
			new Intent(getContext(), ActCampusUserRanks.class), 
			new Intent(getContext(), ActCampusSchoolInfo.class),
			new Intent(getContext(), ActCampusInfoArea.class).putExtra("code", "3").putExtra("title", getContext().getResources().getString(R.string.select_type_picture)),
			new Intent(getContext(), ActCampusInfoArea.class).putExtra("code", "4").putExtra("title", getContext().getResources().getString(R.string.select_type_music)),
			new Intent(getContext(), ActCampusInfoArea.class).putExtra("code", "6").putExtra("title", getContext().getResources().getString(R.string.select_type_voice)),
			new Intent(getContext(), ActCampusInfoArea.class).putExtra("code", "5").putExtra("title", getContext().getResources().getString(R.string.select_type_video)),
			new Intent(getContext(), ActCampusHomePKAreaInfo.class).putExtra("code", "7").putExtra("title", getContext().getResources().getString(R.string.select_type_pk)),
	};

	private int[] menuIcons = { R.drawable.ic_campus_cloud_home, R.drawable.ic_campus_cloud_photo, R.drawable.ic_campus_cloud_things, R.drawable.ic_campus_cloud_picture, R.drawable.ic_campus_cloud_audio, R.drawable.ic_campus_cloud_voice, R.drawable.ic_campus_cloud_video, R.drawable.ic_campus_cloud_pk };

	@Override
	public void init() {
		super.init();

		menuItems = new ArrayList<AwesomeMenuItem>();
		for (int i = 0; i < menuIcons.length; i++) {
			AwesomeMenuItem item = new AwesomeMenuItem(getContext());
			item.setImageResource(menuIcons[i]);
			item.setBackgroundResource(R.drawable.bg_menu_item);
			// Each item is tagged with its index into the icon and intent arrays.
			item.setTag(i);
			menuItems.add(item);
		}

		setItems(menuItems);
		setOnItemClickListener(this);
	}

	@Override
	protected int getCrossButtonBackground() {
		return R.drawable.transparent_background;
	}

	@Override
	protected int getCrossButtonImageSource() {
		return R.drawable.bg_addbutton;
	}

	@Override
	protected double getWholeAngle() {
		// 2π spreads the items over the whole circle.
		return 2 * Math.PI;
	}

	@Override
	public void onItemClick(final int position) {
		// Posted so that launching and finishing run after the click handling has returned.
		post(new Runnable() {
			@Override
			public void run() {
				Intent intent = menuIntents[position];
				switch (position) {
				// Position 1 falls through into default: it adds its own flag, then takes the
				// shared "home" flag and launch path.
				case 1:
					intent.putExtra("_is_friends_index", true);
				default:
					intent.putExtra("home", true);
					CampusActivityManager.launchIntent(getContext(), intent);
					// Any other host is finished after the launch, which requires the context to
					// be an Activity.
					if (!(getContext() instanceof ActMain)) {
						Logger.debug("CampusAwesomeMenu", "start");
						((Activity) getContext()).finish();
					}
					break;
				case 2:
					// Position 2 branches on login state: guests get the login page, and signed-in
					// users go through checkAndOpenSchool with their user id.
					if (!AccountManager.isLoggedIn()) {
						CampusActivityManager.startLoginPage(getContext());
					} else {
						ActMyUniversity.checkAndOpenSchool(null, AppSession.getUserId(), false, getContext());
					}
					break;
				}
			}
		});
	}
}
