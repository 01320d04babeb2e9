package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.util.Pair;

import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.mvp.presenter.CampusNavPresenter;
import com.teltano.loochadroid.college.mvp.view.CampusNavView;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * Loads the guide pages on a worker and shows them one per start: each start shows the page after
 * the one shown last. Without pages (or when loading fails) the view gets null and keeps its
 * default wait.
 */
public class CampusNavPresenterImpl extends BasePresenter2<CampusNavView> implements CampusNavPresenter<CampusNavView> {
    private static final String TAG = CampusNavPresenterImpl.class.getSimpleName();
    static final String KEY_GUIDE_INDEX = "key_nav_guide_index";

    @Override
    public void initUIData() {
        super.initUIData();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidePages pages = null;
                try {
                    Pair<GuidePages, Boolean> result = ProcessorFactory.getProcessor(UserActiveProcessor.class).getGuidePages();
                    pages = result == null ? null : result.first;
                } catch (Exception e) {
                    Logger.error(TAG, "guide pages not loaded: ", e.getMessage());
                }
                showPages(pages);
            }
        });
    }

    private void showPages(final GuidePages pages) {
        if (getContext() == null) {
            return;
        }
        final int index = nextIndex(pages);
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && getContext() != null && !getContext().isFinishing()) {
                    getView().showGuidePage(pages, index);
                }
            }
        });
    }

    /**
     * The index to show now; the stored one moves on by one page for the next start.
     */
    private int nextIndex(GuidePages pages) {
        android.content.SharedPreferences preferences = getContext().getSharedPreferences(CollegeConfig.prefFile, 0);
        int index = preferences.getInt(KEY_GUIDE_INDEX, 0);
        if (pages == null || pages.getList() == null || pages.getList().isEmpty()) {
            return 0;
        }
        index = index % pages.getList().size();
        preferences.edit().putInt(KEY_GUIDE_INDEX, index + 1).apply();
        return index;
    }
}
