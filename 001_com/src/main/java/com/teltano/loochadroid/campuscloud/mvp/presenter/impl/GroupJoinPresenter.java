/*
 * Lists groups matching a tag taken from the launching intent and sends join requests for them.
 * doNetDataLoadingTask searches the server for the current page, and onNetDataLoadFinished
 * converts each result to a CacheGroup for the view. updateValue starts a GroupRequestLoader,
 * whose result comes back through onVoidResult. That method chooses a toast, a navigation or a
 * group-change notification from the status code.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView;
import com.teltano.loochadroid.campuscloud.task.GroupRequestLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupJoinPresenter extends ListDataPresenter<GroupListView> implements
		TitledPresenter2<GroupListView>,VoidResultPresenter2<GroupListView> {
	/**
	 * Empty until initUIData reads the "tag" extra; it is also the screen title and the search
	 * term.
	 */
	public String tag = "";

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			if (intent.hasExtra("tag")) {
				tag = intent.getStringExtra("tag");
			}
			// A non-empty tag is shown as the view's message, whether or not the intent carried
			// it.
			if (!TextUtils.isEmpty(tag)) {
				getView().showMessage(tag);
			}
		}
	}

	@Override
	public String getTitle() {
		return tag;
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The search passes the page index, the tag, an empty string, the text "true" and the
		// verify type from getLeagueVerifyType.
		return ProcessorFactory.getProcessor(GroupProcessor.class).searchGroups(getPageIndex(), tag, "", String.valueOf(true), getLeagueVerifyType());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		// the loading hint goes away, as for the group's space
		super.onNetDataLoadFinished(wrapper);
		// A null wrapper shows the empty-group state; a wrapper with a null entity leaves the view
		// unchanged.
		if (wrapper != null) {
			Groups entity = (Groups) wrapper.getEntity();
			if(entity != null) {
				// the list shows the cached form of the server's groups
				List<CacheGroup> groups = new ArrayList<CacheGroup>();
				for (Group group : entity.getList()) {
					groups.add(new CacheGroup(group));
				}
				getView().showCursor(groups, true);
			}
		} else {
			getView().showNoGroups();
		}
	}

	public String getLeagueVerifyType(){
		// Returned as text because searchGroups takes it as a string argument.
		return String.valueOf(Group.LEAGUE_VERIFY_GROUP);
	}

	@Override
	public void updateValue(String groupId, String messageText, boolean requesttype) {
		Bundle args = new Bundle();
		args.putString("group_Id", groupId);
		args.putString("message_text", messageText);
		args.putBoolean("requesttype", requesttype);
		// One loader id serves all join requests, so a new request replaces one still pending.
		restartLoader(R.id.id_join_group, args, new GroupRequestLoader(getContext(), this));
	}

	@Override
	public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, String groupId, boolean requesttype) {
		destroyLoader(loader.getId());
		// Status "0" is success. With requesttype true only a request-sent toast appears; with
		// false the loading-more indicator hides, a join-success toast shows and the group detail
		// opens.
		if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
			if (requesttype) {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.toast_send_friend_request),
						Toast.LENGTH_SHORT, 1);
			} else {
				getView().hideLoadingMore();
				ApplicationUtil.showToast(getContext().getString(R.string.join_group_success), Toast.LENGTH_SHORT, 1);
				GroupOpener.openGroupDetail(getContext(),null,groupId,null,false,0);//加群成功跳转至群详情消息界面
			}
		} else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(2))) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_has_deleted),
					Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(4))) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_privacy_not_public),
					Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(107))) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_member_full),
					Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(104))) {
			ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
		} else {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
		}
	}
}
