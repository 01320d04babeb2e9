/*
 * Drives the main page tabs, casting its view to MainPageTabView at each use. On init it
 * subscribes to EventBus and loads local home menus through a CursorLoader. It turns the rows into
 * a sorted list of CacheHomeMenu objects for the view. Bus messages switch tabs, refresh the
 * waterfall or show the double-tap tip. Login and logout reload menus over HTTP and reset the
 * experience time. Logout also queues a push-token sync on the thread pool. onDestroy removes the
 * subscription.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cn.sylenix.push.PushChannelFactory;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NoOpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.campuscloud.task.HomeMenusLoader;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMenuPresenter2 extends BasePresenter2<NoticeTabView> implements NoOpPresenter<NoticeTabView> {


	@Override
	public void initUIData() {
		super.initUIData();
		try {
			// EventBus throws if the same subscriber registers twice, so this check allows
			// initUIData to run again safely.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(HomeMenuPresenter2.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		restartLoader(R.id.id_local_home_menu, null, homeMenuCallbacks);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		// For a plain tab click, the view first marks the index as selected and then switches to
		// it.
		if (android.text.TextUtils.equals("event_click_tab", event.message)) {
			((MainPageTabView) getView()).setSelectedIndex(event.index);
			((MainPageTabView) getView()).switchToTab(event.index);
		} else if (android.text.TextUtils.equals("event_click_tab_by_logic_id",
				event.message)) {
			MainPageTabView tabView = (MainPageTabView) getView();
			// Only this branch checks that the view is present before switching by logic id and
			// sending the footer broadcast with tab_index 1.
			if (tabView != null) {
				tabView.switchToTab(MainPageTabView.indexOfMenu(event.logicId));
				Intent intent1 = new Intent(BroadcastActions.checkFootItemAction);
				intent1.putExtra("tab_index", 1);
				getContext().sendBroadcast(intent1);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		// Login and logout take the same path: reload menus from the server with need_flag set,
		// tell the view the account changed, and zero the experience time.
		if (BroadcastActions.logoutAction.equals(event) || BroadcastActions.loginSuccessAction.equals(event)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("need_flag", true);
			restartLoader(R.id.id_http_home_menu, bundle, new HomeMenusLoader(getContext(), this));
			((MainPageTabView) getView()).onAccountChanged();
			CampusSettings.experienceTime = 0L;
			if (BroadcastActions.logoutAction.equals(event)) {
				// The token sync is queued on the thread pool rather than run on the main thread
				// where this subscriber is called.
				ThreadPool.getInstance().execute(PushRegisterRunnable.create(this));
			}
		}else if(TextUtils.equals(event,"event_refresh_water_fall")){
			((MainPageTabView) getView()).refreshCurrentWaterFall();
		}else if(TextUtils.equals(event,"event_show_double_tap_tip_view")){
			((MainPageTabView) getView()).showDoubleTapTipView();
			// The stored flag, under the same key as the event, is set to false once the tip has
			// been shown.
			ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(),"event_show_double_tap_tip_view",false);
		}
	}

	void syncPushToken() {
		try {
			String dm = PushChannelFactory.getInstance().getPushId(getContext());
			String type = PushChannelFactory.getInstance().getVendorCode();
			// If the push id or vendor code is empty, the cached "d_t" entry in "third_push" is
			// removed and the push channel is started again. Otherwise both values are uploaded.
			// Exceptions are logged and ignored.
			if (TextUtils.isEmpty(dm) || TextUtils.isEmpty(type)) {
				getContext().getSharedPreferences("third_push", Context.MODE_PRIVATE)
						.edit().remove("d_t").apply();
				PushChannelFactory.getInstance().initialize(getContext());
			} else {
				ProcessorFactory.getInstance(AccountProcessor.class).uploadPushToken(dm, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loader callbacks held in a field, so every restartLoader for the local menu id reuses them.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> homeMenuCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.homeMenuQueryUri);
			// Only rows for HomeMenu.HOME_TAG_SCHOOL_ID with _flag 0 are loaded.
			cursorLoader.setSelection("_school_id=? and _flag = 0");
			cursorLoader.setSelectionArgs(new String[]{String.valueOf(HomeMenu.HOME_TAG_SCHOOL_ID)});
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			deliverHomeMenus(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

		public void deliverHomeMenus(Loader<Cursor> loader, Cursor data) {
			onHomeMenuLoaded(loader, data);
		}
	};

	void onHomeMenuLoaded(Loader<Cursor> loader, Cursor data) {
		final List<CacheHomeMenu> homeMenus = new ArrayList<>();
		// A null or empty cursor leaves the view's current menus as they are.
		if (data != null && data.moveToFirst()) {
			do {
				CacheHomeMenu menu = new CacheHomeMenu();
				menu.fromCursor(data);
				homeMenus.add(menu);
				// A type-2 menu whose id is 3004 or the default tab id becomes the default
				// province; if several rows match, the last one in cursor order wins.
				if(menu.type == 2 ){
					if(menu.id == 3004L || menu.id == MainPageTabView.defaultTabId){
						CampusSettings.defaultProvinceId = menu.id;
					}
				}
			} while (data.moveToNext());
			sortMenus(homeMenus);
			((MainPageTabView) getView()).setHomeMenus(homeMenus);
		}
	}

	private void sortMenus(List<CacheHomeMenu> menus) {
		if (null != menus && !menus.isEmpty()) {
			// Sorts by the natural order of CacheHomeMenu; null or empty lists are skipped.
			Collections.sort(menus);
		}
	}

}
