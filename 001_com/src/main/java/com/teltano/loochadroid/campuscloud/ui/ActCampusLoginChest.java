/*
 * Shows a popup for a login-streak chest, built from the intent extras credit, loginTimes,
 * chestType and chestId. When LoochaCookie says no chest can be shown now, or one is already
 * waiting, the extras are saved in LoochaCookie and the page closes. A chest that is shown gets
 * its icons, title and credit filled in. The open button starts ChestCreditTask, which fetches the
 * result from StudentService in the background and then updates the button or, if the page is
 * closing, hands the credit to AppDelegate. The page also listens for EventBus string events and
 * closes on the app exit action.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ChestCredit;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ActivityConfig(needLogin = true)
public class ActCampusLoginChest extends ActCampusThirdParent {

	TextView openButton;
	ProgressBar loadingBar;
	String chestId;
	private ImageView chestImage, chestDescImage;
	private TextView creditDescView, creditAreaView;
	private View confirmButton;
	private String credit, loginTimes, chestType;
	private ChestCreditTask creditTask;
	/**
	 * Set when a fetch returns a result; after that, confirm closes the page without starting
	 * another fetch.
	 */
	boolean creditLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both arguments drops the entry transition animation.
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		if (intent == null) finish();
		else {
			credit = intent.getStringExtra("credit");
			loginTimes = intent.getStringExtra("loginTimes");
			chestType = intent.getStringExtra("chestType");
			chestId = intent.getStringExtra("chestId");

			// A chest is shown only when showing is allowed and no earlier chest is waiting.
			// Otherwise this chest becomes the pending one, and its values overwrite any pending
			// fields already stored.
			if (LoochaCookie.canShowLoginChest && !LoochaCookie.hasPendingLoginChest) {
				// A blank extra closes the page at once, because the title, the icons and the
				// credit all need these values.
				if (CommonTextUtils.isBlank(credit) || CommonTextUtils.isBlank(loginTimes) || CommonTextUtils.isBlank(chestType) || CommonTextUtils.isBlank(chestId))
					finish();
				else {
					try {
						// A failed registration is swallowed so the chest still shows; the page
						// then does not receive the exit event.
						EventBus.getDefault().register(this);
					} catch (Exception e) {
					}
					// showCredit writes to views found in initContent, so those views must exist
					// by this point.
					showCredit();	
				}
			} else {
				// 暂时不能显示，保存宝箱数据
				LoochaCookie.hasPendingLoginChest = true;
				LoochaCookie.pendingChestCredit = credit;
				LoochaCookie.pendingChestLoginTimes = loginTimes;
				LoochaCookie.pendingChestType = chestType;
				LoochaCookie.pendingChestId = chestId;
				finish();
			}
			
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {
		// Closes the popup when the app exit action is posted.
		if (TextUtils.equals(action, BroadcastActions.appExitAction)) {
			finish();
		}
	}

	@Override
	protected View createTitleView() {
		// loginTimes fills the continu_login format string, and no navigation button is shown.
		getTitleBar().setTitleText(getString(R.string.continu_login, loginTimes));
		getTitleBar().setNavigationType(NavigationImageButton.NavigationType.NONE);
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_secondary_parent_wrap_page;
	}

	@Override
	protected void initContent() {

		// Inflated without a parent view and handed to setBodyContent; both click listeners read
		// chestId from the field.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_campus_chest_credit, null);
		chestImage = (ImageView) view.findViewById(R.id.id_campus_chest);
		chestDescImage = (ImageView) view.findViewById(R.id.id_campus_chest_desc);
		openButton = (TextView) view.findViewById(R.id.id_campus_chest_open);
		loadingBar = (ProgressBar) view.findViewById(R.id.id_campus_loading_pb);

		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChest(chestId, true);
			}
		});

		creditDescView = (TextView) view.findViewById(R.id.id_campus_credit_desc);
		creditAreaView = (TextView) view.findViewById(R.id.id_campus_credit_area);
		confirmButton = view.findViewById(R.id.id_campus_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing confirm before any result has loaded still starts one fetch, so the
				// chest is opened even though the page closes at once. A type 0 result that
				// arrives after this goes to AppDelegate.
				if (!creditLoaded) openChest(chestId, false);
				finish();
			}
		});
		setBodyContent(view);
	}

	private void showCredit() {
		showChestIcons();
		getTitleBar().setTitleText(getString(R.string.continu_login, loginTimes));
		creditDescView.setText(getString(R.string.continu_login_desc, loginTimes));
		// The credit extra is parsed and printed back as a number; for example, "015" is shown as
		// 15.
		int creditValue = Integer.valueOf(credit);
		creditAreaView.setText(String.valueOf(creditValue));
	}

	void showChestIcons() {
		// The chest type strings "62", "61" and "60" select the gold, cliver and copper images and
		// button text. Any other type leaves the views as the layout set them.
		if (String.valueOf(62).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_gold);
			chestDescImage.setImageResource(R.drawable.ic_chest_gold_desc);
			openButton.setText(getString(R.string.open_chest, getString(R.string.gold)));
		} else if (String.valueOf(61).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_cliver);
			chestDescImage.setImageResource(R.drawable.ic_chest_cliver_desc);
			openButton.setText(getString(R.string.open_chest, getString(R.string.cliver)));
		} else if (String.valueOf(60).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_copper);
			chestDescImage.setImageResource(R.drawable.ic_chest_copper_desc);
			openButton.setText(getString(R.string.open_chest, getString(R.string.copper)));
		}
	}

	void openChest(String chestId, boolean clickable) {
		// Only one fetch runs at a time. A new task starts only when there is none or the last one
		// has finished, so taps made during a fetch are ignored.
		if (creditTask == null || creditTask.getStatus() == AsyncTask.Status.FINISHED) {
			creditTask = new ChestCreditTask();
			creditTask.execute(chestId);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 获取宝箱积分任务
	 * 
	 */
	class ChestCreditTask extends AsyncTask<String, Void, ChestCredit> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner replaces the button text while the request runs; showResult hides it
			// again.
			loadingBar.setVisibility(View.VISIBLE);
			openButton.setText("");
		}

		@Override
		protected ChestCredit doInBackground(String... openChestParams) {
			return fetchCredit(openChestParams);
		}

		@Override
		protected void onPostExecute(ChestCredit chestCredit) {
			showResult(chestCredit);
		}

		protected ChestCredit fetchCredit(String... openChestParams) {
			// Connection and HTTP errors are printed and leave the result null, which showResult
			// reports as a network error.
			ChestCredit chestCredit = null;
			try {
				chestCredit = ProcessorFactory.getProcessor(StudentService.class).getChestCredit(openChestParams[0]);
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}

			return chestCredit;
		}

		protected void showResult(ChestCredit chestCredit) {
			if (chestCredit != null) {
				creditLoaded = true;
				// Type "0" puts now_credit into the open_chest_credit text. Any other non-null
				// type shows the chest icons again with a gift toast.
				if (String.valueOf(0).equals(chestCredit.type)) {
					if (!ActCampusLoginChest.this.isFinishing()) {
						openButton.setText(getString(R.string.open_chest_credit, chestCredit.now_credit));
						openButton.setClickable(false);
					} else {
						/** 界面正在关闭，将积分结果交给 AppDelegate 处理 */
						AppDelegate.dispatchEvent(chestCredit.now_credit, chestCredit.commos);
					}
				} else {
					if (!ActCampusLoginChest.this.isFinishing()) {
						showChestIcons();
						openButton.setClickable(false);
					}
					// The toast appears even when the page is already finishing.
					ToastHelper.showTextToast(ActCampusLoginChest.this, getString(R.string.open_chest_gift), Toast.LENGTH_SHORT);
				}
			} else {
				// On failure, showChestIcons restores the button text that onPreExecute cleared,
				// and the button stays clickable, so the user can try to open the chest again.
				showChestIcons();
				ToastHelper.showTextToast(ActCampusLoginChest.this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			}
			// The spinner is hidden on every path, success or failure.
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}
}
