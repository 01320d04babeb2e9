package com.teltano.loochadroid.college.mvp.presenter.impl;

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
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMore;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestResult;
import com.teltano.loochadroid.college.mvp.presenter.FunnyTestMainPresenter;
import com.teltano.loochadroid.college.mvp.view.FunnyTestMainView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to three random tests of the local store, refreshed from the server once; a tap on the
 * second or third makes it the main test and draws two others. The main test opens the test, its
 * comment the result page, and "more" the list of all tests.
 */
public class FunnyTestMainPresenterImpl extends BasePresenter2<FunnyTestMainView> implements FunnyTestMainPresenter<FunnyTestMainView> {

    private CacheFunnyTest mainTest, secondTest, thirdTest;

    private final ContentObserver testsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadTests(mainTest, true);
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        loadTests(null, false);
        restartLoader(R.id.id_data_loading, null, new TestsRefreshLoader(getContext(), this));
        getContext().getContentResolver().registerContentObserver(ContentUris2.funnyTestQueryUri, true, testsObserver);
    }

    /**
     * Queries the store again: with keep, the given test stays the main one; otherwise the others
     * are drawn from the tests but the given one.
     */
    private void loadTests(CacheFunnyTest test, boolean keep) {
        Bundle args = new Bundle();
        if (test != null) {
            args.putString("message_id", test.getMessage_id());
            args.putBoolean("need_equals", keep);
        }
        restartLoader(R.id.id_query, args, new RandomTestsLoader(getContext(), this));
    }

    @Override
    public void handleViewClick(int viewId) {
        if (viewId == R.id.id_group2 || viewId == R.id.id_group3) {
            CacheFunnyTest picked = viewId == R.id.id_group2 ? secondTest : thirdTest;
            if (picked != null) {
                mainTest = picked;
                getView().showMainTest(mainTest);
                loadTests(mainTest, false);
            }
        } else if (viewId == R.id.id_start_test_text) {
            openWithTest(ActCampusFunnyTest.class);
        } else if (viewId == R.id.id_start_test_comment) {
            openWithTest(ActCampusFunnyTestResult.class);
        } else if (viewId == R.id.id_more_test) {
            Intent intent = new Intent(getContext(), ActCampusFunnyTestMore.class);
            CampusActivityManager.launchIntentForResult(getContext(), intent, 43);
        }
    }

    private void openWithTest(Class<?> page) {
        if (mainTest != null) {
            Intent intent = new Intent(getContext(), page);
            intent.putExtra("cache_element", mainTest);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * A query that excludes the main test fills only the second and third places.
     */
    void onTestsLoaded(Loader<?> loader, List<CacheFunnyTest> tests, boolean othersOnly) {
        destroyLoader(loader.getId());
        int next = 0;
        if (!othersOnly) {
            mainTest = tests.isEmpty() ? null : tests.get(next++);
        } else if (tests.size() == 1 && mainTest != null && TextUtils.equals(mainTest.getMessage_id(), tests.get(0).getMessage_id())) {
            // The main test itself came back after a change; its others stay.
            mainTest = tests.get(0);
            next = 1;
        }
        if (next < tests.size() || !othersOnly) {
            secondTest = next < tests.size() ? tests.get(next) : null;
            thirdTest = next + 1 < tests.size() ? tests.get(next + 1) : null;
        }
        getView().showMainTest(mainTest);
        getView().showSecondTest(secondTest);
        getView().showThirdTest(thirdTest);
    }

    @Override
    public void onDestroy() {
        getContext().getContentResolver().unregisterContentObserver(testsObserver);
        super.onDestroy();
    }

    static class RandomTestsLoader extends PresenterDataLoader<List<CacheFunnyTest>, IPresenter> {

        RandomTestsLoader(Context context, FunnyTestMainPresenterImpl presenter) {
            super(context, presenter);
        }

        private boolean othersOnly() {
            return !TextUtils.isEmpty(getBundleArgs().getString("message_id"));
        }

        @Override
        public List<CacheFunnyTest> loadInBackground() {
            String id = getBundleArgs().getString("message_id");
            String selection = null;
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(id)) {
                selection = "_id " + (getBundleArgs().getBoolean("need_equals", false) ? "=" : "<>") + " ?";
                selectionArgs = new String[]{id};
            }
            List<CacheFunnyTest> tests = new ArrayList<CacheFunnyTest>();
            Cursor cursor = LoochaApplication.getInstance().getContentResolver()
                    .query(ContentUris2.funnyTestQueryUri, null, selection, selectionArgs, " RANDOM() LIMIT 3");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CacheFunnyTest test = new CacheFunnyTest();
                    test.fromCursor(cursor);
                    tests.add(test);
                }
                cursor.close();
            }
            return tests;
        }

        @Override
        public void onLoadFinished(Loader<List<CacheFunnyTest>> loader, List<CacheFunnyTest> tests) {
            if (getPresenter() != null) {
                ((FunnyTestMainPresenterImpl) getPresenter()).onTestsLoaded(loader, tests, othersOnly());
            }
        }
    }

    static class TestsRefreshLoader extends HTTPDataLoader<Void, IPresenter> {

        TestsRefreshLoader(Context context, FunnyTestMainPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class).countNewMessages("0");
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((FunnyTestMainPresenterImpl) getPresenter()).destroyLoader(loader.getId());
            }
        }
    }
}
