/*
 * Shows a menu of university services that flies in on start and flies out on a tap outside a menu
 * item, on back, or on close. In onCreate the menu buttons are wired to menuClickListener. When
 * logged in, onCreate also starts a UniversityCheckTask for the session's university id. The
 * static checkedUniversities map keeps the last check result, which decides whether the campus
 * hall button opens the school page at once or waits behind a loading dialog. On newer platforms
 * the screen captures top and bottom halves of itself and hands them through ImageCache to each
 * activity it starts, keyed by that activity's class name.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushCollegeNews;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.provider.processor.requests.UniversityProcessor;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.adapter.ApkDownloader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ImageCache;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ActMyUniversity extends Activity {
	private View rootView,backgroundView;
	private View topBar;
	private View leftRegion,rightRegion;
	private boolean exiting = false;
	private View closeButton;
	private UniversityCheckTask checkTask;
	/**
	 * Static, so results outlive this activity and are shared with checkAndOpenSchool. After each
	 * task finishes it holds only that task's university, mapped to whether it was found.
	 */
	private static Map<String,Boolean> checkedUniversities = new HashMap<String,Boolean>();
	private String universityId;
	/**
	 * Stays true until the first onStart plays the entrance animation. It is saved in
	 * onSaveInstanceState so a recreated activity does not replay it.
	 */
	private boolean firstEnter = true;
	
	/**
	 * Halves of the root view made by captureBackgroundHalves and published to ImageCache in
	 * startActivity; both are null until the first capture succeeds.
	 */
	private Bitmap topHalfBitmap;
	private Bitmap bottomHalfBitmap;
	
	private View.OnClickListener closeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			exitWithAnimation();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is restored only on recreation; a fresh launch keeps the default true.
		if(savedInstanceState!=null)
			firstEnter = savedInstanceState.getBoolean("firstEnter");
		setContentView(R.layout.layout_my_university);
		overridePendingTransition(0, 0);
		rootView = findViewById(R.id.id_my_unversity_root_view);
		backgroundView = findViewById(R.id.id_my_university_bg_view);
		topBar = findViewById(R.id.id_my_university_top_bar);
		leftRegion = findViewById(R.id.id_my_university_left_region);
		rightRegion = findViewById(R.id.id_my_university_right_region);
		closeButton = findViewById(R.id.id_my_university_close);
		leftRegion.setOnTouchListener(touchListener);
		rightRegion.setOnTouchListener(touchListener);
		closeButton.setOnClickListener(closeClickListener);
		// Must run after rootView is found, since it sets the cached image as the root background.
		applyCachedBackground();
		View container =  findViewById(R.id.id_my_university_body);
		// The body also uses the exit listener, so a tap that lands on it rather than on a menu
		// item closes the screen.
		container.setOnTouchListener(touchListener);
		findViewById(R.id.id_my_university_campus_hall)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_campus_news)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_schedule)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_study_cloud)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_jobs)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_cinema)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_assistant)
			.setOnClickListener(menuClickListener);
		findViewById(R.id.id_my_university_app_market)
			.setOnClickListener(menuClickListener);
		// The title extra is optional; when it is null or empty the layout's own title text stays.
		String title = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(title)) {
			TextView tvTitle = (TextView) findViewById(R.id.id_campus_head_title);
			tvTitle.setText(title);
		}
		universityId = AppSession.getUniversityId();
		// Pre-fetches the check result so a later campus hall tap can often open the school page
		// without waiting.
		startUniversityCheck();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Regions are made visible before their animations start so they show while flying in.
		if(firstEnter){
			firstEnter = false;
			backgroundView.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			leftRegion.setVisibility(View.VISIBLE);
			rightRegion.setVisibility(View.VISIBLE);
			backgroundView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			topBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			leftRegion.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_region_fly_right));
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_region_fly_left);
			rightRegion.startAnimation(anim);
		}
	}
	
	/**
	 * Uses the bitmap stored under this class's name with the key window_image. Nothing changes
	 * when there is no such bitmap or the platform check is false.
	 */
	private void applyCachedBackground(){
		if(supportsCurtainEffect()) {
			Bitmap cache = ImageCache.getInstance().getBitmap(getClass().getName(), "window_image");
			if(cache != null)
				rootView.setBackgroundDrawable(new BitmapDrawable(getResources(),cache));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(supportsCurtainEffect()) {
			// Deferred by 800 ms; captureBackgroundHalves does nothing once both halves exist.
			rootView.postDelayed(new Runnable(){
				@Override
				public void run() {
					captureBackgroundHalves();
				}
			}, 800);
		}
		
		// Set when a campus hall tap sent the user to log in. Clearing the map makes the next tap
		// wait for a fresh check under the new session.
		if(needsRefresh) {
			checkedUniversities.clear();
			startUniversityCheck();
		}
	}
	
	/**
	 * Synchronized because it is called both from the posted runnable and from startActivity. It
	 * splits the drawing cache at half its height and copies each half. For an odd height such as
	 * 801, each half is 400 rows (rows 0-399 and 400-799) and the last row is left out. If the
	 * drawing cache is null the halves stay null, and a later call tries again.
	 */
	private synchronized void captureBackgroundHalves() {
		if(topHalfBitmap == null || bottomHalfBitmap == null){
			rootView.setDrawingCacheEnabled(true);
			Bitmap rootViewCopy = rootView.getDrawingCache();
			if(rootViewCopy != null){
				int height = rootViewCopy.getHeight()/2;
				topHalfBitmap = Bitmap.createBitmap(rootViewCopy, 0, 0, rootViewCopy.getWidth(), height);
				bottomHalfBitmap = Bitmap.createBitmap(rootViewCopy, 0, height, rootViewCopy.getWidth(), height);
				rootViewCopy.recycle();
			}
			// The drawing cache is turned off and released again so the root view does not keep a
			// full-size copy.
			rootView.setDrawingCacheEnabled(false);
			rootView.destroyDrawingCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the halves and the root background. ImageCache is cleared as a whole, including
		// entries stored for other activities.
		topHalfBitmap = null;
		bottomHalfBitmap = null;
		rootView.setBackgroundDrawable(null);
		if(supportsCurtainEffect()) 
			ImageCache.getInstance().clear();
		// Cancels a pending check; the task holds the context only through a weak reference.
		if(checkTask!=null)
			checkTask.cancel(true);
	}

	/**
	 * The exiting flag makes repeated taps or back presses during the exit animation do nothing.
	 * Each view is made invisible before its fade or fly-out starts, so it stays hidden when the
	 * animation ends. Only the right region's animation finishes the activity, and the zero
	 * transition removes the system's own exit animation.
	 */
	private void exitWithAnimation(){
		if(!exiting){
			exiting = true;
			topBar.setVisibility(View.INVISIBLE);
			topBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			backgroundView.setVisibility(View.INVISIBLE);
			backgroundView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			Animation animLeft = AnimationUtils.loadAnimation(this,R.anim.left_region_fly_left);
			leftRegion.setVisibility(View.INVISIBLE);
			leftRegion.startAnimation(animLeft);
			Animation animRight = AnimationUtils.loadAnimation(this,R.anim.right_region_fly_right);
			animRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					ActMyUniversity.this.finish();
					ActMyUniversity.this.overridePendingTransition(0, 0);
				}
			});
			rightRegion.setVisibility(View.INVISIBLE);
			rightRegion.startAnimation(animRight);
		}
	}
	
	@Override
	public void onBackPressed() {
		exitWithAnimation();
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes every event so none pass through, and exits only when the finger lifts.
			if(event.getAction() == MotionEvent.ACTION_UP){
				exitWithAnimation();
			}
			return true;
		}
	};
	
	/**
	 * With no recorded result, the given task (or a new one if null) is awaited behind its loading
	 * dialog, and onPostExecute opens the school page when it dismisses that dialog. With a
	 * recorded result, true or false, the page opens at once. Example: a tap before the onCreate
	 * check finishes reuses that task and shows its dialog.
	 */
	public static void checkAndOpenSchool(UniversityCheckTask task, String universityName, boolean execBackTask, Context context){
		if(!checkedUniversities.containsKey(universityName)){
			if(task == null){
				task = new UniversityCheckTask(universityName,execBackTask,context);
				task.execute(2, new Void[0]);
			}
			task.getDialog(context).show();
		} else {
			openSchoolInfo(universityName,execBackTask,context);
		}
	}
	
	/**
	 * A missing or false check result puts tab_index 1 in the intent; a true result leaves it out.
	 * execBackTask adds the back extra and suppresses the launch animation.
	 */
	public static void openSchoolInfo(String universityName, boolean execBackTask, Context context) {
		Intent intent = new Intent();
		if(execBackTask){
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("back", true);
		}
		if(!checkedUniversities.containsKey(universityName)||!checkedUniversities.get(universityName))
			intent.putExtra("tab_index", 1);
		intent.setClass(context, ActCampusSchoolInfo.class);
		CampusActivityManager.launchIntent(context, intent);
	}
	
	/**
	 * Looks up a university name off the main thread and stores the outcome in
	 * checkedUniversities.
	 */
	public static class UniversityCheckTask extends TaskUtils.AsyncTaskBase<Void, Void, Boolean>{
		private LoadingDialog dialog;
		private String universityName;
		private WeakReference<Context> contextRef;
		private boolean openOnSuccess;
		private UniversityCheckTask(String universityName,boolean openOnSuccess,Context context){
			this.universityName = universityName;
			this.openOnSuccess = openOnSuccess;
			this.contextRef = new WeakReference<Context>(context);
		}
		
		/**
		 * Created lazily and reused, so repeated taps before completion show the same dialog.
		 */
		private LoadingDialog getDialog(Context context){
			if(dialog==null) {
				dialog = new LoadingDialog(context);
				dialog.setTitle(R.string.menu_dialog_default_title);
				dialog.setMessage(R.string.pull_to_refresh_more_label);
			}
			return dialog;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false for an empty name or when a lookup throws. containsUniversity is tried
			// first, and otherwise a non-null result from getUniversityInfo counts as found.
			Boolean isFind = Boolean.FALSE;
			try {
				if(!StringUtils.isEmpty(universityName)){
					if(UniversityProcessor.getInstance().containsUniversity(universityName))
						isFind = Boolean.TRUE;
					else
						isFind = UniversityProcessor.getInstance().getUniversityInfo(universityName) != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isFind;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing first leaves only this result in the shared map.
			checkedUniversities.clear();
			checkedUniversities.put(universityName, result);
			// The school page opens only if the dialog is showing. A check from
			// startUniversityCheck whose dialog was never shown just records its result.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				if(contextRef!=null &&contextRef.get() !=null)
					openSchoolInfo(universityName,openOnSuccess,contextRef.get());
			}
		}
	}
	
	/**
	 * True on API level 12 or later; every curtain-effect step in this class depends on it.
	 */
	public static boolean supportsCurtainEffect(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	public void openCinemaApp() {
		try {
			  final PackageManager packageManager = getPackageManager();
			  // When the package is not installed the launch intent is null, so startActivity
			  // throws and the catch falls back to downloading the installer.
			  Intent intent = packageManager.getLaunchIntentForPackage("cn.cmts");
			  startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ApkDownloader.download(this, "http://movie.js118114.com/E_movie.apk");
			}
	}
	
	/**
	 * For an intent with a target class, the halves are captured and stored in ImageCache under
	 * that class name with the keys top_image and bottom_image. The has_curtain_effect extra tells
	 * the target to use them. Intents without a component skip the capture but still lose the
	 * launch animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		if(supportsCurtainEffect()) {
			if(intent.getComponent() != null && !StringUtils.isEmpty(intent.getComponent().getClassName())) {
				captureBackgroundHalves();
				ImageCache.getInstance().putBitmap(intent.getComponent().getClassName(), "top_image", topHalfBitmap);
				ImageCache.getInstance().putBitmap(intent.getComponent().getClassName(), "bottom_image", bottomHalfBitmap);
				intent.putExtra("has_curtain_effect", true);
			}
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		super.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("firstEnter",firstEnter);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Does nothing when logged out. Otherwise it cancels any earlier task, so a single task is
	 * left to update the shared map.
	 */
	private void startUniversityCheck() {
		if(AccountManager.isLoggedIn()) {
			if(checkTask!=null)
				checkTask.cancel(true);
			checkTask = new UniversityCheckTask(universityId,true,ActMyUniversity.this);
			checkTask.execute(2, new Void[0]);
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Campus hall needs a login. Without one it opens the login page and sets needsRefresh
			// so onResume checks again. With one it passes the current checkTask to
			// checkAndOpenSchool to reuse.
			if(v.getId() == R.id.id_my_university_campus_hall ) {
				boolean flag = AccountManager.isLoggedIn();
				if(!flag) {
					needsRefresh = true;
					CampusActivityManager.startLoginPage(ActMyUniversity.this);
				} else {
					ActMyUniversity.checkAndOpenSchool(checkTask, universityId, true, ActMyUniversity.this);
				}
			} else if(v.getId() == R.id.id_my_university_campus_news) {
				Intent intent = new Intent(ActMyUniversity.this, ActCampusPushCollegeNews.class);
				// The type extra is sent here as the string "36", while the study cloud entry
				// sends the int 1.
				intent.putExtra("type", String.valueOf(36));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			} else if(v.getId() == R.id.id_my_university_schedule) {
				Intent intent = new Intent(ActMyUniversity.this, ActCampusCourse.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("back", true);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			} else if(v.getId() == R.id.id_my_university_study_cloud) {
				Intent intent = new Intent(ActMyUniversity.this, ActSyleNixInfos.class);
				intent.putExtra("type", 1);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			} else if(v.getId() == R.id.id_my_university_jobs) {
				Intent intent = new Intent();
				intent.putExtra("back", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(ActMyUniversity.this, ActCampusJobs.class);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			} else if(v.getId() == R.id.id_my_university_cinema) {
				openCinemaApp();
			} else if(v.getId() == R.id.id_my_university_assistant) {
				Intent intent = new Intent(ActMyUniversity.this, ActCampusAssistant.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			} else if(v.getId() == R.id.id_my_university_app_market) {
				Intent intent = new Intent(ActMyUniversity.this, ActSyleNixInfos.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				CampusActivityManager.launchIntent(ActMyUniversity.this, intent);
			}
		}
	};
	/**
	 * Declared after the listener but read by it and by onResume.
	 */
	private boolean needsRefresh = false;
	
}
