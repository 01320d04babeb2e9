/*
 * Shows the details of one circle application and sends the decision on it. initUIData reads
 * enterprise_id and notice_id from the launching intent and starts two loads of the same circle:
 * ApplyInfoLoader fetches it from the server into circleInfo, and a CursorLoader reads its local
 * row from detailUri. onClick ignores every tap until circleInfo is set. After that, taps open the
 * creator's page, dial the phone number, or submit a verify request through VerifyLoader. Each
 * HTTP loader calls back into the presenter, which destroys it. onVerifyResult then shows a toast
 * and, on success, notifies noticeReplyUri and closes the screen.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.ApplyContract;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.view.CircleInfoView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * 申请圈子详情
 */
public class ApplyPresenter extends BasePresenter2<CircleInfoView> implements ApplyContract<CircleInfoView> {
	/**
	 * Both ids come only from the launching intent and are forwarded unchanged to the verify
	 * request.
	 */
	String noticeId;
	String enterpriseId;

	/**
	 * Set only from the server result in onApplyInfoLoaded. The cursor load displays a circle
	 * without setting it, so the buttons stay inert until the network load succeeds.
	 */
	CommunityEntry circleInfo;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent data = getContext().getIntent();
		if (data != null) {
			enterpriseId = data.getStringExtra("enterprise_id");
			noticeId = data.getStringExtra("notice_id");
			Bundle bundle = new Bundle();
			bundle.putString("enterprise_id", enterpriseId);
			// Both loads end in showCircle, so the view shows whichever finishes last.
			restartLoader(R.id.id_circle_apply, bundle, new ApplyInfoLoader(getContext(), ApplyPresenter.this));
			restartLoader(R.id.id_mission_need, null, loaderCallbacks);
		}
	}

	@Override
	public void onClick(View view) {
		if (circleInfo == null) {
			return;
		}
		if (view.getId() == R.id.id_circle_name_l) {
			// The creator viewing their own circle goes to the live activity; anyone else goes to
			// the topic activity. Both activities receive the creator as a CacheUser.
			if (LoochaCookie.isLoggedIn() &&
					LoochaCookie.getLoochaUserId().equals(circleInfo.userId)) {
				Intent intent = new Intent(getContext(),AppDelegate.getInstance().getLiveActivity());
				intent.putExtra("cache_user", new CacheUser(circleInfo.userId, circleInfo.creatorName, circleInfo.creatorAvatar));
				getContext().startActivity(intent);
			} else {
				CacheUser cacheUser = new CacheUser(circleInfo.userId, circleInfo.creatorName, circleInfo.creatorAvatar);
				Intent intent = new Intent(getContext(),AppDelegate.getInstance().getTopicActivity());
				intent.putExtra("cache_user", cacheUser);
				getContext().startActivity(intent);
			}
		} else if (view.getId() == R.id.id_circle_mobile_l) {
			// With no phone number stored, the tap does nothing.
			if (!TextUtils.isEmpty(circleInfo.phoneNum)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + circleInfo.phoneNum));
				getContext().startActivity(intent);
			}
		} else {
			// select_type is "2" for id_confirm_ok and "3" for id_confirm_refuse. The loaded
			// circle's groupId travels as school_server_id.
			String selectType = null;
			if (view.getId() == R.id.id_confirm_ok) {
				selectType = String.valueOf("2");
			} else if (view.getId() == R.id.id_confirm_refuse) {
				selectType = String.valueOf(("3"));
			}
			Bundle bundle = new Bundle();
			bundle.putString("select_type", selectType);
			bundle.putString("school_server_id", circleInfo.groupId);
			bundle.putString("enterprise_id", enterpriseId);
			bundle.putString("notice_id", noticeId);
			// Restarting under the same id replaces any verify request still running from an
			// earlier tap.
			restartLoader(R.id.id_circle_verify, bundle, new VerifyLoader(getContext(), ApplyPresenter.this));
		}
	}

	static class VerifyLoader extends HTTPDataLoader {

		public VerifyLoader(Context context, ApplyPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return submitVerify();
		}

		/**
		 * Returns null because onVerifyResult judges the outcome only from the status code of the
		 * wrapped response.
		 */
		public Void submitVerify() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String selectType = bundle.getString("select_type");
			String serverId = bundle.getString("school_server_id");
			String enterpriseId = bundle.getString("enterprise_id");
			String noticeId = bundle.getString("notice_id");
			ProcessorFactory.getProcessor(CircleServerApi.class)
					.createGroup(serverId, enterpriseId, selectType, noticeId);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper result) {
			super.onLoadFinished(loader, result);
			((ApplyPresenter) getPresenter()).onVerifyResult((Loader<EntityWrapper<Void>>) loader,
					(EntityWrapper<Void>) result);
		}
	}

	private void onVerifyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		// Destroyed first so that the finished loader is not kept around to deliver the same
		// result again.
		destroyLoader(loader.getId());
		if (result != null) {
			// Status 84209 shows str_not_manager and "0" counts as success. Any other code shows
			// str_operate_fail, and a null result shows nothing.
			if (TextUtils.equals(result.getStatusCode(), String.valueOf(84209))) {
				SystemUtil.scheduleToast(getContext().getString(R.string.str_not_manager),
						0, 1);
			} else if (TextUtils.equals(result.getStatusCode(), "0")) {
				SystemUtil.showShortToast(getContext().getString(R.string.str_operate_success));
				// The notification on noticeReplyUri lets observers, such as CircleListPresenter,
				// reload their circle lists before this screen finishes.
				LoochaApplication.getInstance().getContentResolver()
						.notifyChange(CommunityUris.noticeReplyUri, null);
				getContext().finish();
			} else {
				SystemUtil.showShortToast(getContext().getString(R.string.str_operate_fail));
			}
		}
	}

	public static class ApplyInfoLoader extends HTTPDataLoader {

		public ApplyInfoLoader(Context context, ApplyPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchApplyInfo();
		}

		public CommunityEntry fetchApplyInfo() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String enterpriseId = bundle.getString("enterprise_id");
			// enterprise_id is the only argument passed to loadCircle.
			return ProcessorFactory.getProcessor(CircleServerApi.class).loadCircle(enterpriseId);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper result) {
			super.onLoadFinished(loader, result);
			if (getPresenter() != null) {
				((ApplyPresenter) getPresenter()).onApplyInfoLoaded((Loader<EntityWrapper<CommunityEntry>>) loader,
						(EntityWrapper<CommunityEntry>) result);
			}
		}
	}

	private void onApplyInfoLoaded(Loader<EntityWrapper<CommunityEntry>> loader, EntityWrapper<CommunityEntry> result) {
		destroyLoader(loader.getId());
		// If the entity is null, circleInfo and the view both keep their previous state.
		if (result.getEntity() != null) {
			circleInfo = result.getEntity();
			getView().showCircle(circleInfo);
		}
	}


	/**
	 * This loader is not destroyed in its callback, unlike the HTTP loaders. It looks up the row
	 * whose _id equals enterpriseId.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(CommunityUris.detailUri);
			loader.setSelection(" _id =?");
			loader.setSelectionArgs(new String[]{String.valueOf(enterpriseId)});
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCircleCursorLoaded(loader,data);
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private void onCircleCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// Only the first row is read, and an empty or null cursor leaves the view unchanged.
		if (data != null && data.moveToFirst()) {
			CommunityEntry unityEntry = new CommunityEntry();
			unityEntry.fromCursor(data);
			getView().showCircle(unityEntry);
		}
	}

}
