/*
 * Shows a three-tab pair screen. Tapping a tab makes setSelected hide every list, build the chosen
 * list control (invite, conversations or complete) the first time, add it to the content area,
 * reset all built lists and start loading the chosen one. Meanwhile StatusCountTask fetches
 * per-status pair counts from the server on a background thread and stores them through
 * ApplicationUtil, and updateCounts copies the stored values into the three tab labels.
 * currentIndex and statusTask are the shared state. resume, pause and destroy are meant to follow
 * the host screen's lifecycle, and releaseControls also cancels a running count task.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseRecommendStudent;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PairAlreadyControl extends LinearLayout implements View.OnClickListener {
	protected View tabOne;
	protected View tabTwo;
	protected View tabThree;
	protected TextView countOne;
	protected TextView countTwo;
	protected TextView countThree;
	protected View indicatorOne;
	protected View indicatorTwo;
	protected View indicatorThree;
	private TextView remindText;
	private RelativeLayout contentArea;
	private PairConversationsControl conversationsControl;
	private InvitePairControl inviteControl;
	private PairCompleteControl completeControl;
	/**
	 * Index of the shown tab, 0 to 2; it starts at -1 so the setSelected(0) call made during
	 * construction passes the same-index check and builds the first list.
	 */
	private int currentIndex = -1;
	/**
	 * Latest count task; startStatusTask replaces it only once it is null or finished, so at most
	 * one fetch from this control runs at a time.
	 */
	private StatusCountTask statusTask;

	public PairAlreadyControl(Context context) {
		super(context);
		initViews();
	}

	public PairAlreadyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Called from both constructors, so the layout is inflated and tab one is built and loading as
	 * soon as the control exists; the tab views must be in the inflated layout or the
	 * setOnClickListener calls below throw a NullPointerException.
	 */
	protected void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
		tabOne = findViewById(R.id.id_campus_pair_1);
		tabTwo = findViewById(R.id.id_campus_pair_2);
		tabThree = findViewById(R.id.id_campus_pair_3);
		countOne = (TextView) findViewById(R.id.id_campus_pair_count_1);
		countTwo = (TextView) findViewById(R.id.id_campus_pair_count_2);
		countThree = (TextView) findViewById(R.id.id_campus_pair_count_3);
		indicatorOne = findViewById(R.id.id_campus_pair_indicator_1);
		indicatorTwo = findViewById(R.id.id_campus_pair_indicator_2);
		indicatorThree = findViewById(R.id.id_campus_pair_indicator_3);
		remindText = (TextView) findViewById(R.id.id_campus_pair_remind);
		contentArea = (RelativeLayout) findViewById(R.id.id_campus_pair_content_area);
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		tabThree.setOnClickListener(this);
		setSelected(0);
	}

	/**
	 * A subclass may return another layout, but it must carry the tab, indicator, remind and
	 * content ids, which are used without null checks; the count labels may be absent because
	 * updateCounts checks them.
	 */
	protected int getInflateLayout() {
		return R.layout.layout_campus_pair_tab;
	}

	@Override
	public void onClick(View v) {
		// Maps each tab view id to its index; clicks from any other view are ignored.
		if (v.getId() == R.id.id_campus_pair_1) {
			setSelected(0);
		} else if (v.getId() == R.id.id_campus_pair_2) {
			setSelected(1);
		} else if (v.getId() == R.id.id_campus_pair_3) {
			setSelected(2);
		}
	}

	/**
	 * A repeated tap on the shown tab returns at once, so no reload or count fetch happens.
	 * Otherwise the count fetch starts first, every built list is hidden, and only the chosen one
	 * is made visible below.
	 */
	public void setSelected(int index) {
		if (index == currentIndex)
			return;
		currentIndex = index;
		startStatusTask();
		if (conversationsControl != null) {
			conversationsControl.setVisibility(GONE);
		}
		if (inviteControl != null) {
			inviteControl.setVisibility(GONE);
		}
		if (completeControl != null) {
			completeControl.setVisibility(GONE);
		}
		switch (index) {
		case 0:
			indicatorOne.setVisibility(VISIBLE);
			indicatorTwo.setVisibility(INVISIBLE);
			indicatorThree.setVisibility(INVISIBLE);
			// Each list control is created, attached and added to contentArea once, on its first
			// selection, and is reused on later switches.
			if (inviteControl == null) {
				inviteControl = new InvitePairControl(getContext());
				inviteControl.onAttach(getContext());
				contentArea.addView(inviteControl);
			}
			// The invite list uses markNeedRefresh, while the other two set a force-refresh flag
			// that goes into their query selection arguments.
			inviteControl.markNeedRefresh();
			inviteControl.setVisibility(View.VISIBLE);
			remindText.setText(R.string.str_rush_remind_strive);
			remindText.setVisibility(VISIBLE);
			break;
		case 1:
			indicatorOne.setVisibility(INVISIBLE);
			indicatorTwo.setVisibility(VISIBLE);
			indicatorThree.setVisibility(INVISIBLE);
			if (conversationsControl == null) {
				conversationsControl = new PairConversationsControl(getContext());
				conversationsControl.onAttach(getContext());
				contentArea.addView(conversationsControl);
			}
			conversationsControl.requestForceRefresh();
			conversationsControl.setVisibility(View.VISIBLE);
			remindText.setText(R.string.str_rush_remind_flee);
			remindText.setVisibility(VISIBLE);
			break;
		case 2:
			indicatorOne.setVisibility(INVISIBLE);
			indicatorTwo.setVisibility(INVISIBLE);
			indicatorThree.setVisibility(VISIBLE);
			if (completeControl == null) {
				completeControl = new PairCompleteControl(getContext());
				completeControl.onAttach(getContext());
				contentArea.addView(completeControl);
			}
			completeControl.requestForceRefresh();
			completeControl.setVisibility(View.VISIBLE);
			// The complete tab has no reminder, so the line is removed from the layout rather than
			// left blank.
			remindText.setVisibility(GONE);
			break;
		}
		// reset runs on every built list before refreshSelected starts the chosen one loading, so
		// the load begins after the reset.
		refreshAllControls();
		refreshSelected();
	}

	/**
	 * Picks the control for currentIndex, e.g. currentIndex 2 with completeControl built selects
	 * completeControl, then sets it back to its first page with index "0" and starts loading.
	 * After construction currentIndex is 0 to 2 and that control exists, because setSelected
	 * builds it.
	 */
	public void refreshSelected() {
		AbstractControlPullToRefresh currentControl = null;
		if (conversationsControl != null && currentIndex == 1) {
			currentControl = conversationsControl;
		}
		if (inviteControl != null && currentIndex == 0) {
			currentControl = inviteControl;
		}
		if (completeControl != null && currentIndex == 2) {
			currentControl = completeControl;
		}
		currentControl.resetPage();
		currentControl.setIndex("0");
		currentControl.startLoading();
	}

	/**
	 * Only controls already built are reset; tabs never opened still hold null.
	 */
	public void refreshAllControls() {
		if (conversationsControl != null) {
			conversationsControl.reset();
		}
		if (inviteControl != null) {
			inviteControl.reset();
		}
		if (completeControl != null) {
			completeControl.reset();
		}
	}

	/** The screen shows this page again: the counts and the shown list load again. */
	public void resume() {
		// Controls for tabs never opened are null and skipped.
		for (AbstractControl control : new AbstractControl[] { inviteControl, conversationsControl, completeControl }) {
			if (control != null) {
				control.onResume();
			}
		}
		// Returning to the screen starts a new count fetch and reloads the shown list.
		startStatusTask();
		refreshSelected();
	}

	/** The screen goes out of view: the lists stop following their data. */
	public void pause() {
		for (AbstractControl control : new AbstractControl[] { inviteControl, conversationsControl, completeControl }) {
			if (control != null) {
				control.onPause();
			}
		}
	}

	public void destroy() {
		releaseControls();
	}

	/**
	 * Detaches each built list and cancels a running count task with interruption; the field is
	 * cleared so a later startStatusTask creates a new task.
	 */
	public void releaseControls() {
		if (conversationsControl != null) {
			conversationsControl.onDetach();
		}
		if (inviteControl != null) {
			inviteControl.onDetach();
		}
		if (completeControl != null) {
			completeControl.onDetach();
		}
		if (statusTask != null) {
			statusTask.cancel(true);
			statusTask = null;
		}
	}

	/**
	 * Reads the three counts stored by StatusCountTask and formats each with
	 * R.string.personal_count: tab one shows the invite count, tab two the conversation count and
	 * tab three the complete count. A count view missing from the layout is skipped.
	 */
	public void updateCounts() {
		int conversations_count = ApplicationUtil.getLoochaInt(getContext(), AppSession.KEY_PAIR_INVITE_COUNT);
		int invites_count = ApplicationUtil.getLoochaInt(getContext(), AppSession.KEY_PAIR_CONVERSATION_COUNT);
		int complete_count = ApplicationUtil.getLoochaInt(getContext(), AppSession.KEY_PAIR_COMPLETE_COUNT);
		if (countOne != null) {
			countOne.setText(getResources().getString(R.string.personal_count, conversations_count));
		}
		if (countTwo != null) {
			countTwo.setText(getResources().getString(R.string.personal_count, invites_count));
		}
		if (countThree != null) {
			countThree.setText(getResources().getString(R.string.personal_count, complete_count));
		}
	}

	/** Fetches the pair count per status from the server and caches it. */
	public static class StatusCountTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Weak so a pending fetch does not keep the control and its views alive; once the control
		 * is collected, the label updates are skipped.
		 */
		private WeakReference<PairAlreadyControl> ownerRef;

		public StatusCountTask(PairAlreadyControl ownerRef) {
			this.ownerRef = new WeakReference<PairAlreadyControl>(ownerRef);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the tabs show the last stored counts at
			// once.
			if (ownerRef != null && ownerRef.get() != null) {
				ownerRef.get().updateCounts();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Requests the counts for the current user with task_id 1.
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("user_id", AccountManager.getUserId());
			urlParams.put("task_id", String.valueOf(1));
			try {
				ServerResponseRecommendStudent serverResonse = RecommendProcessor.getInstance().requestAs(
						urlParams, UrlConstant.recommendTask, ServerResponseRecommendStudent.class);
				if (serverResonse != null && serverResonse.getTaskUserInfos() != null) {
					// Status keys 0, 1 and 2 map to the invite, conversation and complete counts,
					// and a missing key stores 0; e.g. a map {1=3} stores invite 0, conversation
					// 3, complete 0. A null response, null user info or null map leaves the stored
					// counts unchanged yet still returns true.
					Map<Integer, Integer> count_status = serverResonse.getTaskUserInfos().getStatusCount();
					if (count_status != null) {
						AppContext app = AppContext.getInstance();
						if (count_status.containsKey(0)) {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_INVITE_COUNT, count_status.get(0));
						} else {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_INVITE_COUNT, 0);
						}
						if (count_status.containsKey(1)) {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_CONVERSATION_COUNT, count_status.get(1));
						} else {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_CONVERSATION_COUNT, 0);
						}
						if (count_status.containsKey(2)) {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_COMPLETE_COUNT, count_status.get(2));
						} else {
							ApplicationUtil.setLoochaInt(app, AppSession.KEY_PAIR_COMPLETE_COUNT, 0);
						}
					}
				}
			} catch (Exception e) {
				// Any failure is logged and reported as false, so onPostExecute leaves the labels
				// as they were.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Only a successful fetch, with the control still reachable, refreshes the labels from
			// the newly stored values.
			if (aBoolean && ownerRef != null && ownerRef.get() != null) {
				ownerRef.get().updateCounts();
			}
		}
	}

	public void startStatusTask() {
		// A task still pending or running is left alone and this call does nothing; a finished one
		// is replaced, since an AsyncTask instance can be executed only once.
		if (statusTask == null || statusTask.getStatus() == AsyncTask.Status.FINISHED) {
			statusTask = null;
			statusTask = new StatusCountTask(this);
			statusTask.execute();
		}
	}
}
