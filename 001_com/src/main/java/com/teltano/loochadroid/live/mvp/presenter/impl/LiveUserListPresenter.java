/*
 * Loads the paged list of a live room's current members, hides one user named in the intent, and
 * shows the list and a member count. initUIData reads the room id, manager flag and that user id
 * from the intent and must run before loading, since doNetDataLoadingTask sends roomId. Each page
 * either replaces or extends roomUsers.list, which is also handed to LiveHelper. changeUserState
 * asks for confirmation, then runs SilenceUserLoader, whose successful result calls back into
 * onSilenceFinished to update that member's state and redraw.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.helper.LiveHelper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveMemberManagerPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveMemberManagerView;
import com.teltano.loochadroid.live.model.server.VideoRoomRealTimeUser;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochashareutil.R;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

public class LiveUserListPresenter extends ListDataPresenter<LiveMemberManagerView> implements LiveMemberManagerPresenter<LiveMemberManagerView> {
	/**
	 * "-1" only until initUIData, which takes the "room_id" extra (null if the extra is absent).
	 */
	String roomId = "-1";
	String targetUserId;
	/**
	 * Read from "_show_flag"; tells the view whether to show manager controls.
	 */
	boolean showFlag = false;
	/**
	 * Holds the members and count gathered over all loaded pages.
	 */
	VideoRoomRealTimeUser roomUsers;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			roomId = intent.getStringExtra("room_id");
			showFlag = intent.getBooleanExtra("_show_flag", false);
			targetUserId = intent.getStringExtra("userId");
		}
		getView().setManager(showFlag);
		// An empty list is set up front so later pages can be appended to it.
		roomUsers = new VideoRoomRealTimeUser();
		roomUsers.list = new ArrayList<VideoRoomUser>();
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Requests the page at getPageIndex() for roomId, with null as the second argument.
		return com.teltano.loochadroid.provider.processor.ProcessorFactory.getProcessor(LiveRoomApi.class).getRealTimeUser(roomId, null, getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> result) {
		super.onNetDataLoadFinished(result);
		// Only status "0" with a non-null entity changes the list or count; other results get only
		// the superclass handling.
		if (TextUtils.equals(result.getStatusCode(),
				"0") && result.getEntity() != null) {
			if (((VideoRoomRealTimeUser) result.getEntity()).list != null) {
				// Page "0" replaces the list, later pages append, e.g. 20 members on page 0 and 20
				// on page 1 give 40.
				if (TextUtils.equals(getPageIndex(), "0")) {
					roomUsers.list = ((VideoRoomRealTimeUser) result.getEntity()).list;
				} else {
					roomUsers.list.addAll(((VideoRoomRealTimeUser) result.getEntity()).list);
				}
				// The server count is taken as is, then lowered by one for each removed entry.
				roomUsers.pNum = ((VideoRoomRealTimeUser) result.getEntity()).getPNum();
				if (roomUsers.list != null) {
					// the target user is not listed and not counted
					for (int i = 0; i < roomUsers.list.size(); i++) {
						// Entries whose user id equals targetUserId are removed from the list.
						if (TextUtils.equals(roomUsers.list.get(i).user.id, targetUserId)) {
							roomUsers.list.remove(i);
							roomUsers.pNum = roomUsers.pNum - 1;
						}
					}
				}
				// The same list object goes to LiveHelper and to the view.
				LiveHelper.getInstance().setRoomMembers(roomUsers.list);
				getView().showMembers(roomUsers.list);
			}
			// A negative count is shown as "0". For example, a server count of 0 becomes
			// -1 after removing the target.
			if (roomUsers.pNum >= 0) {
				getView().showMemberCount(String.valueOf(roomUsers.pNum));
			} else {
				getView().showMemberCount("0");
			}
		}
	}

	@Override
	public void openUserProfile(VideoRoomUser userInfo) {
		// Opens the activity given by AppDelegate.getTopicActivity, passing a CacheUser built from
		// the member's id, name and avatar as "cache_user".
		CacheUser cacheUser = new CacheUser(userInfo.user.id, userInfo.user.name, userInfo.user.avatar);
		Intent intent = new Intent(getContext(), AppDelegate.getInstance().getTopicActivity());
		intent.putExtra("cache_user", cacheUser);
		CampusActivityManager.launchIntent(getContext(), intent);
	}

	@Override
	public void changeUserState(final String userId,final int state) {
		// Only the positive button sends the request; the negative button has no listener and just
		// closes the dialog.
		new CustomDialog.Builder(getContext())
				.setTitle(com.teltano.loochadroid.college.R.string.string_loocha_exit_application_title)
				.setTextContentRes(com.teltano.loochadroid.college.R.string.sure_to_disallow_user_to_post).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// These keys are read back by SilenceUserLoader.silenceUserRequest; state travels
				// as a string.
				Bundle bundle = new Bundle();
				bundle.putString("other_id", userId);
				bundle.putString("state",String.valueOf(state));
				bundle.putString("chat_room_info", roomId);
				// end_time is always 0 here and goes unchanged to the silence request.
				bundle.putLong("end_time", 0);
				// The loader uses id id_live_silence, and this presenter is passed in so the
				// result can reach onSilenceFinished.
				restartLoader(com.teltano.loochadroid.college.R.id.id_live_silence, bundle,new SilenceUserLoader(getContext(), LiveUserListPresenter.this));
			}
		}).setNegativeButtonRes(R.string.cancel, null).build().show();
	}
	private void onSilenceFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result,String silenceId,String state) {
		// The loader id is released before the list is updated.
		destroyLoader(loader.getId());
		// Only the first member whose id matches silenceId is changed and the list redrawn; state
		// "1" sets 1, any other value sets 0, and no match changes nothing.
		for (VideoRoomUser user:roomUsers.list) {
			if(!TextUtils.equals(silenceId,user.user.id)) {
				continue;
			}else {
                if(TextUtils.equals(state,"1")){
                    user.state = 1;
                }else {
                    user.state = 0;
                }
				getView().showMembers(roomUsers.list);
				break;
			}
		}
	}
	/**
	 * Static nested loader; it reaches the presenter through getPresenter() and casts it back.
	 */
	static class SilenceUserLoader extends HTTPDataLoader {
		public SilenceUserLoader(Context cxt, LiveUserListPresenter mPresenter) {
			super(cxt, mPresenter);
		}
		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return silenceUserRequest();
		}
		public Void silenceUserRequest() throws ConnectException, HttpException, HttpRequestStatusException{
			// Reads the bundle built in changeUserState.
			Bundle data = getBundleArgs();
			String other_id = data.getString("other_id");
			String state = data.getString("state");
			String id = data.getString("chat_room_info");
			long endTime =data.getLong("end_time");
			// LiveRoomApi.sendGift receives room id, user id, end time and state; its return value
			// is not used and the method returns null.
			ProcessorFactory.getProcessor(LiveRoomApi.class).sendGift(id, other_id, endTime,state);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The Object overload casts and forwards to the EntityWrapper overload.
			onLoadFinished(loader, (EntityWrapper) data);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper result) {
			super.onLoadFinished(loader, result);
			// Status "0" updates the list with the bundle's user id and state; "93006" and "93010"
			// each broadcast their own message, "1" and "6" share one failure message, and other
			// codes show nothing.
			if(TextUtils.equals(result.getStatusCode(),"0")){
				((LiveUserListPresenter) getPresenter()).onSilenceFinished(loader, result,getBundleArgs().getString("other_id"),getBundleArgs().getString("state"));
			}else if (TextUtils.equals(result.getStatusCode(), "93006")) {
				BroadcastScheduler.sendDelayedResource(getContext(), com.teltano.loochadroid.college.R.string.str_live_error_noability, 0);
			} else if (TextUtils.equals(result.getStatusCode(), "93010")) {
				BroadcastScheduler.sendDelayedResource(getContext(), com.teltano.loochadroid.college.R.string.user_not_exist_or_deleted, 0);
			} else if (TextUtils.equals(result.getStatusCode(), "1")) {
				BroadcastScheduler.sendDelayedResource(getContext(), com.teltano.loochadroid.college.R.string.str_store_operation_fail, 0);
			} else if (TextUtils.equals(result.getStatusCode(), 6 + "")) {
				BroadcastScheduler.sendDelayedResource(getContext(), com.teltano.loochadroid.college.R.string.str_store_operation_fail, 0);
			}
		}
	}
}
