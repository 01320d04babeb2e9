/*
 * Drives a publish screen that reads its target space message or tag menu from the launching
 * Intent, lets the user pick a tag through a result activity, and validates and sends the composed
 * items. initUIData calls readIntentExtras, which fills element and menu and configures the view.
 * onActivityResult for request 92 replaces menu. setItems checks the tag, network, content and
 * video rules, then starts the upload and sends. The canSubmit flag blocks a second run of
 * setItems and is restored to true on each validation failure. When a video would go out over
 * mobile data, a confirmation dialog keeps the item list and calls setItems again once
 * trafficConfirmed is set.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSelectTagForEditor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FileActionView;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.sync.StatusEventListener;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PublishPresenter2 extends BasePresenter2<FileActionView>  implements ListItemPresenter<FileActionView> {

	/**
	 * Target of the send; stays null when the Intent carries neither a serialized element nor the
	 * space, message and owner extras, and in that case setItems requires a tag menu.
	 */
	protected CacheSpaceBase element = null;
	protected CacheHomeMenu menu;
	/**
	 * Initial state of the home-page toggle handed to the view; forced to false when select_type
	 * is the string "2".
	 */
	private boolean choiceForHome = false;
	private String selectType;
	private boolean hideSelectTag = false;
	private boolean needJump = true; // 发送后是否自动跳转
	private boolean onlyText = false; // 是否只发文字
	/**
	 * Set to false when a submit passes the guard in setItems; every validation failure sets it
	 * back to true, while a completed send leaves it false and finishes the activity.
	 */
	private boolean canSubmit = true;
	/**
	 * Set to true only by the dialog's confirm button and never cleared afterwards, so later
	 * submits from this presenter skip the mobile-data prompt.
	 */
	private boolean trafficConfirmed;
	/**
	 * Built lazily once and reused; its tag holds the item list to resend when the user confirms.
	 */
	private CustomDialog trafficDialog;
	
	@Override
	public void initUIData() {
		super.initUIData();
		readIntentExtras();
        // Selection is offered only when the element is marked for the home page and is owned by
        // the logged-in user; with no element, both flags are false.
        boolean isForHome = element != null && element.uploadInfo.isForHome;
        boolean isCurrentUser = element != null && LoochaCookie.getLoochaUserId().equals(element.getOwner_id());
        getView().setSelectable(isForHome && isCurrentUser, choiceForHome);
	}

	protected void readIntentExtras() {
		Intent intent = getContext().getIntent();
		if (null != intent) {
			element = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
			choiceForHome = intent.getBooleanExtra("choice_for_home", false);
			// The same "select_type" key is read here as a String and below as an int, and only
			// the read matching the stored type gets the value: a String read of an int extra
			// yields null, and an int read of a String extra yields the default 3.
			try {
				selectType = intent.getStringExtra("select_type");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(selectType) && TextUtils.equals(selectType, String.valueOf(2))) {
				choiceForHome = false;
			}
			// Builds the element from separate extras when none was serialized; all three must be
			// present, and space_type and message_type must be numeric because Integer.parseInt
			// throws otherwise.
			if (null == element) {
				String spaceType = intent.getStringExtra("space_type");
				String messageType = intent.getStringExtra("message_type");
				String ownerId = intent.getStringExtra("owner_id");
				boolean forHome = intent.getBooleanExtra("for_homepage", true);
				if (null != spaceType && null != messageType && null != ownerId) {
					element = new CacheSpaceMessage(forHome);
					element.setSpace_type(Integer.parseInt(spaceType));
					element.setMessage_type(Integer.parseInt(messageType));
					element.setOwner_id(ownerId);
				}
			}
			menu = (CacheHomeMenu) intent.getSerializableExtra("cache_menu");
			String menuId;
			String menuName;
			// Falls back to a menu built from an id and name pair, used only when both are
			// non-empty; the id goes through ConvertUtil.stringToLong.
			if (menu == null && intent.hasExtra("cache_menu_id") && intent.hasExtra("cache_menu_name")) {
				menuId = intent.getStringExtra("cache_menu_id");
				menuName = intent.getStringExtra("cache_menu_name");
				if (!TextUtils.isEmpty(menuId) && !TextUtils.isEmpty(menuName)) {
					menu = new CacheHomeMenu(ConvertUtil.stringToLong(menuId), menuName);
				}
			}

			if (null != menu) {
				getView().showFileName(menu.name);
			}
			hideSelectTag = intent.getBooleanExtra("hide_select_tag", false);
			getView().setEditable(hideSelectTag);
			// need_jump defaults to the opposite of hide_select_tag; for example, hide_select_tag
			// true with no need_jump extra gives needJump false.
			needJump = intent.getBooleanExtra("need_jump", !hideSelectTag);
			onlyText = intent.getBooleanExtra("only_text", false);
			try {
				int select = intent.getIntExtra("select_type", 3);
				// Values 3 (also the default), 4 and 5 choose the view state; any other value
				// leaves the view unchanged.
				switch (select) {
				case 3:
					getView().showProgress();
					break;
				case 4:
					getView().showWaiting();
					break;
				case 5:
					getView().hideActions();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same keys that readIntentExtras reads from the Intent.
		outState.putBoolean("choice_for_home", choiceForHome);
		if (null != element) {
			outState.putSerializable("cache_element", element);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 92 matches loadList; the result's "cache_element" extra holds the chosen menu,
		// and a null result restores the prompt text.
		if (requestCode == 92 && resultCode == Activity.RESULT_OK) {
			menu = (CacheHomeMenu) data.getSerializableExtra("cache_element");
			if (null != menu) {
				getView().showFileName(menu.name);
			} else {
				getView().showFileName(getContext().getString(R.string.str_click_select_ba));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setLoading(boolean isLoading) {
		if(element != null) {
			// Writes the flag that initUIData tests to decide whether home selection is offered;
			// it does nothing when there is no element.
			element.uploadInfo.isForHome = isLoading;
		}
	}

	@Override
	public void loadList() {
		Intent intent = new Intent(getContext(),ActSelectTagForEditor.class);
		CampusActivityManager.launchIntentForResult(getContext(), intent, 92);
	}

	@Override
	public void setItems(final List<Object> data) {
		if (element == null) {
			if (menu == null) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_please_select_tag, Toast.LENGTH_SHORT, 1);
				return;
			}
			// Tags 3004 and 3006 are refused only when there is no element to send to.
			if (menu.id == 3004L || menu.id == 3006L) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_change_select_tag, Toast.LENGTH_SHORT, 1);
				return;
			}
		}
		if(canSubmit) {
			canSubmit = false;
		} else {
			return;
		}

		if (!NetworkUtils.isNetworkConnected(getContext())) {
			ApplicationUtil.showToast(getContext().getString(R.string.network_unavailable_cannot_write));
			canSubmit = true;
			return;
		}
		// Rejects an empty list or a list whose only item is an empty string.
		if(data.isEmpty() || (data.size() == 1 && data.get(0) instanceof  String && TextUtils.isEmpty((String) data.get(0)))) {
			ToastHelper.showToastWithDuration(getContext(), R.string.mood_cannot_empty, Toast.LENGTH_SHORT, 1);
			canSubmit = true;
			return;
		}
		// empty stays true unless some CacheFile has type 3 or 5, and type 5 also sets
		// containVideo; the local path of every CacheFile is collected, whatever its type.
		boolean empty = true;
		boolean containVideo = false;
		List<String> strings = new ArrayList<String>();
		for(Object object : data) {
			if(object instanceof CacheFile) {
				CacheFile file = (CacheFile) object;
				int type = ConvertUtil.stringToInt(file.syncFile.type);
				if(type == 3 || type == 5) {
					empty = false;
				}
				if(type == 5) {
					containVideo = true;
				}
				strings.add(file.localPath);
			}
		}
		// Text-only posts skip the media checks and this first mobile-data prompt.
		if(!onlyText) {
			if(empty) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_cannot_empty_image, Toast.LENGTH_SHORT, 1);
				canSubmit = true;
				return;
			}
			// Tag 3006 needs at least one type-5 file.
			if(menu != null && menu.id == 3006L && !containVideo) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_cannot_empty_video, Toast.LENGTH_SHORT, 1);
				canSubmit = true;
				return;
			}
			// 提示流量
			if (containVideo && !trafficConfirmed && NetworkUtils.isMobileConnected(getContext())) {
				trafficConfirmed = false;
				// Restored so that the call from the dialog's confirm button passes the guard
				// again.
				canSubmit = true;
				if (trafficDialog == null) {
					trafficDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.live_traffic_remind_dialog_4).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							trafficConfirmed = true;
							// Sends the stored list again; trafficConfirmed is now true, so this
							// prompt is skipped.
							setItems((List<Object>) trafficDialog.getTag());
						}
					}).setNegativeButtonRes(R.string.cancel, null).build();
				}
				// The tag is replaced on each show, so the reused dialog always resends the latest
				// list.
				trafficDialog.setTag(data);
				trafficDialog.setCancelable(false);
				trafficDialog.setCanceledOnTouchOutside(false);
				trafficDialog.show();
				return;
			}
		}
		// 开始上传文件(图片3,视频5)
		UploadFilesUtil.getInstance().startUpload(strings);

		// 上传视频提示流量, 只看第一个文件
		boolean isUploadVideo = false;
		// Stops at the first CacheFile, so only its type counts; for example, text, then an image,
		// then a video gives false.
		for (Object object : data) {
			if (object instanceof CacheFile) {
				CacheFile file = (CacheFile) object;
				int type = ConvertUtil.stringToInt(file.syncFile.type);
				if (type == 5) {// 只提示视频
					isUploadVideo = true;
				}
				break;
			}
		}
		// Can show even when onlyText skipped the earlier prompt; by this point the file upload
		// above has already started.
		if (isUploadVideo && !trafficConfirmed && NetworkUtils.isMobileConnected(getContext())) {
			trafficConfirmed = false;
			canSubmit = true;
			if (trafficDialog == null) {
				trafficDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.live_traffic_remind_dialog_4).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						trafficConfirmed = true;
						setItems((List<Object>) trafficDialog.getTag());
					}
				}).setNegativeButtonRes(R.string.cancel, null).build();
			}
			trafficDialog.setTag(data);
			trafficDialog.setCancelable(false);
			trafficDialog.setCanceledOnTouchOutside(false);
			trafficDialog.show();
			return;
		}

		// Posts -1 before sending; only the element path posts 0 on a zero error code.
		EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendMemedaMessageAction, -1));
		// Any tag other than 3004 or 3006 is sent as a theme detail with template 2 and message
		// type 17. On the other path element is non-null, because setItems returns earlier when
		// element and menu are both null, or when element is null and the tag is 3004 or 3006.
		if (menu != null && menu.id != 3004L && menu.id != 3006L) {
			CacheThemeDetail themeDetail = new CacheThemeDetail();
			themeDetail.tagId = menu.id;
			themeDetail.template = 2;
			themeDetail.setMessage_type(17);
			UploadManager.getInstance().sendMessage(themeDetail, data, new StatusEventListener());
		}else{
			UploadManager.getInstance().sendMessage(element, data, new UploadListener() {
				@Override
				public void onProgress(int progress) {
					
				}
				@Override
				public void onResult(int errCode) {
					if (errCode == 0) {
						EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendMemedaMessageAction, 0));
					}
				}
			});
		}
		if (needJump) {
			// With no menu, the tab event carries 3004.
			long menuId = menu == null ? 3004L : menu.id;
			EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id",String.valueOf(menuId)));
		}
		// Finishes right after sending, without waiting for the upload result.
		getContext().finish();
	}

}
