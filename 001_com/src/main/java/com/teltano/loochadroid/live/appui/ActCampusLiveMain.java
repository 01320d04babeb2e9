/*
 * Hosts the live-video main screen: a four-tab radio group swaps one BaseLayout page at a time
 * into the body container, and the camera button is handed to the presenter. Pages are built
 * lazily per tab id and kept in layoutCache, so each page keeps its presenter across tab switches.
 * The activity forwards its own resume, pause, stop and destroy to those page presenters.
 * updateUploadStatus drives the camera icon and a circular progress bar from upload status codes,
 * and while the status is -1 it arms a 60-second watchdog that forces the idle state if no further
 * update arrives.
 */
package com.teltano.loochadroid.live.appui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LiveHelper;
import com.teltano.loochadroid.live.mvp.presenter.CampusLiveMainPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshablePresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.CampusLiveMainPresenterImpl;
import com.teltano.loochadroid.live.mvp.view.CampusLiveMainView;
import com.teltano.loochadroid.live.mvp.view.impl.CampusLiveAttentionView;
import com.teltano.loochadroid.live.mvp.view.impl.CampusLiveRecommendView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveMineView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveNewView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.HashMap;

public class ActCampusLiveMain extends ActSlidingBase<CampusLiveMainPresenter<CampusLiveMainView>> implements
	View.OnClickListener, RadioGroup.OnCheckedChangeListener,CampusLiveMainView {
	private static final String logTag = ActCampusLiveMain.class.getSimpleName();
	RelativeLayout bodyLayout ;
	RadioGroup tabGroup ;
	RadioButton tabButton1;
	RadioButton tabButton2;
	RadioButton tabButton3;
	RadioButton tabButton4;
	ImageView cameraButton;
	Handler handler = new Handler();

	/**
	 * updateTitle casts every cached page to this interface, so each tab page must implement it;
	 * the returned int is passed to setTitleResource as a string resource id.
	 */
	public static interface PageTitleProvider{
		 int getPageTitle();
	}

	/**
	 * Re-runs the selection for the checked button: getLayoutForTab returns the cached page
	 * (refreshing it when its presenter is a RefreshablePresenter) and showLayout re-attaches it.
	 * Does nothing until a first layout has been shown.
	 */
	@Override
	public void refreshTab() {
		if(currentLayout != null) {
			showLayout(getLayoutForTab(tabGroup.getCheckedRadioButtonId()));
			updateTitle(tabGroup.getCheckedRadioButtonId());
		}
	}

	@Override
	public void updateUploadStatus(int status, int percent) {
		LogUtil.log(logTag, new Object[]{"status is ", status + ",percent" + percent});
		// Status 0 and 1 both mean idle: plain camera icon and hidden bar; any other status shows
		// the active icon and the bar.
		if(status == 0
				|| status == 1) {
			if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			cameraButton.setImageResource(R.drawable.ic_live_camera);
		} else {
			cameraButton.setImageResource(R.drawable.ic_live_camera_clicked);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);

				// A percent of 100 or more leaves the bar at its previous value.
				if (percent < 100) {
					progressBar.setProgress(percent);
				}
			}
		}
		// Every update cancels a pending watchdog, so it only fires after 60 seconds pass with no
		// further update while the last status was -1.
		handler.removeCallbacks(uploadTimeoutRunnable);
		if(status == -1) {
			handler.postDelayed(uploadTimeoutRunnable, 60 * 1000);
		}
		// Status 1 is reported as complete only while the bar reads below 100; this branch never
		// sets progress, so the value read is whatever the last non-idle update left.
		if(status == 1
				&& progressBar.getProgress() < 100) {
			getPresenter().onUploadComplete();
		}
	}

	/**
	 * Keyed by tab radio-button id; created in bindViews.
	 */
	HashMap<Integer,BaseLayout> layoutCache ;
	/**
	 * Page currently attached to bodyLayout; null until the first showLayout.
	 */
	BaseLayout currentLayout ;
	private CircleProgressBar progressBar;
	// Resets the upload state once an upload has stalled
	private Runnable uploadTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.log(logTag, new Object[]{"uploadOutimeRunnable"});
			// The failure toast appears only if the activity is still alive and the bar never
			// reached 100.
			if(!ActCampusLiveMain.this.isFinishing()) {
				if(progressBar.getProgress() < 100) {
					SystemUtil.showToast(getResources().getString(R.string.send_fail));
				}
			}
			AppFramework.dispatchEvent(4);
			AppFramework.dispatchEvent(2);
			// Passing status 1 returns the icon and bar to idle and may notify the presenter of
			// completion.
			updateUploadStatus(1, 100);
		}
	};

	/**
	 * bindViews must run before showLayout, which needs bodyLayout. The LiveHelper layout is shown
	 * first, then checking tab 1 goes through onCheckedChanged and replaces it with the tab-1
	 * page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_campus_live_main);
		bindViews();
		setPresenter(new CampusLiveMainPresenterImpl());
		showLayout(LiveHelper.getInstance().getMainLayout());
		tabGroup.check(R.id.id_live_main_tab_1);
	}

	public void bindViews(){
		bodyLayout= (RelativeLayout) findViewById(R.id.id_live_main_body);
		tabGroup = (RadioGroup) findViewById(R.id.id_live_main_tab_group);
		tabButton1 = (RadioButton) findViewById(R.id.id_live_main_tab_1);
		tabButton2 = (RadioButton) findViewById(R.id.id_live_main_tab_2);
		tabButton3 = (RadioButton) findViewById(R.id.id_live_main_tab_3);
		tabButton4 = (RadioButton) findViewById(R.id.id_live_main_tab_4);
		cameraButton= (ImageView) findViewById(R.id.id_live_main_camera_btn);
		progressBar = (CircleProgressBar)findViewById(R.id.id_downloading_progress);
		layoutCache = new HashMap<Integer,BaseLayout>();
		tabGroup.setOnCheckedChangeListener(this);
		cameraButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The attention and mine tabs need a logged-in user
		if(!LoochaCookie.isLoggedIn()
			&&(checkedId==R.id.id_live_main_tab_3||checkedId==R.id.id_live_main_tab_4)){
			// The radio group already records the new checked id here, while the previously shown
			// page stays on screen.
			CampusActivityManager.startLoginPage(this);
		}else{
			showLayout(getLayoutForTab(checkedId));
			updateTitle(checkedId);
		}
	}

	/**
	 * Detaches the current children, pausing their presenters, before adding the new page.
	 */
	public void showLayout(BaseLayout layout){
		removeAllLayouts();
		// A page that already carries layout params keeps them; only a page without params gets
		// MATCH_PARENT in both directions.
		if((RelativeLayout.LayoutParams)layout.getLayoutParams()==null) {
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		currentLayout = layout ;
		bodyLayout.addView(layout);
	}

	public void removeAllLayouts(){
		for(int i = 0 ; i < bodyLayout.getChildCount() ; i++){
			BaseLayout layout = (BaseLayout) bodyLayout.getChildAt(i);
			layout.getPresenter().onPause();
			bodyLayout.removeView(layout);
		}
	}

	/**
	 * First use of a tab builds its page, caches it and calls onStart; later uses call refresh
	 * when the presenter is a RefreshablePresenter. Every call ends with onResume. For example,
	 * tab 2 the first time gets onStart then onResume, and the second time refresh then onResume.
	 */
	public BaseLayout getLayoutForTab(int checkId){
		BaseLayout layout = layoutCache.get(checkId);
		if(layout==null){
			switch (checkId){
				case R.id.id_live_main_tab_1:layout = new CampusLiveRecommendView(this);break;
				case R.id.id_live_main_tab_2:layout = new LiveNewView(this);break;
				case R.id.id_live_main_tab_3:layout = new CampusLiveAttentionView(this);break;
				case R.id.id_live_main_tab_4:layout = new LiveMineView(this);break;
				default:break;
			}
			layoutCache.put(checkId,layout);
			layout.getPresenter().onStart();
		} else {
			if(layout.getPresenter() instanceof RefreshablePresenter) {
				((RefreshablePresenter) layout.getPresenter()).refresh();
			}
		}
		layout.getPresenter().onResume();
		return layout;
	}

	public void updateTitle(int checkId){
		setTitleResource(((PageTitleProvider)layoutCache.get(checkId)).getPageTitle());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_live_main_camera_btn:
				getPresenter().onCameraClick();
				break;
		}
	}

	/**
	 * If the checked button differs from the shown page, for instance after the login redirect
	 * left tab 3 or 4 checked, checking the page's button fires onCheckedChanged and shows that
	 * page again.
	 */
	@Override
	protected void onResume() {
		if(currentLayout != null){
			currentLayout.getPresenter().onResume();
			if(currentLayout instanceof CampusLiveRecommendView){
				tabButton1.setChecked(true);
			}else if(currentLayout instanceof LiveNewView){
				tabButton2.setChecked(true);
			}else if(currentLayout instanceof CampusLiveAttentionView){
				tabButton3.setChecked(true);
			}else if(currentLayout instanceof LiveMineView){
				tabButton4.setChecked(true);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(currentLayout != null){
			currentLayout.getPresenter().onPause();
		}
		super.onPause();
	}

	/**
	 * Only the shown page gets onPause before onStop; every cached page is stopped.
	 */
	@Override
	protected void onStop() {
		for(BaseLayout layout : layoutCache.values()){
			if(layout == currentLayout){
				layout.getPresenter().onPause();
			}
			layout.getPresenter().onStop();
		}
		super.onStop();
	}

	/**
	 * Same order as onStop, then onDestroy for every cached page.
	 */
	@Override
	protected void onDestroy() {
		for(BaseLayout layout :layoutCache.values()){
			if(layout == currentLayout){
				layout.getPresenter().onPause();
			}
			layout.getPresenter().onStop();
			layout.getPresenter().onDestroy();

		}
		super.onDestroy();
	}
}
