/*
 * Shows a frameless category menu and turns a tap on one of its items into an activity launch.
 * Items with a screen of their own (school, test, PK, pair and the classify list) start that
 * activity and dismiss at once. Home and the four media items instead set a subject type and a
 * title, then reach one shared launch of ActWaterfallSubject at the end of onClick. Only the media
 * items also begin a statistics record before launching, and a tap on the root view outside any
 * item just dismisses.
 */
package com.teltano.loochadroid.college.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.college.appui.ActWaterfallSubject;
import com.teltano.loochadroid.college.ui.ActCampusLoveArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.college.ui.ActCampusPushClassify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.MenuItemView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ScreeningDialog extends Dialog implements View.OnClickListener {
	// subject type -> activity that shows it
	public final static SparseArray<Class<?>> subjectClasses;
	static {
		subjectClasses = new SparseArray<Class<?>>();
		subjectClasses.put(11, ActWaterfallSubject.class);
		subjectClasses.put(12, ActWaterfallSubject.class);
		subjectClasses.put(13, ActWaterfallSubject.class);
		subjectClasses.put(14, ActWaterfallSubject.class);
		subjectClasses.put(15, ActWaterfallSubject.class);
		subjectClasses.put(16, ActWaterfallSubject.class);
		subjectClasses.put(17, ActWaterfallSubject.class);
		subjectClasses.put(18, ActWaterfallSubject.class);
		subjectClasses.put(19, ActWaterfallSubject.class);
		subjectClasses.put(56, ActWaterfallSubject.class);
		subjectClasses.put(57, ActWaterfallSubject.class);
		subjectClasses.put(58, ActWaterfallSubject.class);
		subjectClasses.put(59, ActWaterfallSubject.class);
		subjectClasses.put(33, ActCampusPush.class);
		subjectClasses.put(34, ActCampusPush.class);
		subjectClasses.put(31, ActCampusPush.class);
		subjectClasses.put(30, ActCampusPush.class);
		subjectClasses.put(32, ActCampusPush.class);
		subjectClasses.put(36, ActCampusPush.class);
		
		subjectClasses.put(20, ActWaterfallSubject.class);
		subjectClasses.put(21, ActWaterfallSubject.class);
		subjectClasses.put(22, ActWaterfallSubject.class);
		subjectClasses.put(23, ActWaterfallSubject.class);
		subjectClasses.put(24, ActWaterfallSubject.class);

	}


	/**
	 * The Context given to the constructor is used to inflate the layout, to launch intents and to
	 * resolve the title string.
	 */
	private Context context;
	/**
	 * Loaded once in the constructor and shared by every click, so each tapped item replays the
	 * same animation object.
	 */
	private Animation enterAnimation;

	public ScreeningDialog(Context context) {
		super(context, R.style.CustomDialog_NoFrame);
		this.context = context;
		enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_type_push_up_fade);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so the root's own layout params are not applied until
		// setContentView attaches the view.
		View view = LayoutInflater.from(this.context).inflate(R.layout.layout_screening_dialog, null);
		setContentView(view);
		// Item views register their own listeners and take their taps, so only taps that land on
		// the root itself reach this dismiss.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		MenuItemView homeItem = (MenuItemView) view.findViewById(R.id.id_home);
		// The label depends on the cached subject type: 1 gives the "hotest" string and any other
		// value gives "newest". onClick applies the same rule to the title it passes on.
		homeItem.setText(getContext().getResources().getString(CacheWaterfall
				.getSubjectType() == 1?R.string.hotest : R.string.newest));
		homeItem.setOnClickListener(this);
		view.findViewById(R.id.id_school).setOnClickListener(this);
		view.findViewById(R.id.id_picture).setOnClickListener(this);
		view.findViewById(R.id.id_music).setOnClickListener(this);
		view.findViewById(R.id.id_voice).setOnClickListener(this);
		view.findViewById(R.id.id_video).setOnClickListener(this);
		view.findViewById(R.id.id_pk).setOnClickListener(this);
		view.findViewById(R.id.id_pair).setOnClickListener(this);
		view.findViewById(R.id.id_test).setOnClickListener(this);
		view.findViewById(R.id.id_daqian_world).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The animation starts on the tapped view, but most branches dismiss right after, so it
		// may not be seen to finish.
		v.startAnimation(enterAnimation);
		// Both defaults are -1, and every case that breaks out of the switch sets subjectType and
		// resTitle, so the shared launch below never reads the -1 values.
		int resTitle = -1;
		SimpleStatisticModel simpleStatisticModel = null;
		int subjectType = -1;
		Intent intent = new Intent();
		switch (v.getId()) {
		// Home reuses the cached subject type: a cached 1 sends type 1 with the "hotest" title,
		// and a cached 7 sends type 7 with "newest". No statistic is recorded.
		case R.id.id_home:
			subjectType = CacheWaterfall.getSubjectType();
			resTitle  = (CacheWaterfall.getSubjectType()==1? R.string.hotest : R.string.newest)   ;
			break;
		// Direct-launch branches return before the shared tail, so they never set the "home",
		// "type" or "title" extras.
		case R.id.id_school:
			intent.setClass(context, ActCampusSchoolInfo.class);
			CampusActivityManager.launchIntent(context, intent);
			dismiss();
			return ;
		case R.id.id_test:
			intent.setClass(context, ActCampusFunnyTestMain.class);
			CampusActivityManager.launchIntent(context, intent);
			dismiss();
			return; 
		case R.id.id_daqian_world:
			intent.setClass(context, ActCampusPushClassify.class);
			CampusActivityManager.launchIntent(context, intent);
			dismiss();
			return; 
		case R.id.id_picture:
			subjectType = 3;
			resTitle = R.string.select_type_picture;
			simpleStatisticModel = new SimpleStatisticModel("ClassifyPhoto");
			break;
		case R.id.id_music:
			subjectType = 4;
			resTitle = R.string.select_type_music;
			simpleStatisticModel = new SimpleStatisticModel("ClassifyMusic");
			break;
		case R.id.id_voice:
			subjectType = 6;
			resTitle = R.string.select_type_voice;
			simpleStatisticModel = new SimpleStatisticModel("ClassifyVoice");
			break;
		case R.id.id_video:
			subjectType = 5;
			resTitle = R.string.select_type_video;
			simpleStatisticModel = new SimpleStatisticModel("ClassifyVideo");
			break;
		case R.id.id_pk:
			intent.setClass(context, ActCampusHomePKAreaInfo.class);
			CampusActivityManager.launchIntent(context, intent);
			dismiss();
			return;
		case R.id.id_pair:
			intent.setClass(context, ActCampusLoveArea.class);
			CampusActivityManager.launchIntent(context, intent);
			dismiss();
			return;
		// Views with any other id are ignored: no launch and no dismiss.
		default:
			return;
		}
		// Home leaves the model null, so only the four media items record a statistic.
		if (simpleStatisticModel != null) {
			StatisticManager.getInstance().onBegin(simpleStatisticModel);
		}
		intent.setClass(context, ActWaterfallSubject.class);
		// ActWaterfallSubject receives "home" as false, the subject type as an int, and a title
		// that is already resolved to text here instead of a resource id.
		intent.putExtra("home", false);
		intent.putExtra("type", subjectType);
		intent.putExtra("title", context.getString(resTitle));
		CampusActivityManager.launchIntent(context, intent);
		dismiss();
	}
}
