/*
 * Drives a school's meme page. It first picks a school from the intent, the user's own profile, a
 * stored preference or a default resource. It then runs three flows keyed by the school group id:
 * a local cursor query of messages, paged network loads through MemeSchoolProcessor, and two
 * advert loaders. One loader reads cached adverts from the per-user database and the other syncs
 * adverts over the network. A content observer on the adverts URI reruns the local loader. Tabs
 * from first-page loads are cached in a static map keyed by group id. Picking a school in the
 * selection screen saves it as the preference and restarts every flow. Clicks open detail screens,
 * and most of them log a statistics event first.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceBrowseDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCollegeProfile;
import com.teltano.loochadroid.campuscloud.appui.ActMemeAnswer;
import com.teltano.loochadroid.campuscloud.appui.ActMemeGroup;
import com.teltano.loochadroid.campuscloud.appui.ActMemeTa;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.campuscloud.mvp.model.MemeSchoolProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IMemeSchoolPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeSchoolView;
import com.teltano.loochadroid.campuscloud.task.LoadProvinceSchoolsTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.circle.ActCircleMain;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.teltano.mvp.presenter.IPresenter;

public class MemeSchoolPresenter extends BasePresenter3<MemeSchoolView> implements IMemeSchoolPresenter<MemeSchoolView> {
	/**
	 * Static, so cached tabs outlive this presenter and school switches. onNetDataLoadFinished
	 * adds entries and reads the current group's, and nothing here removes them.
	 */
	static Map<String, MemeTab> memeTabs = new HashMap<String, MemeTab>();
	String schoolGroupId;
	String schoolName;
	/**
	 * Stays null until a first-page load finds a tab for this group, and onActivityResult clears
	 * it again. The profile button does nothing while it is null.
	 */
	Long schoolProfileId;
	private Dialog guideDialog;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if (intent != null) {
			schoolGroupId = intent.getStringExtra("school_group_id");
			schoolName = intent.getStringExtra("school");
			// With "_from" the intent's own school is replaced. A logged-in user whose profile has
			// topEduType 5 and province id "8" gets their own school. Otherwise the stored
			// preference is used, and then the default resource. Removing the extra makes a later
			// call on the same intent keep the intent's school values.
			if (intent.hasExtra("_from")) {
				if (LoochaCookie.isLoggedIn() && (CampusSettings.getSelfProfile().topEduType == 5)
						&& TextUtils.equals(CampusSettings.getSelfProfile().school_address_province_id, String.valueOf(8))) {
					schoolGroupId = CampusSettings.getSelfProfile().school_group_id;
					schoolName = CampusSettings.getSelfProfile().school;
				} else {
					schoolGroupId = SystemUtil.getStringPreference(getContext(), "school_group_id");
					schoolName = SystemUtil.getStringPreference(getContext(), "school");
					// Only the id is checked. If the preference holds an id but no name,
					// schoolName stays empty and setSchoolName is skipped below.
					if (TextUtils.isEmpty(schoolGroupId)) {
						schoolGroupId = getContext().getString(R.string.str_meme_school_default_id);
						schoolName = getContext().getString(R.string.str_meme_school_default);
					}

				}
				intent.removeExtra("_from");
			}
		}

		// The school comes first: the local query and the first load that super starts need it.
		super.initUIData();

		if (!TextUtils.isEmpty(schoolName)) {
			getView().setSchoolName(schoolName);
		}

		// The advert loaders get the id copied into a Bundle, so they keep the school current at
		// start; onActivityResult restarts them after a switch.
		restartLoaders();
		registerContentObserver(FeatureUris.memeAdverts);

		// The flag is stored before the dialog shows, so the guide appears at most once even if
		// onDestroy dismisses it early.
		if (!SystemUtil.getBooleanPreference(getContext(), "has_show_meme_school_use_guide_flag")) {
			SystemUtil.setBooleanPreference(getContext(), "has_show_meme_school_use_guide_flag", true);
			guideDialog = new LayoutDialog(getContext(), R.layout.layout_meme_school_remind);
			guideDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// The observer is removed first, so no adverts change can restart loaders while the
		// presenter is torn down.
		unregisterAllContentObservers();
		if (guideDialog != null && guideDialog.isShowing()) {
			guideDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Cleared by the first network load, which lets a later page-"0" load count as a reload.
	 */
	boolean firstLoad = true;

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Example: on the first load, page "0" with firstLoad true does not call onReload. On a
		// later refresh, page "0" with firstLoad false calls view.onReload before fetching.
		if (TextUtils.equals(getPageIndex(), "0") && !firstLoad) {
			getView().onReload();
		}
		firstLoad = false;
		return ProcessorFactory.getInstance(MemeSchoolProcessor.class).loadMessages(getPageIndex(), schoolGroupId);
	}


	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entity) {
		// Only page "0" updates tabs. The entity is a Pair of group id and tab, stored under
		// pair.first and read back by the current schoolGroupId. So a response for another group
		// is cached but not shown. If no tab is cached the view gets null, and schoolProfileId
		// keeps any earlier value.
		if (TextUtils.equals(getPageIndex(), "0")){
			if (entity != null && entity.getEntity() != null) {
				Pair<String, MemeTab> pair = (Pair<String, MemeTab>) entity.getEntity();
				memeTabs.put(pair.first, pair.second);
			}
			MemeTab memeTab = memeTabs.get(schoolGroupId);
			if (memeTab != null) {
				schoolProfileId = memeTab.profileId;
			}
			getView().setMemeTab(memeTab);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("school_group_id", schoolGroupId);
		outState.putString("school", schoolName);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super, the same order initUIData uses.
		schoolGroupId = savedInstanceState.getString("school_group_id");
		schoolName = savedInstanceState.getString("school");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return FeatureUris.memeQuery;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_school_group_id =? ";
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_time DESC ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// Binds the single placeholder in getLocalDBQuerySelection.
		return new String[] { schoolGroupId };
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().swapCursor(cursor);
	}

	private void onAdvertsLoaded(Loader<List<CacheAdverInfo>> loader, List<CacheAdverInfo> list) {
		// The loader is destroyed after one delivery, so each run is one-shot and
		// restartAdvertLoaders builds a new one. A null list leaves the shown adverts unchanged.
		destroyLoader(loader.getId());
		if (list != null) {
			getView().setAdverts(list);
		}
	}

	private void onSyncFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
		// Only frees the loader; adverts reach the view only through the local loader.
		destroyLoader(loader.getId());
	}

	@Override
	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_content:
		case R.id.id_schoolmate_item_layout: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_7");
			// Template 7 opens the space browse detail with a CacheSpaceMessage built from the
			// message's ids and first photo. Every other template goes through openMessageDetail.
			// Both paths read mediaContent, so it must be non-null.
			CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.cache_element);
			if (message.getTemplate() == 7) {
				Intent intent = new Intent(getContext(), ActCampusSpaceBrowseDetail.class);
				CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
				cacheSpaceMessage.setMessage_id(message.getMessageId());
				cacheSpaceMessage.setOwner_id(message.getSpaceOwnerId());
				SpaceContent space = cacheSpaceMessage.getMessage_content();
				space.thumb_1_url = message.mediaContent.photo_1_url;
				space.setThumb_1_w(ConvertUtil.stringToInt(message.mediaContent.photo_1_w));
				space.setThumb_1_h(ConvertUtil.stringToInt(message.mediaContent.photo_1_h));
				intent.putExtra("cache_element", cacheSpaceMessage);
				intent.putExtra("publisher_id", message.userId);
				intent.putExtra("title", getContext().getString(R.string.str_school_strategy));
				intent.putExtra("_hide_reward_view", true);
				intent.putExtra("_show_flag", false);
				intent.putExtra("space_title", message.getTitle());
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				// The last argument is true only when the classify id is "1" or "23"; -1 is passed
				// as given.
				CampusActivityManager.openMessageDetail(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId,
						message.getSpaceOwnerId(), message.getMessageId(), message.mediaContent.photo_1_url,
						ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
						ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.redirect, -1, message.userId,
						message.isVideo(), TextUtils.equals(message.getClassifyId(), String.valueOf(1)) ||
								TextUtils.equals(message.getClassifyId(), String.valueOf(23)));
			}
			break;
		}
		case R.id.id_avatar: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_8");
			// This message comes from the R.id.id_cache tag, not the cache_element tag the item
			// branch reads. Anonymous messages do nothing. The logged-in user's own avatar opens
			// the live activity, and any other user opens the topic activity with that user.
			CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.id_cache);
			if (!message.isAnonymous()) {
				CacheUser user = new CacheUser(message.userId, message.getName(), message.getAvatar());
				if (user == null) {
					return;
				} else {
					if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
						Intent intent = new Intent(getContext(), AppDelegate.getInstance().getLiveActivity());
						CampusActivityManager.launchIntent(getContext(), intent);
					} else {
						Intent intent = new Intent(getContext(), AppDelegate.getInstance().getTopicActivity());
						intent.putExtra("cache_user", user);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}

			}
			break;
		}
		case R.id.id_tag: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_9");
			// The tag is unboxed for the comparison, so a missing tag throws NullPointerException.
			// Tab ids 1609 and 1610 open the answer screen and any other id opens the group
			// screen, both with the current group id.
			Integer tabId = (Integer) v.getTag(R.id.id_key);
			Intent intent = new Intent();
			if (tabId == 1609 || tabId == 1610) {
				intent.setClass(getContext(), ActMemeAnswer.class);
				intent.putExtra("school_group_id", schoolGroupId);
			} else {
				intent.setClass(getContext(), ActMemeGroup.class);
				intent.putExtra("school_group_id", schoolGroupId);
			}
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		case R.id.id_func_group1: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_3");
			Intent intent = new Intent(getContext(), ActMemeTa.class);
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		case R.id.id_func_group2: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_4");
			Intent intent = new Intent(getContext(), ActMemeGroup.class);
			intent.putExtra("school_group_id", schoolGroupId);
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		case R.id.id_func_group3: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_5");
			Intent intent = new Intent(getContext(), ActMemeAnswer.class);
			intent.putExtra("school_group_id", schoolGroupId);
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		case R.id.id_func_group4: {
			Intent intent = null;
			// The logged-in branch passes the user's own profile school, not the school shown on
			// this page. Logged-out users go to register and login.
			if (LoochaCookie.isLoggedIn()) {
				StatisticsAgentUtil.onEvent(getContext(), "E_16_1_11");
				intent = new Intent(getContext(), ActCircleMain.class);
				intent.putExtra("school_server_id", CampusSettings.getSelfProfile().school_group_id);
				intent.putExtra("page_name", CampusSettings.getSelfProfile().school);
			} else {
				intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
			}
			if (intent != null) {
				CampusActivityManager.launchIntent(getContext(), intent);
			}
			break;
		}
		case R.id.id_func_custom_group: {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_6");
			// The URL comes from the view tag and opens in the web view screen.
			String url = (String) v.getTag(R.id.id_click_url);
			Intent intent = new Intent(getContext(), ActWebView.class);
			intent.putExtra("page_name", "P_38_5");
			intent.putExtra("intent_url", url);
			CampusActivityManager.launchIntent(getContext(), intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onButtonClick(int buttonId) {
		if (buttonId == R.id.id_modify_school) {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_1_11");

			// Province "8" goes both to the background task that loads its schools and to the
			// select screen, with type 5. Request code 14 is the one onActivityResult checks.
			String province = String.valueOf(8);
			new LoadProvinceSchoolsTask(getContext(), province).execute();
			Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
			intent.putExtra("title", getContext().getString(R.string.search_school));
			intent.putExtra("province", province);
			// 加上类型
			intent.putExtra("type", 5);
			CampusActivityManager.launchIntentForResult(getContext(), intent, 14);
		} else if (buttonId == R.id.id_school_profile) {
			// Ignored until a loaded tab has set schoolProfileId.
			if (schoolProfileId != null) {
				Intent intent = new Intent(getContext(), ActCollegeProfile.class);
				intent.putExtra("school_group_id", schoolGroupId);
				intent.putExtra("group_Id", String.valueOf(schoolProfileId));
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}

	@Override
	public void openPhotoGallery(View view, ArrayList<String> imageUrls) {
		// The tapped view's screen position and size give the gallery's zoom start; Y is shifted
		// by the top offset. The launch uses the application context, so FLAG_ACTIVITY_NEW_TASK is
		// needed. It runs only when at least one URL is present.
		int[] initScale = new int[2];
		view.getLocationOnScreen(initScale);

		Intent intent = new Intent(LoochaApplication.getInstance(), ActPhotoGallery.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("photoUrlList", imageUrls);
		intent.putExtra("pic_index", 0);
		intent.putExtra("scaleStartX", initScale[0]);
		intent.putExtra("scaleStartY", initScale[1] + LoochaCookie.getTopOffset());
		intent.putExtra("scaleStartViewWidth", view.getWidth());
		intent.putExtra("scaleStartViewHeight", view.getHeight());
		if (imageUrls != null && imageUrls.size() > 0) {
			CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK, and 14 matches the request made in onButtonClick.
		if (resultCode == -1 && requestCode == 14 && data != null) {
			School school = (School) data.getSerializableExtra("school");
			if (school != null) {
				schoolGroupId = school.group_id;
				schoolName = school.name;

				// Cleared so the profile button can't open the previous school's profile before
				// the new tab loads.
				schoolProfileId = null;
				getView().setSchoolName(schoolName);

				// Stored so the "_from" path falls back to this school next time.
				SystemUtil.setStringPreference(getContext(), "school_group_id", schoolGroupId);
				SystemUtil.setStringPreference(getContext(), "school", schoolName);

				// The order is: restart the cursor query with the new id, then both advert
				// loaders, then the network list.
				restartCursorLoaderCallback();
				restartLoaders();
				refreshData();
			}
		}
	}

	@Override
	protected void onContentChange(Uri uri) {
		super.onContentChange(uri);
		// Compared by reference, so only the same Uri instance registered in initUIData matches.
		// Only the local advert loader is rerun, not the network sync.
		if (uri == FeatureUris.memeAdverts) {
			Bundle bundle = new Bundle();
			bundle.putString("school_group_id", schoolGroupId);
			restartAdvertLoaders(bundle);
		}
	}

	public void restartAdvertLoaders(Bundle bundle) {
		// The fixed loader id means each restart replaces the earlier local loader.
		restartLoader(R.id.get_meme_advert_local, bundle, new MemeAdvertLocalLoader(getContext(), this));
	}

	private void restartLoaders() {
		Bundle bundle = new Bundle();
		bundle.putString("school_group_id", schoolGroupId);
		restartAdvertLoaders(bundle);
		restartLoader(R.id.get_meme_advert_net, bundle, new MemeAdvertNetLoader(getContext(), this));

	}

	/**
	 * Reads the group id from its own bundle, not the presenter field, and sends results back
	 * through the presenter it was built with.
	 */
	static class MemeAdvertLocalLoader extends PresenterDataLoader<List<CacheAdverInfo>, MemeSchoolPresenter> {
		public MemeAdvertLocalLoader(Context context, MemeSchoolPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public List<CacheAdverInfo> loadInBackground() {
			return queryLocalAdverts();
		}

		@Override
		public void onLoadFinished(Loader<List<CacheAdverInfo>> loader, List<CacheAdverInfo> data) {
			deliverAdverts(loader, data);
		}

		public List<CacheAdverInfo> queryLocalAdverts() {
			Bundle bundle = getBundleArgs();
			String schoolGroupId = bundle.getString("school_group_id");

			// Example: group "123" selects rows of type "meme_ads123" for the current user in that
			// user's database. Rows that fail fromCursor are skipped, and one CacheUniverseData
			// object is reused for every row. A null cursor or no rows gives an empty list.
			Cursor cursor = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase().query(
					"_universe_data", null, "_type=? AND _user_id = ? ",
					new String[] { "meme_ads" + schoolGroupId, LoochaCookie.getLoochaUserId() }, null, null, null);
			List<CacheAdverInfo> adverts = new ArrayList<CacheAdverInfo>();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					CacheUniverseData<AdvertInfo> data = new CacheUniverseData<AdvertInfo>();
					do {
						if (data.fromCursor(cursor, AdvertInfo.class)) {
							CacheAdverInfo element = new CacheAdverInfo();
							element.parserElement(data.data);
							adverts.add(element);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return adverts;
		}

		public void deliverAdverts(Loader<List<CacheAdverInfo>> loader, List<CacheAdverInfo> list) {
			// If the presenter is gone the result is dropped.
			if (getPresenter() != null) {
				getPresenter().onAdvertsLoaded(loader, list);
			}
		}

	}

	/**
	 * Typed with IPresenter, so onLoadFinished casts back to MemeSchoolPresenter to reach
	 * onSyncFinished.
	 */
	static class MemeAdvertNetLoader extends HTTPDataLoader<Void, IPresenter> {

		public MemeAdvertNetLoader(Context context, MemeSchoolPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestAdverts();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			if (getPresenter() != null) {
				((MemeSchoolPresenter) getPresenter()).onSyncFinished(loader, data);
			}
		}

		public Void requestAdverts() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String schoolGroupId = bundle.getString("school_group_id");
			
			// The sync result is not kept; the loader always yields null.
			ProcessorFactory.getInstance(MemeSchoolProcessor.class).syncAdverts(schoolGroupId);
			return null;
		}
	}

}
