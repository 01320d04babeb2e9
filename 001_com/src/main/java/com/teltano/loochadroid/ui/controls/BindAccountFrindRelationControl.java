/*
 * A pull-to-refresh list of friends from one linked social platform, chosen by flag, with a
 * placeholder shown while that platform is not bound. Queries and updates use
 * ProviderUris.BIND_FRIENDS_URI and BIND_FRIENDS_UPDATE_URI, with selection args built from the
 * platform's stored state, the flag and type. Tapping the placeholder runs startAuth. Its
 * LoginCallback logs in with the returned token through fetchListener, which starts
 * ActCampusBindAccounts.BindAccountTask; inviteListener then reloads the list and starts an update
 * on success, and closes the loading dialog when the task ends. The adapter reads type, preTab and
 * inviteMessage only when it is first built, so their setters must be called before that.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.teltano.login.LoginManager;
import com.teltano.b.share.ShareBase;
import com.teltano.login.LoginListener;
import com.teltano.login.AuthHandler;
import com.teltano.login.LoginCallback;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsOtherPlatform;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsRecommend;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.ui.controls.bind.PlatformBindType;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.Logger;

public class BindAccountFrindRelationControl extends AbstractControlPullToRefresh {

	/**
	 * Selects the platform: 1, 2 or 3, matching the cases in startAuth, showNoExist and the
	 * leading number of each AccountManager bind info. Any other value leaves the placeholder and
	 * the auth untouched.
	 */
	private int flag = 1;
	/**
	 * One state string per flag, sent as the first selection arg. Each entry starts at "0" and is
	 * replaced by setPlatformState for the current flag.
	 */
	private SparseArray<String> platformStates;
	private AdapterFriendsRecommend adapter;
	private View noExistView;
	private ImageView noExistIcon;
	private ImageView tipsImage;
	private String type;

	public BindAccountFrindRelationControl(Context context) {
		super(context);
	}

	public BindAccountFrindRelationControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Also pushes the flag into the adapter if it already exists; before that, only the field
	 * changes.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		if(adapter != null){
			adapter.platformFlag = flag;
		}

	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void initView(Context context) {
		platformStates = new SparseArray<String>();
		platformStates.put(1, "0");
		platformStates.put(2, "0");
		platformStates.put(3, "0");
		super.initView(context);
		noExistView = findViewById(R.id.id_campus_bind_no_exist);
		noExistIcon = (ImageView) findViewById(R.id.id_campus_bind_no_exist_icon);
		tipsImage = (ImageView) findViewById(R.id.id_campus_bind_no_exist_tips);
		noExistView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAuth();
			}
		});
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			// A preTab of -1 gives the recommend adapter, and any other value gives the
			// other-platform one. preTab defaults to 0, so setPreTab(-1) must come before the
			// first call to get the recommend list.
			if(preTab == -1) {
				adapter = new AdapterFriendsRecommend(getContext());
			}else {
				adapter = new AdapterFriendsOtherPlatform(getContext());
			}
			adapter.avatarClickable = false;
			adapter.setRecommendType(type);
			adapter.setInviteSource(inviteMessage);
		}
		return adapter;
	}

	@Override
	public void resetSelectionArgs() {
		// Sends three args in order: the state for the current flag, the flag itself, and type.
		// With flag 2 and a state of "1", this gives "1", "2", type.
		selectionArgs.clear();
		selectionArgs.add(platformStates.get(flag));
		selectionArgs.add(String.valueOf(flag));
		selectionArgs.add(type);
	}

	@Override
	public int getAsyncQueryToken() {
		return 90101;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.BIND_FRIENDS_URI;
	}


	@Override
	protected int getAsyncUpdateToken() {		
		return 90102;
	}

	@Override
	protected Uri getAsyncUpdateUri() {		
		return ProviderUris.BIND_FRIENDS_UPDATE_URI;
	}


	@Override
	protected Drawable getDividerDrawable() {
		return getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}
	@Override
	public int getInflateLayout(){
		return R.layout.layout_base_content_control_pull_to_refresh_bind;
	}
	/**
	 * Resets refreshing, recomputes the placeholder from AccountManager's bind info, and asks the
	 * base class to refresh. The success argument is not read.
	 */
	public void reloadAfterBind(boolean success) {
		this.refreshing = false;
		updateNoExistVisibility();
		super.requestRefresh();
	}

	public void setPlatformState(String state) {
		platformStates.put(flag, state);
	}
	@Override
	protected void onUpdateDone(int results,boolean success) {
		// After an update, -2 shows the placeholder for the current platform, and -3 hides it and
		// reports an invite failure for the flag. Any other result, or a failed update, hides it.
		if (success && results == -2) {
			showNoExist();
		} else if (success && results == -3) {
			hideNoExist();
			PlatformBindType.notifyInviteFailure(getContext(),flag);
		} else {
			hideNoExist();
		}
		super.onUpdateDone(results, success);
	}

	private void showNoExist() {
		noExistView.setVisibility(View.VISIBLE);
		switch (flag) {
		case 1:
			noExistIcon.setImageResource(R.drawable.ic_tencent_b);
			tipsImage.setImageResource(R.drawable.campus_bind_qq_accounts_line);
			break;
		case 2:
			noExistIcon.setImageResource(R.drawable.ic_sina_b);
			tipsImage.setImageResource(R.drawable.campus_bind_sina_accounts_line);
			break;
		case 3:
			noExistIcon.setImageResource(R.drawable.ic_renren_b);
			tipsImage.setImageResource(R.drawable.campus_bind_renren_accounts_line);
			break;
		default:
			break;
		}
	}

	private void hideNoExist() {
		noExistView.setVisibility(View.GONE);
	}

	/**
	 * 根据绑定平台，更新无绑定平台提示
	 */
	private void updateNoExistVisibility() {
		// Each bind info entry is read as a number, an underscore and more text; only entries
		// whose first part parses count. For example, "2_x" marks platform 2 as bound, while "2"
		// alone or "a_x" is skipped.
		String[] bindInfos = AccountManager.getBindInfos();
		boolean tecentFlag = false;
		boolean sinaFlag = false;
		boolean renrenFlag = false;
		if (bindInfos != null) {
			for (String string : bindInfos) {
				String[] strs = string.split("_");
				if (strs != null && strs.length > 1) {
					try {
						if (1 == Integer.parseInt(strs[0])) {
							tecentFlag = true;
						} else if (2 == Integer.parseInt(strs[0])) {
							sinaFlag = true;
						} else if (3 == Integer.parseInt(strs[0])) {
							renrenFlag = true;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Shows the same icon and tip as showNoExist when the current platform has no bind entry,
		// and hides the placeholder otherwise.
		switch (flag) {
		case 1:
			if (!tecentFlag) {
				noExistView.setVisibility(View.VISIBLE);
				noExistIcon.setImageResource(R.drawable.ic_tencent_b);
				tipsImage.setImageResource(R.drawable.campus_bind_qq_accounts_line);
			} else {
				hideNoExist();
			}
			break;
		case 2:
			if (!sinaFlag) {
				noExistView.setVisibility(View.VISIBLE);
				noExistIcon.setImageResource(R.drawable.ic_sina_b);
				tipsImage.setImageResource(R.drawable.campus_bind_sina_accounts_line);
			} else {
				hideNoExist();
			}
			break;
		case 3:
			if (!renrenFlag) {
				noExistView.setVisibility(View.VISIBLE);
				noExistIcon.setImageResource(R.drawable.ic_renren_b);
				tipsImage.setImageResource(R.drawable.campus_bind_renren_accounts_line);

			} else {
				hideNoExist();
			}
			break;
		default:
			break;
		}
	}

	AuthHandler handler;
	String accessToken;
	/**
	 * onSuccess keeps the token for BindAccountTask, logs in with it and shows the dialog. Errors
	 * and cancels do nothing, and no dialog has been shown at that point.
	 */
	LoginCallback listener = new LoginCallback() {
		@Override
		public void onError(String error) {
		}

		@Override
		public void onSuccess(String accessToken) {
			BindAccountFrindRelationControl.this.accessToken = accessToken;
			handler.login(accessToken, fetchListener);
			showLoading();
		}

		@Override
		public void onCancel() {
		}
	};

	void startAuth() {
		LoginManager.getInstance();
		// Flags 1, 2 and 3 pick the "Tecent", "Sina" and "RenRen" providers; any other flag starts
		// no authorization.
		switch (flag) {
		case 1:
			handler = LoginManager.getProvider("Tecent");
			handler.authorize(getContext(), listener);
			break;
		case 2:
			handler = LoginManager.getProvider("Sina");
			handler.authorize(getContext(), listener);
			break;
		case 3:
			handler = LoginManager.getProvider("RenRen");
			handler.authorize(getContext(), listener);
			break;
		default:
			break;
		}
	}

	CustomProgressDialog progressDialog;
	protected void showLoading() {
		// Built once; later calls only post show() again.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.loading_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		// Posted so show() runs from this view's queue on the UI thread. The dialog can't be
		// cancelled; inviteListener.onBindFinished or a login error dismisses it.
		post(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	String responseData;
	LoginListener fetchListener = new LoginListener() {
		@Override
		public void onLoginSuccess(Object data, int id) {
			// The login data is sent as text, together with the kept token and the platform's
			// token expire time multiplied by 1000L, so 3600 becomes 3600000.
			responseData = data.toString();
			Logger.log("AsyncControl", responseData);
			long date = ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(id)) * 1000L;
			new ActCampusBindAccounts.BindAccountTask(inviteListener,id).execute(responseData, accessToken, String.valueOf(date));
		}

		@Override
		public void onLoginError(int index, String log) {
			// Posted so that hideLoading runs from this view's queue on the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
		}
	};

	private String inviteMessage;
	private int preTab;
	ActCampusBindAccounts.BindListener inviteListener = new ActCampusBindAccounts.BindListener() {
		@Override
		public void onTabBound(int id,boolean success) {
			// On success, the list is marked as not loaded and refreshed as an automatic request,
			// then an update starts with "0". A failure changes nothing here.
			if(success){
				setDataLoaded(false);
				setFromAutomaticRequest(true);
				reloadAfterBind(true);
				startUpdate("0");
			}
		}

		@Override
		public void onBindFinished() {
			hideLoading();
			
		}
	};

	public void setInviteMessage(String message) {
		this.inviteMessage = message;
	}


	public void setPreTab(int preTab) {
		this.preTab = preTab;
	}
}
