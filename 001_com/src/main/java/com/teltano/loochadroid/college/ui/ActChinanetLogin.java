/*
 * Dials and hangs up a PPP broadband link through a dialer object loaded at runtime from a plugin
 * jar, and closes the screen when that object cannot be loaded. The screen moves between three
 * states, not connected, loading and connected, through setState. setState stores the state in a
 * static field, so the value outlives one instance. A button click starts DialupTask in the
 * background when not connected and both fields are filled, or hangs up when connected. The task's
 * result drives setState and toasts, and messageHandler lets other threads post 0 or 1 to show a
 * status notification and switch state.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.loader.JEOperInterface;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.DexPluginLoader;
import com.teltano.loochadroid.utils.Logger;

/**
 * 中国电信宽带拨号登录
 */

public class ActChinanetLogin extends ActCampusThirdParent implements DialogInterface.OnDismissListener,
		View.OnClickListener {
	/**
	 * Shared log tag, also used by StatusPollThread.
	 */
	public static final String TAG = ActChinanetLogin.class.getSimpleName();
	EditText usernameInput;
	ProgressBar progressBar;
	private EditText passwordInput;
	private Button connectButton;
	private TextView tipText;
	private TextView getPasswordText;
	private TextView loginUsernameText;
	private ImageView driverImage;
	/**
	 * Static, so it keeps its value across instances in the same process; it is set in
	 * onPreExecute and shown by setState(Connected).
	 */
	protected static String connectedUser = "";
	private View contentView;
	// true , 轮询
	static boolean keepPolling = true;
	/**
	 * Stays null if the plugin class cannot be loaded; every use below checks for null first.
	 */
	JEOperInterface dialer;

	/**
	 * Created on the thread that builds the activity, so messages posted from background threads
	 * run setState there; what 0 means connected and 1 means disconnected, and any other code is
	 * ignored.
	 */
	Handler messageHandler = new Handler() {

		/**
		 * Handle system messages here.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 0:
					showNotification(true);
					setState(Connected);
					break;
				case 1:
					showNotification(false);
					setState(NotConnected);
					break;
			}

		}

	};
	/**
	 * Connected (0) and NotConnected (1) share their values with the handler's message codes and
	 * with DialupTask's two results.
	 */
	private static final int NotConnected = 1;
	private static final int Loading = 2;
	private static final int Connected = 0;
	/**
	 * Static, so refreshStatus can keep Loading for a dial still in progress and onNewIntent can
	 * re-apply the last state.
	 */
	protected static int connectState = NotConnected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Any exception while loading the class by name is printed and leaves dialer null.
			dialer = (JEOperInterface) DexPluginLoader.getInstance().loadClassInstance("loochalibrary.jar", "com.teltano.loochadroid.loader.impl.JEOper");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finish() only asks for the activity to close; the code after it still runs, so
		// super.onCreate is called either way.
		if (dialer == null)
			finish();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the Wi-Fi prompt can reappear each time the screen comes back
		// while Wi-Fi is off.
		checkWifiState();
	}

	@Override
	protected View createTitleBarView() {
		getTitleBar().setTitleText(R.string.str_telecom_net);
		return null;
	}

	@Override
	protected void initBody() {
		// The layout is inflated and bound only once; later calls reuse the same view, so
		// refreshStatus runs only on the first bind.
		if (contentView == null) {
			contentView = getLayoutInflater().inflate(R.layout.layout_activity_chinanet_login, null);
			bindViews();
		}
		setBodyView(contentView);
	}

	/**
	 * Takes {username, password}, calls dialupPPP off the main thread, then reduces the PPP status
	 * to 0 for success or 1 for failure.
	 */
	class DialupTask extends AsyncTask<String, Void, Integer> {
		// 供轮询线程访问外部 Activity
		final ActChinanetLogin activity = ActChinanetLogin.this;

		@Override
		protected Integer doInBackground(String... params) {
			// params must hold at least two elements; onClick always passes exactly two.
			return dialUp(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected Integer dialUp(String... params) {
			if (dialer != null) {
				dialer.dialupPPP(params[0], params[1]);
				// Only status 0 counts as success; every other status becomes 1.
				return dialer.statusPPP() == 0 ? 0 : 1;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			// While the state is Loading, onClick does nothing, so a second dial or hangup cannot
			// start until the result arrives.
			setState(Loading);
			// The username is read on the main thread before the background work and kept for the
			// connected view.
			connectedUser = usernameInput.getText().toString().trim();
			super.onPreExecute();
		}

		protected void handleResult(Integer result) {
			Logger.logParts(TAG, new Object[] { "execute result is ", result });
			// The progress bar is hidden for every result, before the result is examined.
			progressBar.setVisibility(View.GONE);
			switch (result) {
				case 0:
					// 成功
					setState(Connected);
					break;
				case 1:
					showToast(getString(R.string.chinanet_connect_fail));
					setState(NotConnected);
					break;
				// Codes 2 to 5 also post message 1, which shows the disconnected notification and
				// sets NotConnected again through the handler.
				case 2:
				case 3:
				case 4:
				case 5:
					showToast("fail code: " + result);
					messageHandler.sendEmptyMessage(1);
					setState(NotConnected);
					break;
			}
		}
	}

	/**
	 * Each call builds a new notification under the id R.string.app_name, so it replaces the
	 * earlier one; tapping it opens this activity with NEW_TASK and CLEAR_TOP.
	 */
	void showNotification(boolean isConnected) {

		String ns = NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		Notification notification = new Notification(R.drawable.loocha_status_bar_notifications, getString(R.string.telecom_office_broadband), System
				.currentTimeMillis());
		// The notification is removed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent1 = new Intent(this, ActChinanetLogin.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT reuses any matching pending intent for this request code and updates
		// it rather than creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getString(R.string.telecom_office_broadband),
				isConnected ? getString(R.string.telecom_office_broadband_connect) : getString(R.string.telecom_office_broadband_disconnect), pendingIntent);

		mNotificationManager.notify(R.string.app_name, notification);

	}

	private void checkWifiState() {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			int wifiStatus = manager.getWifiState();
			Logger.logParts(TAG, new Object[] { "wifi status is ", wifiStatus });
			// Only the disabled and disabling states show the dialog; enabling, enabled and
			// unknown pass silently.
			if (WifiManager.WIFI_STATE_DISABLED == wifiStatus || WifiManager.WIFI_STATE_DISABLING == wifiStatus) {
				showWifiDialog(getString(R.string.no_connect_wifi));
			}
		}
	}

	private void bindViews() {
		usernameInput = (EditText) contentView.findViewById(R.id.chinanet_username);
		passwordInput = (EditText) contentView.findViewById(R.id.chinanet_psw);
		connectButton = (Button) contentView.findViewById(R.id.chinanet_connect);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
		tipText = (TextView) contentView.findViewById(R.id.chinanet_tip);
		getPasswordText = (TextView) contentView.findViewById(R.id.chinanet_get_psw);
		loginUsernameText = (TextView) contentView.findViewById(R.id.chinanet_login_username);
		driverImage = (ImageView) contentView.findViewById(R.id.chinanet_driver);
		connectButton.setOnClickListener(this);
		refreshStatus();
	}

	/**
	 * status stays -1 when there is no dialer. A Loading state wins first, so a running dial is
	 * not overwritten. Status 0 means connected, and 1 or 2 means not connected. Any other status,
	 * including -1, shows the error dialog and closes the screen.
	 */
	private void refreshStatus() {
		int status = -1;
		if (dialer != null) {
			// The dialer gets the application context before its status is queried.
			dialer.setContext(getApplicationContext());
			status = dialer.statusPPP();
		}
		if (connectState == Loading) {
			setState(Loading);
		} else if (status == 0) {
			setState(Connected);
		} else if (status == 1 || status == 2) {
			setState(NotConnected);
		} else {
			// cannot connect or other status, just exit.
			showErrorDialog(getString(R.string.telecom_office_broadband_fail));
			Logger.logParts(TAG, new Object[] { "status is ", status });
			// finish() is called right after the dialog is shown; the dialog's own confirm and
			// dismiss handlers also call finish().
			finish();
		}
	}

	void jumpToWifiSettings() {
		Logger.logParts(TAG, new Object[] { "jumpToWifiSetting" });
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	private void hangupConnection() {
		if (dialer != null) {
			dialer.hangupPPP();
		}
		// The state becomes NotConnected even when there is no dialer to hang up.
		setState(NotConnected);
	}

	private boolean isInputFilled() {
		// Both trimmed fields must be non-empty; a username of only spaces counts as empty, and
		// nothing is shown to the user in that case.
		return !(TextUtils.isEmpty(usernameInput.getText().toString().trim()) || TextUtils.isEmpty(passwordInput.getText().toString().trim()));
	}

	private void showErrorDialog(String string) {
		DownloadUtil.INSTANCE.removeUpdateNotification();
		Dialog dialog = new CustomDialog.Builder(this).setTitle(getString(R.string.menu_dialog_default_title)).setMessage((CharSequence) string)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		// Dismissing this dialog in any way closes the activity through onDismiss.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private void showWifiDialog(String string) {
		DownloadUtil.INSTANCE.removeUpdateNotification();
		// The Wi-Fi dialog sets no dismiss listener, so cancelling it leaves the screen open.
		Dialog dialog = new CustomDialog.Builder(this).setTitle(getString(R.string.menu_dialog_default_title)).setMessage((CharSequence) string).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jumpToWifiSettings();
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	void showToast(String msg) {
		ToastUtil.show(this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 设置按钮的文字，以及 弹出其他控件
	 */
	public void setState(int stateType) {
		switch (stateType) {
			case Connected:
				// The inputs are made INVISIBLE rather than GONE, so they keep their space in the
				// layout while the connected username is shown.
				connectButton.setText(getString(R.string.chinanet_disconnection));
				tipText.setText(getString(R.string.chinanet_connection_success));
				tipText.setVisibility(View.VISIBLE);
				getPasswordText.setVisibility(View.GONE);
				usernameInput.setVisibility(View.INVISIBLE);
				passwordInput.setVisibility(View.INVISIBLE);
				loginUsernameText.setText(getString(R.string.chinanet_username) + connectedUser);
				loginUsernameText.setVisibility(View.VISIBLE);
				driverImage.setVisibility(View.VISIBLE);

				break;
			case NotConnected:
				connectButton.setText(getString(R.string.chinanet_connection));
				tipText.setVisibility(View.INVISIBLE);
				getPasswordText.setVisibility(View.VISIBLE);
				usernameInput.setVisibility(View.VISIBLE);
				passwordInput.setVisibility(View.VISIBLE);
				usernameInput.setEnabled(true);
				passwordInput.setEnabled(true);
				loginUsernameText.setVisibility(View.GONE);
				driverImage.setVisibility(View.GONE);
				break;
			case Loading:
				// The button reads as disconnect during Loading, but onClick ignores clicks in
				// this state.
				connectButton.setText(getString(R.string.chinanet_disconnection));
				tipText.setText(getString(R.string.chinanet_waitting));
				tipText.setVisibility(View.VISIBLE);
				getPasswordText.setVisibility(View.GONE);
				// The inputs stay visible but are disabled until the state becomes NotConnected.
				usernameInput.setEnabled(false);
				passwordInput.setEnabled(false);
				loginUsernameText.setVisibility(View.GONE);
				driverImage.setVisibility(View.INVISIBLE);
				break;

		}

		// The state is stored after the views are updated; a value matching no case is still
		// stored, with no view change.
		connectState = stateType;

	}

	@Override
	public void onClick(View v) {
		if (NotConnected == connectState) {
			if (isInputFilled()) {
				// The trimmed values are sent, matching the check in isInputFilled.
				new DialupTask().execute(new String[] { usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim() });
			}
		} else if (connectState == Connected) {
			hangupConnection();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logParts(TAG, new Object[] { "new Intent" });
		super.onNewIntent(intent);
		// Re-applies the stored state to the views when the activity receives a new intent.
		setState(connectState);
	}
}
