/*
 * Base activity that ties screen lifecycle to statistics, EventBus messages and a background
 * session timeout. onCreate pushes the launching intent's statistics parameters and onDestroy pops
 * them. onStart and onStop mark and end statistics, and onResume and onPause record page start and
 * end. While attached to a window, the activity receives toast, exit, float-permission and
 * push-error events; the resumed flag limits most of them to the screen in front. onStop and
 * onResume share stoppedInBackground, so that returning after at least sessionTimeout in the
 * background starts the launch activity again.
 */
package com.teltano.loochadroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.sylenix.push.PushChannel;
import cn.sylenix.push.PushChannelFactory;
import cn.sylenix.push.PushResolvableErrorEvent;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.utils.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public abstract class ActLoochaBase extends FragmentActivity implements com.teltano.loochadroid.statistic.ModelProvider {

	/**
	 * True between onResume and onPause; the toast and float-permission handlers act only while it
	 * is set, so only the visible screen reacts to those events.
	 */
	boolean resumed;
	/**
	 * Starts true; onStop clears it only when no app process is in the foreground, and the next
	 * onResume sets it back and runs the timeout check exactly once.
	 */
	boolean stoppedInBackground = true; // 需要用该变量判断，应用是在那种状态下进入session的
	private final int sessionTimeout = 300000; // 5 minutes
	private Handler handler;
	/**
	 * Result of pushFrParam in onCreate; onDestroy pops only when a push happened, which keeps
	 * pushes and pops paired.
	 */
	private boolean statisticsStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticsStarted = com.teltano.loochadroid.statistic.StatisticManager.getInstance().pushFrParam(getIntent());
	}

	/**
	 * The view at the top of the screen, which initHeadView keeps clear of the status bar; none
	 * unless a screen names one.
	 */
	protected View getHeadView() {
		return null;
	}

	/**
	 * Draws the screen under a translucent status bar and moves its head view below that bar.
	 */
	protected void initHeadView() {
		View head = getHeadView();
		if (head != null) {
			// The status bar height is added to the existing top padding, so the head keeps its
			// own padding; each further call adds the height again.
			ApplicationUtil.setTranslucentStatus(this, true);
			head.setPadding(head.getPaddingLeft(), head.getPaddingTop() + ApplicationUtil.getStatusBarHeight(this),
					head.getPaddingRight(), head.getPaddingBottom());
		}
	}

	/** The colour resource behind a screen that lays itself out with initContentView; 0 keeps the theme's. */
	protected int getBackgroundColor() {
		return 0;
	}

	/** The title view of a screen that lays itself out with initContentView; none by default. */
	protected View getTitleView() {
		return null;
	}

	/**
	 * Puts the screen's background colour behind it and keeps its title view clear of the status
	 * bar, as initHeadView does for the head view.
	 */
	protected void initContentView() {
		if (getBackgroundColor() != 0) {
			getWindow().setBackgroundDrawableResource(getBackgroundColor());
		}
		View title = getTitleView();
		if (title != null) {
			title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + ApplicationUtil.getStatusBarHeight(this),
					title.getPaddingRight(), title.getPaddingBottom());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// markStart runs on every onStart and onEnd on every onStop, so each visible stretch gives
		// one start/end pair; exceptions are printed rather than thrown.
		startStatistics();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler == null) {
			handler = new Handler();
		}
		try {
			// Registration here and unregistration in onDetachedFromWindow tie event delivery to
			// the window; EventBus throws when an object is registered twice, and that exception
			// is dropped here.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ToastEvent event) {
		if (TextUtils.equals(event.getAction(), BroadcastActions.campusToastAction) && resumed) {
			// Type 3 is forwarded even with empty text; any other type needs non-empty text, type
			// 2 goes to AppFramework, and the rest become a ToastCompat toast with the event's
			// duration and colour.
			if (event.getMessageType() == 3) {
				AppFramework.dispatchEvent(13, ActLoochaBase.this, event.getMessage());
			} else {
				if (TextUtils.isEmpty(event.getMessage()))
					return;
				if (event.getMessageType() == 2) {
					AppFramework.dispatchEvent(16, ActLoochaBase.this, event.getMessage());
				} else {
					ToastCompat.makeToast(ActLoochaBase.this, event.getMessage(), event.getDuration(), event.getToastColor()).show();
				}
			}
		}

	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		// The exit event finishes each attached activity, resumed or not; e.g. package
		// "com.teltano.loochadroid" expects "com.teltano.loochadroid.ExitApplication".
		if (TextUtils.equals(event, getApplicationContext().getPackageName() + ".ExitApplication")) {
			this.finish();
		} else if (resumed && TextUtils.equals(event, "action_request_float_permission")) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.str_request_float_permission)
					.setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoochaCookie.requestFloatPermission = false;
						}
					}).setNegativeButton(R.string.string_ignore, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoochaCookie.requestFloatPermission = false;
						}
					}).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Pairs with the register call in onAttachedToWindow.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopStatistics();
		// Only a stop while no app process is foreground counts, so moving between this app's own
		// screens never starts the session timer.
		if (!LoochaApplication.isAppOnFront()) {// 应用在后台进入Stop状态时要注意将stoppedInBackground重置，表明应用状态是不活跃的
			stoppedInBackground = false;
			LoochaCookie.setLastBackgroundTime();
		}
	}

	@Override
	protected void onResume() {
		// True for the first resume and for any resume after a foreground stop; only a resume that
		// follows a background stop reaches the timeout check.
		if (!stoppedInBackground) {
			stoppedInBackground = true;
			long lastBgTime = LoochaCookie.getLastBackgroundTime();
			// E.g. backgrounded at 1,000,000 ms and resumed at 1,300,000 ms: 300000 >= 300000, so
			// the launch activity starts with isLocal=true and the session is marked open; at
			// 1,299,999 nothing starts and this screen resumes as usual.
			if (System.currentTimeMillis() - lastBgTime >= sessionTimeout) { //后台超时
				Intent intent = new Intent(this, AppDelegate.getInstance().getLaunchActivity());
				intent.putExtra("isLocal", true);
				LoochaCookie.setSessionOpen(true);
				startActivity(intent);
			}
		}
		resumed = true;
		super.onResume();
		LoochaCookie.setAppForeground(true);
		// A subclass that returns false skips both the start here and the end in onPause, so page
		// counts stay paired.
		if (shouldTrackPage()) {
			StatisticsAgentUtil.onPageStart(this, getPageName());
			StatisticsAgentUtil.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		if (shouldTrackPage()) {
			StatisticsAgentUtil.onPageEnd(this, getPageName());
			StatisticsAgentUtil.onPause(this);
		}
	}

	protected boolean shouldTrackPage() {
		return true;
	}

	/**
	 * Fully qualified class name, while getModel uses the simple name.
	 */
	public String getPageName() {
		return this.getClass().getName();
	}

	@Override
	public String getModel() {
		return this.getClass().getSimpleName();
	}

	public void startStatistics() {
		try {
			com.teltano.loochadroid.statistic.StatisticManager.getInstance().markStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopStatistics() {
		try {
			com.teltano.loochadroid.statistic.StatisticManager.getInstance().onEnd(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statisticsStarted) {
			com.teltano.loochadroid.statistic.StatisticManager.getInstance().popFrParam();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PushResolvableErrorEvent event) {
		// Only the vendor matching this constant is handled; the sticky copy is removed first, so
		// a subscriber registering later does not receive and resolve the same error again.
		if (TextUtils.equals(event.vendorCode, PushChannel.VENDOR_HUAWEI)) {
			EventBus.getDefault().removeStickyEvent(event);
			PushChannelFactory.getInstance().resolveError2(this, event.errorCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 is handled: with RESULT_OK, an extra of 0 or 8 initialises the
		// push channel again, and a missing extra reads as 0, so it initialises too.
		switch (requestCode) {
			case 1000:
				if (resultCode == RESULT_OK) {
					int code = data.getIntExtra("intent.extra.RESULT", 0);
					if (code == 0) {
						PushChannelFactory.getInstance().initialize(this);
					} else if (code != 13) {
						if (code == 8) {
							PushChannelFactory.getInstance().initialize(this);
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
