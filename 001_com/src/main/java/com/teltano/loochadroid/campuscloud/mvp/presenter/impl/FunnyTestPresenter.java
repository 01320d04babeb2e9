/*
 * Shows up to three randomly chosen funny tests from the local provider. FunnyTestRandomLoader
 * runs the query, onTestsLoaded fills firstTest, secondTest and thirdTest, and bindTests gives
 * them to the view. A static sharedTest takes the place of firstTest as the current test; when it
 * changes, a reload brings in other tests, and mergeSharedText marks its text for a rebind on the
 * next onResume. initUIData also starts a remote refresh and registers a content observer, which
 * onDestroy unregisters.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMore;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestResult;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FunnyTestView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class FunnyTestPresenter extends BasePresenter2<FunnyTestView> implements ItemPresenter<FunnyTestView> {
	/**
	 * The first row of the last load. It is shown only while sharedTest is null.
	 */
	CacheFunnyTest firstTest;
	String infoId;
	private CacheFunnyTest secondTest, thirdTest;

	/**
	 * With a firstTest, the reload uses need_equals, so only that row is read back. onTestsLoaded
	 * then replaces firstTest alone, and the other slots keep their tests.
	 */
	private ContentObserver resultObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Bundle args = new Bundle();
			if (null != firstTest) {
				args.putString("message_id", firstTest.getMessage_id());
				args.putBoolean("need_equals", true);
			}
			restartLoader(R.id.id_query, args, new FunnyTestRandomLoader(getContext(), FunnyTestPresenter.this));
		}
	};

	/**
	 * Static state shared by every instance of this presenter. The public static methods change it
	 * from outside any instance, and onDestroy resets sharedTest and sharedChanged.
	 */
	private static CacheFunnyTest sharedTest = null;
	private static boolean sharedChanged = false;
	private static boolean sharedTextUpdated = false;

	public static void setSharedTest(CacheFunnyTest test) {
		// Clearing always marks a change. Passing the same instance again marks nothing, because
		// the check compares references, not message ids.
		if (null == test) {
			sharedTest = null;
			sharedChanged = true;
		} else if (sharedTest != test) {
			sharedTest = test;
			sharedChanged = true;
		}
	}

	public static void mergeSharedText(CacheFunnyTest test) {
		// Only a test with the same message id as sharedTest has its text copied. The flag makes
		// onResume rebind the view without a new query.
		if (null != sharedTest && null != test && sharedTest.getMessage_id().equals(test.getMessage_id())) {
			sharedTest.getMessage_content().text_message = test
					.getMessage_content().text_message;
			sharedTextUpdated = true;
		}
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// Each loader has its own id, so the random query and the remote refresh do not replace
		// each other.
		restartLoader(R.id.id_query, new Bundle(), new FunnyTestRandomLoader(getContext(), this));
		restartLoader(R.id.id_data_loading, null, new FunnyTestRefreshLoader(getContext(), FunnyTestPresenter.this));
		Intent intent = getContext().getIntent();
		if (intent != null) {
			// infoId is the classify id that refresh later subscribes to.
			infoId = intent.getStringExtra("infoId");
			if (null != infoId) {
				getView().clearFunnyTests();
			}
		}
		getView().clearFunnyTests();
		// The true flag also watches Uris below the query Uri, so changes there fire
		// resultObserver too.
		getContext().getContentResolver().registerContentObserver(ContentUris2.funnyTestQueryUri, true, resultObserver);
	}

	private CacheFunnyTest getCurrentTest() {
		// When sharedTest is set, it fills the first slot in place of the loaded firstTest.
		return null != sharedTest ? sharedTest : firstTest;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Text edits are bound first; after that, a changed sharedTest triggers a new query.
		if (sharedTextUpdated) {
			sharedTextUpdated = false;
			bindTests();
		}
		reloadIfChanged();
	}

	private void reloadIfChanged() {
		if (sharedChanged) {
			sharedChanged = false;
			Bundle args = new Bundle();
			if (null != sharedTest) {
				// need_equals is left out, so the query uses "<>" and the other slots get tests
				// other than sharedTest. With sharedTest null, the args are empty and any three
				// tests load.
				args.putString("message_id", sharedTest.getMessage_id());
			}
			restartLoader(R.id.id_query, args, new FunnyTestRandomLoader(getContext(), this));
		}
	}

	@Override
	public void onDestroy() {
		getContext().getContentResolver().unregisterContentObserver(resultObserver);
		super.onDestroy();
		// Resetting the statics stops the next instance from taking over this one's choice.
		sharedTest = null;
		sharedChanged = false;
	}

	@Override
	public void selectItem(int rsId) {
		CacheFunnyTest test = getCurrentTest();
		switch (rsId) {
		case R.id.id_group2:
			// Makes the second or third shown test the current one. reloadIfChanged then refills
			// the other slots at once instead of waiting for onResume.
			setSharedTest(secondTest);
			reloadIfChanged();
			break;
		case R.id.id_group3:
			setSharedTest(thirdTest);
			reloadIfChanged();
			break;
		case R.id.id_start_test_text:
			// Records a statistics event. The test screen opens only when there is a current test.
			StatisticsAgentUtil.onEvent(getContext(), "E_13_12_1");
			if (null != test) {
				Intent intent = new Intent(getContext(), ActCampusFunnyTest.class);
				intent.putExtra("cache_element", test);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
			break;
		case R.id.id_start_test_comment:
			if (null != test) {
				Intent intent = new Intent(getContext(), ActCampusFunnyTestResult.class);
				intent.putExtra("cache_element", test);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
			break;
		case R.id.id_more_test:
			StatisticsAgentUtil.onEvent(getContext(), "E_13_12_2");
			Intent intent = new Intent(getContext(), ActCampusFunnyTestMore.class);
			// Opens the list of more tests for a result with request code 43.
			CampusActivityManager.launchIntentForResult(getContext(), intent, 43);
			break;
		}
	}

	@Override
	public void refresh() {
		FunnyTestSubscribeLoader loader = new FunnyTestSubscribeLoader(getContext(), FunnyTestPresenter.this);
		// Subscribes to the infoId classify with subscribe type 1 through its own loader id.
		loader.setClassifyId(new Long(infoId));
		loader.setSubscribeType(1);
		restartLoader(R.id.id_subcribe_smallclassify, null, loader);
	}

	void onTestsLoaded(Loader<List<CacheFunnyTest>> loader, List<CacheFunnyTest> tests) {
		// The loader is destroyed once its data arrives, so each reload needs restartLoader with a
		// new loader.
		destroyLoader(loader.getId());
		// Slots past the returned count keep their earlier tests. A load of 2 rows replaces
		// firstTest and secondTest but leaves thirdTest as it was.
		int size = tests.size();
		if (size > 0) {
			firstTest = tests.get(0);
		}
		if (size > 1) {
			secondTest = tests.get(1);
		}
		if (size > 2) {
			thirdTest = tests.get(2);
		}
		bindTests();
	}

	private void bindTests() {
		// The current test goes to showFunnyTest, the second to updateFunnyTest and the third to
		// removeFunnyTest, and any of them may be null.
		getView().showFunnyTest(getCurrentTest());
		getView().updateFunnyTest(secondTest);
		getView().removeFunnyTest(thirdTest);
	}

	static class FunnyTestRandomLoader extends PresenterDataLoader {
		public FunnyTestRandomLoader(Context context, FunnyTestPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryRandomTests();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverTests(loader, (List<CacheFunnyTest>) data);
		}

		public List<CacheFunnyTest> queryRandomTests() {
			// Every restartLoader call for this loader passes a Bundle. A missing message_id means
			// the query has no filter.
			String msg_id = getBundleArgs().getString("message_id");
			boolean equals = getBundleArgs().getBoolean("need_equals", false);
			String selection = null;
			String[] selectionArgs = null;
			// either only the given test or any test except it
			if (!TextUtils.isEmpty(msg_id)) {
				// Example: message_id "42" with need_equals gives "_id = ?" with args {"42"};
				// without need_equals it gives "_id <> ?".
				selection = "_id " + (equals ? "=" : "<>") + " ?";
				selectionArgs = new String[] { msg_id };
			}
			Cursor cursor = LoochaApplication.getInstance().getContentResolver()
					.query(ContentUris2.funnyTestQueryUri, null, selection, selectionArgs, " RANDOM() LIMIT 3");
			List<CacheFunnyTest> tests = new ArrayList<>();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						CacheFunnyTest cacheFunnyTest = new CacheFunnyTest();
						cacheFunnyTest.fromCursor(cursor);
						tests.add(cacheFunnyTest);
					} while (cursor.moveToNext());
				}
				// The cursor can be closed here because each row was already copied into a
				// CacheFunnyTest by fromCursor.
				cursor.close();
			}
			return tests;
		}

		public void deliverTests(Loader<List<CacheFunnyTest>> loader, List<CacheFunnyTest> tests) {
			// If the presenter is null, the result is dropped.
			if (null != getPresenter()) {
				((FunnyTestPresenter) getPresenter()).onTestsLoaded(loader, tests);
			}
		}
	}

	static class  FunnyTestRefreshLoader extends HTTPDataLoader{
		public FunnyTestRefreshLoader(Context context,FunnyTestPresenter presenter) {
			super(context,presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,HttpException,HttpRequestStatusException{
			return refreshRemote();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// Sends the Object callback on to the EntityWrapper overload below, which destroys
			// this loader.
			onLoadFinished(loader, (EntityWrapper)data);
		}
		public Void refreshRemote() throws ConnectException,HttpException,HttpRequestStatusException{
			SpaceMessageCloudProcessor processor = ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class);
			// Only the call's side effect matters; the task itself returns null.
			processor.countNewMessages("0");
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			// The loader is destroyed after the base handling, so a later restart with this id
			// starts from scratch.
			super.onLoadFinished(loader, data);
			if(getPresenter() != null){
				((FunnyTestPresenter)getPresenter()).destroyLoader(loader.getId());
			}
		}

	}

	static class  FunnyTestSubscribeLoader extends HTTPDataLoader{

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,HttpException,HttpRequestStatusException{
			return subscribeRemote();
		}
		Long classifyId;
		int subscribeType;

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			onLoadFinished(loader, (EntityWrapper)data);
		}

		public void setSubscribeType(int subscribeType) {
			this.subscribeType = subscribeType;
		}

		public void setClassifyId(Long classifyId) {
			this.classifyId = classifyId;
		}

		public FunnyTestSubscribeLoader(Context context, FunnyTestPresenter presenter) {
			super(context, presenter);
		}

		public Void subscribeRemote() throws ConnectException,HttpException,HttpRequestStatusException{
			SmallClassifyService processor = ProcessorFactory.getProcessor(SmallClassifyService.class);
			processor.updateSmallClassifyState(classifyId, subscribeType);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader,data);
			((FunnyTestPresenter)getPresenter()).destroyLoader(loader.getId());
			// A status code of "0" clears the tests from the view.
			if(TextUtils.equals(data.getStatusCode(),"0")){
				((FunnyTestPresenter)getPresenter()).getView().clearFunnyTests();
			}
		}
	}

}
