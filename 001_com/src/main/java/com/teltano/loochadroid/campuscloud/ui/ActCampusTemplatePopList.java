/*
 * Shows a tabbed set of ranking panels that share one music bar. onCreate reads the activity id,
 * type, attribute and template from the intent, lays out layout_template_ranks, and pins the music
 * bar to the bottom of foregroundPane. It then wires the RadioGroup so each tab calls one of four
 * show methods. Each show method hides the other three panels, pauses and stops their presenters
 * and removes them as MusicService state listeners. It then builds its own panel on first use,
 * adds it below the tabs and registers its presenter once, and finally shows, starts, resumes and
 * registers that panel with MusicService, so at most one panel is visible and listening at a time.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.ui.control.BestWorksControl;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplatePopList;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.TemplateOriginalList;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusTemplatePopList extends ActSlidingBase {
	private RelativeLayout groupLayout;
	private CampusTemplatePopList firstPopList;
	private CampusTemplatePopList secondPopList;
	private BestWorksControl bestWorksControl;
	private TemplateOriginalList originalList;
	private MessageItemHolder musicViewHolder;
	private String activityId;
	private int template;
	private String type;
	private View musicAreaView;
	/**
	 * Package-private, and null unless the intent carries an attribute extra. It is parsed to an
	 * int and masked when deciding whether to show the fourth tab.
	 */
	String attribute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
		if(getIntent().hasExtra("attribute")){
			attribute = getIntent().getStringExtra("attribute");
		}
		// Template defaults to 2 when absent.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			setTitleResource(R.string.top_ten_pop_list);
		}else{
			setTitleText(title);
		}
		// The body layout must be set before the findViewById calls below, because they look up
		// the tab and group views inside it.
		setBodyLayout(R.layout.layout_template_ranks);
		setPresenter(new BasePresenter());
		//设置是否隐藏原创列表选项
		if((ConvertUtil.stringToInt(attribute) & 0x10000000) == 0){
			// The fourth tab is hidden unless bit 0x10000000 of the parsed attribute is set. For
			// example, "268435456" keeps the tab, while "1" hides it.
			findViewById(R.id.id_tab_radio4).setVisibility(View.GONE);
		}

		// One music view and one holder are created here and handed to every panel, so all four
		// tabs share the same bar.
		musicAreaView = LayoutInflater.from(this).inflate(R.layout.layout_music_area, null);
		musicViewHolder = new MessageItemHolder(-1, musicAreaView, true, this);
		// The shared music bar is pinned to the bottom of foregroundPane, a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		foregroundPane.addView(musicAreaView,layoutParams);

		// Each panel is added to groupLayout on first use and stays there, hidden or shown.
		groupLayout = (RelativeLayout) findViewById(R.id.id_group_layout);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_tab_layout);
		// Tab ids map to the four show methods. The first three tabs also log a statistics event,
		// while the original-list tab logs none. The listener is attached before the first radio
		// button is checked, so that check runs showFirstPopList.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
				if (selectedId == R.id.id_tab_radio1) {
					StatisticsAgentUtil.onEvent(ActCampusTemplatePopList.this, "E_22_11_1");
					showFirstPopList();
				} else if (selectedId == R.id.id_tab_radio2) {
					StatisticsAgentUtil.onEvent(ActCampusTemplatePopList.this, "E_22_11_2");
					showSecondPopList();
				} else if (selectedId == R.id.id_tab_radio3) {
					StatisticsAgentUtil.onEvent(ActCampusTemplatePopList.this, "E_22_11_3");
					showBestWorks();
				}else if (selectedId == R.id.id_tab_radio4) {
					showOriginalList();
				}
			}
		});
		((RadioButton) findViewById(R.id.id_tab_radio1)).setChecked(true);
	}

	@Override
	public String getPageId() {
		return "P_22_11";
	}

	private RelativeLayout.LayoutParams createListParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Each panel sits below the tab strip and fills the rest of groupLayout. A new params
		// object is made for every panel added.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.id_tab_layout);
		return layoutParams;
	}

	/**
	 * Hiding comes first, so each outgoing panel is paused, stopped and removed from MusicService
	 * before this list registers. A panel built earlier is reused as the same instance when its
	 * tab is picked again.
	 */
	public void showFirstPopList() {
		if (secondPopList != null) {
			secondPopList.setVisibility(View.GONE);
			secondPopList.getPresenter().onPause();
			secondPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(secondPopList);
		}
		if(bestWorksControl!=null){
			bestWorksControl.setVisibility(View.GONE);
			bestWorksControl.getPresenter().onPause();
			bestWorksControl.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(bestWorksControl);
		}
		if(originalList!=null){
			originalList.setVisibility(View.GONE);
			originalList.getPresenter().onPause();
			originalList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(originalList);
		}
		if (firstPopList == null) {
			firstPopList = new CampusTemplatePopList(this);
			// This list is set up with index 0 and the second list with 1; otherwise the two are
			// configured alike.
			firstPopList.setActivity(0, activityId);
			firstPopList.setType(type);
			firstPopList.setTemplate(template);
			firstPopList.initViews(ActCampusTemplatePopList.this);
			firstPopList.setMusicViewHolder(musicViewHolder);
			groupLayout.addView(firstPopList, createListParams());
			// Added to the page presenter only inside the creation branch, so each panel's
			// presenter is registered once.
			getPresenter().addSubPresenter(firstPopList.getPresenter());
		}
		firstPopList.setVisibility(View.VISIBLE);
		// Start then resume runs on every show, mirroring the pause then stop run on every hide.
		firstPopList.getPresenter().onStart();
		firstPopList.getPresenter().onResume();
		MusicService.getInstance().addStateListener(firstPopList);
	}

	/**
	 * Same hide-then-show sequence as showFirstPopList, here for the list set up with index 1.
	 */
	public void showSecondPopList() {
		if (firstPopList != null) {
			firstPopList.setVisibility(View.GONE);
			firstPopList.getPresenter().onPause();
			firstPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(firstPopList);
		}
		if(bestWorksControl!=null){
			bestWorksControl.setVisibility(View.GONE);
			bestWorksControl.getPresenter().onPause();
			bestWorksControl.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(bestWorksControl);
		}
		if(originalList!=null){
			originalList.setVisibility(View.GONE);
			originalList.getPresenter().onPause();
			originalList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(originalList);
		}
		if (secondPopList == null) {
			secondPopList = new CampusTemplatePopList(this);
			secondPopList.setActivity(1, activityId);
			secondPopList.setType(type);
			secondPopList.setTemplate(template);
			secondPopList.initViews(ActCampusTemplatePopList.this);
			secondPopList.setMusicViewHolder(musicViewHolder);
			groupLayout.addView(secondPopList, createListParams());
			getPresenter().addSubPresenter(secondPopList.getPresenter());
		}
		secondPopList.setVisibility(View.VISIBLE);
		secondPopList.getPresenter().onStart();
		secondPopList.getPresenter().onResume();
		MusicService.getInstance().addStateListener(secondPopList);
	}

	/**
	 * Same hide-then-show sequence. BestWorksControl receives the activity id and type but no
	 * template.
	 */
	public void showBestWorks() {
		if (secondPopList != null) {
			secondPopList.setVisibility(View.GONE);
			secondPopList.getPresenter().onPause();
			secondPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(secondPopList);
		}
		if(firstPopList != null) {
			firstPopList.setVisibility(View.GONE);
			firstPopList.getPresenter().onPause();
			firstPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(firstPopList);
		}
		if(originalList!=null){
			originalList.setVisibility(View.GONE);
			originalList.getPresenter().onPause();
			originalList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(originalList);
		}
		if(bestWorksControl == null) {
			bestWorksControl = new BestWorksControl(this);
			bestWorksControl.setActivityId(activityId);
            bestWorksControl.setType(type);
			bestWorksControl.initViews(this);
			bestWorksControl.setMusicViewHolder(musicViewHolder);
			groupLayout.addView(bestWorksControl, createListParams());
			getPresenter().addSubPresenter(bestWorksControl.getPresenter());
		}
		bestWorksControl.setVisibility(View.VISIBLE);
		bestWorksControl.getPresenter().onStart();
		bestWorksControl.getPresenter().onResume();
		MusicService.getInstance().addStateListener(bestWorksControl);

	}

	/**
	 * Same hide-then-show sequence. TemplateOriginalList is configured through its presenter, with
	 * setActivityId2 taking the activity id and setSingerId taking the type string, and no
	 * initViews call is made for it here.
	 */
	private void showOriginalList() {
		if (secondPopList != null) {
			secondPopList.setVisibility(View.GONE);
			secondPopList.getPresenter().onPause();
			secondPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(secondPopList);
		}
		if(firstPopList != null) {
			firstPopList.setVisibility(View.GONE);
			firstPopList.getPresenter().onPause();
			firstPopList.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(firstPopList);
		}
		if(bestWorksControl!=null){
			bestWorksControl.setVisibility(View.GONE);
			bestWorksControl.getPresenter().onPause();
			bestWorksControl.getPresenter().onStop();
			MusicService.getInstance().removeStateListener(bestWorksControl);
		}
		if(originalList == null) {
			originalList = new TemplateOriginalList(this);
			originalList.getPresenter().setActivityId2(activityId);
			originalList.getPresenter().setSingerId(type);
			originalList.setMusicViewHolder(musicViewHolder);
			groupLayout.addView(originalList, createListParams());
			getPresenter().addSubPresenter(originalList.getPresenter());
		}
		// Like the other panels, it is started, resumed and registered with MusicService each time
		// its tab is chosen.
		originalList.setVisibility(View.VISIBLE);
		originalList.getPresenter().onStart();
		originalList.getPresenter().onResume();
		MusicService.getInstance().addStateListener(originalList);

	}

}
