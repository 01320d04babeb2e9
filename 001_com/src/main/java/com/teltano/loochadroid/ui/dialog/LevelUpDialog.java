/*
 * A level-up notice dialog. showLevelUp writes the level and the optional honorary title into
 * views bound in createContentView, shows the dialog, and then starts a background load of cached
 * commodities. When the load finishes, the list is stored and refreshCommodities lays out at most
 * three item views padded with empty placeholders. The use button starts UpdateHonoraryTask, which
 * calls removeGoods with the honorary ID behind a progress dialog. A purchase made through
 * CommodityListener removes that item from the list and redraws it.
 */
package com.teltano.loochadroid.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HonoraryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.List;

/**
 * 用于显示升级提示.
 */
public class LevelUpDialog extends AbstractDialog {

	private TextView levelText;
	private View honoraryLayout;
	private TextView honoraryText;
	Button useButton;
	private LinearLayout commodityLayout;
	private Button okButton;
	
	protected CustomProgressDialog progressDialog;
	
	/**
	 * This is set by showLevelUp. onClick later reads honorary_id from it.
	 */
	UserLevelInfo levelInfo;
	/**
	 * This stays null until the load completes, and it is also null when the load fails.
	 */
	List<CacheCommodity> commodities;

	public LevelUpDialog(Context context) {
		super(context);
	}

	@Override
	protected void setupTitle(Context context) {
		super.setupTitle(context);
		titleBar.setTitleText(R.string.level_up_success);
	}

	@Override
	protected View createHeaderView() {
		// Returning null means the dialog has no header view.
		return null;
	}

	@Override
	protected View createContentView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_campus_level_up_dialog, null);
		levelText = (TextView) contentView.findViewById(R.id.id_dialog_level_up_level);
		honoraryLayout = contentView.findViewById(R.id.id_dialog_level_up_get_honorary_layout);
		honoraryText = (TextView) contentView.findViewById(R.id.id_dialog_level_up_honorary);
		useButton = (Button) contentView.findViewById(R.id.id_dialog_level_up_use);
		commodityLayout = (LinearLayout) contentView.findViewById(R.id.id_group2);
		okButton = (Button) contentView.findViewById(R.id.id_dialog_level_up_ok);

		bindClickListeners(useButton, okButton);
		return contentView;
	}

	public void showLevelUp(UserLevelInfo levelInfo) {
		// A null argument is ignored, and the dialog is not shown.
		if (levelInfo == null) {
			return;
		}
		this.levelInfo = levelInfo;
		// For example, level 5 becomes "lv  5", with two spaces.
		String level = "lv  " + this.levelInfo.level;
		levelText.setText(level);
		// useButton is enabled only when a title exists. Otherwise the honorary layout is hidden
		// and the button's state is left unchanged.
		if (this.levelInfo.honorary_title != null) {
			honoraryLayout.setVisibility(View.VISIBLE);
			honoraryText.setText(this.levelInfo.honorary_title);
			useButton.setEnabled(true);
		} else {
			honoraryLayout.setVisibility(View.GONE);
		}
		super.show();

		// The commodity load starts only after show(), so the dialog appears without waiting for
		// the network.
		new LoadCommoditiesTask().execute(2, new Void[0]);
	}

	@SuppressLint("NewApi")
	public void refreshCommodities() {
		// For an empty list the old item views are removed. For a null list they are kept. In both
		// cases only the padding is cleared.
		if (commodities == null || commodities.isEmpty()) {
			if (commodities != null) {
				commodityLayout.removeAllViews();
			}
			commodityLayout.setPadding(0, 0, 0, 0);
			return;
		}
		// 7 dp converted to pixels serves as both the layout padding and each item's margin.
		int defaultPadding = ConvertUtil.convertDpToPixel(7);
		AdapterCommodityNew adapter = new AdapterCommodityNew(context);

		CommodityListener listener = new CommodityListener();
		// The context is cast here, so this path needs a FragmentActivity context.
		listener.setContext((FragmentActivity) context);
		adapter.setClickListener(listener);
		adapter.addAll(commodities);
		commodityLayout.removeAllViews();
		
		// Three slots are always filled. Five commodities give three item views and no
		// placeholders, while one commodity gives one item view and two placeholders. With weight
		// 1 each, the slots share the spare width.
		int k = Math.min(commodities.size(), 3);
		commodityLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		for (int i = 0; i < k; i++) {
			View view = adapter.getView(i, null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			params.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
			view.setLayoutParams(params);
			commodityLayout.addView(view);
		}
		
		// fill the remaining slots with empty placeholders
		k = 3 - k;
		// One params object is shared by every placeholder, and each placeholder takes the full
		// row height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		for (int i = 1; i <= k; i++) {
			View view = new View(getContext());
			view.setLayoutParams(params);
			commodityLayout.addView(view);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onContentReady() {
	}

	@Override
	public String getPageName() {
		// The dialog reports a fixed page identifier.
		return "P_3_1";
	}

	class LoadCommoditiesTask extends AsyncTasks.LoochaAsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadCommodities((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCommoditiesLoaded((List) result);
		}

		/**
		 * If any of the three caught exceptions occurs, it is printed and null is returned, which
		 * leads refreshCommodities into its empty branch.
		 */
		protected List<CacheCommodity> loadCommodities(Void[] params) {
			try {
				return ProcessorFactory.getProcessor(CommodityProcessor.class).getCachedCommodities();
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onCommoditiesLoaded(List<CacheCommodity> commodities) {
			// The result is stored on the outer dialog so that later redraws can reuse it,
			// including the one after a purchase.
			LevelUpDialog.this.commodities = commodities;
			refreshCommodities();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_dialog_level_up_use) {
			StatisticsAgentUtil.onEvent(getContext(), "E_3_1_1");
			// The button is disabled so it cannot start a second update. onUpdateResult re-enables
			// it only on failure.
			v.setEnabled(false);
			new UpdateHonoraryTask().execute(levelInfo.honorary_id);
		} else if (v.getId() == R.id.id_dialog_level_up_ok) {
			StatisticsAgentUtil.onEvent(getContext(), "E_3_1_3");
			dismiss();
		}

	}

	/**
	 * A standard AsyncTask. onPreExecute shows the progress dialog on the UI thread, and the
	 * network call runs in doInBackground.
	 */
	class UpdateHonoraryTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return updateHonorary(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onUpdateResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getProgressDialog(getContext().getString(R.string.update_honorary_title)).show();
		}

		/**
		 * If any of the three caught exceptions occurs, the result is reported as false.
		 */
		protected Boolean updateHonorary(String[] honoraryId) {
			try {
				return ProcessorFactory.getProcessor(GoodsItemProcessor.class).removeGoods(honoraryId[0]);
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onUpdateResult(Boolean result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the success or failure toast is shown.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result) {
				ToastHelper.showToast(getContext(), R.string.update_honorary_title_success, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(getContext(), R.string.update_honorary_title_fail, Toast.LENGTH_SHORT);
				useButton.setEnabled(true);
			}
		}
	}

	/**
	 * After the presenter's own purchase handling, the bought item is dropped and the slots are
	 * rebuilt, so a fourth cached item can move into view.
	 */
	class CommodityListener extends HonoraryPresenter {
		@Override
		protected void onCommodityPurchased(CacheCommodity item) {
			super.onCommodityPurchased(item);
			commodities.remove(item);
			refreshCommodities();
		}
	}

	/**
	 * One progress dialog is created lazily and then reused, and its message is replaced on every
	 * call.
	 */
	protected CustomProgressDialog getProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}

}
