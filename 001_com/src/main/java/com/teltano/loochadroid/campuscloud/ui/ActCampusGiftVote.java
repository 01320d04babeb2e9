/*
 * Lets the user send a gift for an activity. The intent supplies the target CacheUser and an
 * activity id string; the commodities for that id are fetched in the background, one is chosen,
 * and it is shown in a CustomDialog built around a GiftVoteView. The fetched list and its id are
 * kept in static fields, so reopening for the same id skips the fetch until resetCache clears
 * them. The PRE_SMALL extra controls the choice: when absent, the first commodity is picked and a
 * name chooser is offered; true or false picks the smallest or largest id. Dismissing the gift
 * dialog ends the activity, with RESULT_OK when a gift was sent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusGiftVote extends ActLoochaBase implements DialogInterface.OnDismissListener {
	private CacheUser cacheUser;
	private String activitiesInfo;
	/**
	 * Left null when the intent has no PRE_SMALL extra; null is a distinct mode that enables the
	 * commodity chooser.
	 */
	Boolean preSmall;
	private LoadCommoditiesTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent()!=null&&getIntent().hasExtra("PRE_SMALL")){
			preSmall = getIntent().getBooleanExtra("PRE_SMALL", true);
		}
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			cacheUser = (CacheUser) getIntent().getSerializableExtra("cache_user");
			activitiesInfo = getIntent().getStringExtra("_activities_info");
		}
		// Both the target user and a non-blank activity id are required; otherwise the activity
		// closes without showing anything.
		if (cacheUser == null || CommonTextUtils.isBlank(activitiesInfo)) {
			finish();
		} else {
			// Reuses the static list when it was loaded for this same activity id.
			if (!activitiesInfo.equals(ActCampusGiftVote.lastActivityId)) {
				loadTask = new LoadCommoditiesTask();
				loadTask.execute(2, new String[]{activitiesInfo});
			} else {
				selectCommodity();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels without interrupting the worker, and the dialogs are dismissed before
		// super.onDestroy so none outlives the activity window.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		dismissProgressDialog();
		dismissGiftDialog();
		dismissListDialog();
		super.onDestroy();
	}

	/**
	 * This cache is static, so every instance shares it; lastActivityId names the id whose
	 * commodities were loaded last.
	 */
	static String lastActivityId;
	static List<CacheCommodity> commodities;
	/**
	 * Index into commodities of the entry on show. Only the name chooser changes it, and the
	 * chooser exists only when preSmall is null, where index 0 is also the default pick.
	 */
	int selectedIndex = 0;

	void selectCommodity() {
		if (commodities == null || commodities.isEmpty()) {
			this.finish();
			return;
		}
		CacheCommodity selected = null;
		if(preSmall == null) {
			selected = commodities.get(0);
		}else{
			// PRE_SMALL true picks the commodity with the smallest id, false the one with the largest
			for (CacheCommodity commodity : commodities) {
				// Trace with ids 5, 3, 8 and preSmall true: selected becomes 5, then 3 (because 5
				// <= 3 fails), and then 8 is replaced by the kept 3. Equal ids keep the earlier
				// entry.
				if (selected != null && (preSmall.equals(true) ?
						(ConvertUtil.stringToLong(selected.id) <= ConvertUtil.stringToLong(commodity.id)) :
							(ConvertUtil.stringToLong(selected.id) >= ConvertUtil.stringToLong(commodity.id)))
						)
					commodity = selected;
				selected = commodity;
			}
		}
		showGiftDialog(selected);
	}

	private GiftVoteView giftView;
	private CustomDialog giftDialog;

	/**
	 * The view and dialog are built once and rebound on later calls, so picking another commodity
	 * from the chooser updates the open dialog rather than stacking a new one.
	 */
	void showGiftDialog(CacheCommodity selected) {
		if (giftView == null) {
			giftView = new GiftVoteView(this);
		}
		if(preSmall!=null){
			// Type "1" is used for the smallest-id mode and "2" for the largest; in chooser mode
			// no type is set.
			giftView.setType(preSmall.booleanValue()?"1":"2");
		}
		if (giftDialog == null) {
			giftDialog = new CustomDialog.Builder(this)
					.setCustomViewWithMargins(giftView)
					.setDescriptionColor(getResources().getColor(R.color.dialog_money_color))
					.build();
			giftDialog.setOnDismissListener(this);
			giftView.setCustomDialogRef(giftDialog);
		}
		giftView.setActivityId(activitiesInfo);
		giftView.bind(selected.id, selected.name, selected.src, selected.getAnimationMetadata(), selected.getCredit(), selected.default_desc);
		giftView.setCacheUser(cacheUser);
		giftView.getPositiveButton().setEnabled(true);
		// The cost is shown as a negative credit with a score icon, so credit 10 shows "-10"; a
		// null credit leaves the description unset.
		if (selected.getCredit() != null) {
			giftDialog.setDescription("-" + selected.getCredit());
			giftDialog.getDescriptionView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sliding_pane_score, 0, 0, 0);
		}
		giftDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (giftView != null && giftView.isSent())
			setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Forces the next onCreate to fetch the commodities again, whatever the activity id.
	 */
	public static void resetCache(){
		ActCampusGiftVote.lastActivityId = null;
		ActCampusGiftVote.commodities = null;
	}

	private CustomProgressDialog progressDialog;

	CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void dismissGiftDialog() {
		if (giftDialog != null && giftDialog.isShowing()) {
			giftDialog.dismiss();
		}
	}

	private void dismissListDialog() {
		if (this.listDialog != null && this.listDialog.isShowing()) {
			listDialog.dismiss();
		}
	}

	private CustomDialog listDialog;

	void showCommodityNames(String[] names) {
		// Choosing the entry already shown does nothing, while a different index rebinds the gift
		// dialog. The list dialog has no dismiss listener, so closing it leaves the activity open.
		listDialog = new CustomDialog.Builder(this).setChoiceList(names, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (selectedIndex != which) {
					selectedIndex = which;
					showGiftDialog(commodities.get(selectedIndex));
				}
			}
		}).build();
		listDialog.show();
	}

	private class LoadCommoditiesTask extends AsyncTasks.LoochaAsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return loadCommodities((String[]) params);
		}

		@Override
		protected void onPostExecute(Object res) {
			handleLoadResult((Boolean) res);
		}

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
			super.onPreExecute();
		}

		/**
		 * Returns true on success, false for an HTTP status error and null for any other failure.
		 * lastActivityId is set only after a successful fetch, so a failed load is not cached.
		 */
		protected Boolean loadCommodities(String... args) {
			Boolean result;
			try {
				commodities = ProcessorFactory.getProcessor(CommodityProcessor.class).getCommoditiesByType(args[0]);
				ActCampusGiftVote.lastActivityId = args[0];
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					result = false;
				} else {
					result = null;
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread. A null result shows a network error toast and closes the
		 * activity. A true result shows the gift dialog, unless the activity is finishing or the
		 * list is empty, in which case it closes. A false result only removes the progress dialog.
		 */
		protected void handleLoadResult(Boolean result) {
			dismissProgressDialog();
			try {
				if (result == null) {
					ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later,
							Toast.LENGTH_SHORT);
					if (!ActCampusGiftVote.this.isFinishing())
						ActCampusGiftVote.this.finish();
				} else if (Boolean.TRUE.equals(result)) {
					if (ActCampusGiftVote.this.isFinishing())
						return;
					if (commodities != null && !commodities.isEmpty()) {
						selectCommodity();
					} else if (!ActCampusGiftVote.this.isFinishing())
						ActCampusGiftVote.this.finish();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	class GiftVoteView extends GiftSendView {

		public GiftVoteView(Context context) {
			super(context);
			// A null key listener stops keyboard input into the message field.
			getETSendMessage().setKeyListener(null);
		}

		@Override
		protected void onTargetClick() {
			// The chooser is offered only when no PRE_SMALL preference fixed the pick.
			if(commodities!=null && !commodities.isEmpty() && preSmall==null) {
				List<String> names = new ArrayList<String>();
				for (CacheCommodity c : commodities) {
					names.add(c.name);
				}
				String[] strings = new String[names.size()];
				names.toArray(strings);
				showCommodityNames(strings);
			}
		}
	}

}
