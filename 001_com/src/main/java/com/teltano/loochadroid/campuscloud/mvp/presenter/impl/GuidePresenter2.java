/*
 * Shows guide pages on a guide screen. initUIData fetches the pages on a pool thread and, when the
 * processor flags them as usable, displays the first page or clears the stored copy and shows
 * none. When the page cache is restored and no fresh data has arrived, the saved presenter's pages
 * resume at its stored next index. showGuidePage cycles through the list and stores the index
 * after the shown page in guideIndex. Location saving starts with the screen and stops in onStop,
 * and shouldShowGuide decides from stored location settings.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GuideContract;
import com.teltano.loochadroid.campuscloud.mvp.view.GuidePageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GuidePage;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.StringStoreProcessor;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class GuidePresenter2 extends BasePresenter2<GuidePageView> implements GuideContract<GuidePageView> {
    GuidePages guidePages;
    /**
     * Next page to show; showGuidePage stores one past the shown page, so a restored presenter
     * continues with the following page.
     */
    int guideIndex;
    /**
     * Written on the pool thread and read in onPageCacheRestored; once true, restored pages are
     * not shown over the fetched ones.
     */
    private volatile boolean dataLoaded = false;
    boolean isLocal = false;

    @Override
    public void initUIData() {
        super.initUIData();
        //获取引导页
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<GuidePages, Boolean> guidePagesPair = ProcessorFactory.getProcessor(UserActiveProcessor.class).getGuidePages();
                    // Only a true second value counts as loaded; otherwise nothing is shown here
                    // and a restored cache can still apply.
                    if (guidePagesPair.second) {
                        dataLoaded = true;
                        guidePages = guidePagesPair.first;
                        showOrClearGuides(guidePages, 0);
                    }
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (ConnectException e) {
                    e.printStackTrace();
                }
            }
        });
        Intent intent = getContext().getIntent();
        if (intent != null) {
            isLocal = intent.getBooleanExtra("isLocal", false);
            // isLocal stays false when the extra is absent, and setGuideLoading is called only
            // when an intent exists.
            getView().setGuideLoading(isLocal);
        }
        LocationHelper.getInstance().locateSaving();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationHelper.getInstance().stop();
    }

    @Override
    protected boolean needPageDataCache() {
        // Returning true enables the page cache whose saved presenter arrives in
        // onPageCacheRestored.
        return true;
    }

    @Override
    public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter presenter) {
        if (!dataLoaded) {
            GuidePresenter2 guidePresenter = (GuidePresenter2) presenter;
            if (guidePresenter != null && guidePresenter.guidePages != null && guidePresenter.guidePages.list != null && !guidePresenter.guidePages.list.isEmpty()) {
                showGuidePage(guidePresenter.guidePages, guidePresenter.guideIndex);
            } else {
                getView().showGuidePage(null);
            }
        }
    }

    /**
     * A null or empty list removes the stored value under this page's cache name for the current
     * user, keeps the given pages with index 0 and shows no page.
     */
    private void showOrClearGuides(GuidePages guidePages, int index) {
        if (guidePages != null && guidePages.list != null && !guidePages.list.isEmpty()) {
            showGuidePage(guidePages, index);
        } else {
            ProcessorFactory.getProcessor(StringStoreProcessor.class).removeValue(getFileCacheStorePageName(), LoochaCookie.getLoochaUserId());
            this.guidePages = guidePages;
            this.guideIndex = 0;
            getView().showGuidePage(null);
        }
    }

    /**
     * Example: with three pages and index 4, 4 % 3 is 1, so page 1 is shown and guideIndex becomes
     * 2; an empty list keeps the pages with index 0 and shows nothing, and null pages change
     * nothing.
     */
    public void showGuidePage(GuidePages guidePages, int index) {
        if (guidePages != null) {
            if (guidePages.list != null && !guidePages.list.isEmpty()) {
                int guideIndex = index % guidePages.list.size();
                GuidePage page = guidePages.list.get(guideIndex);
                if (getView() != null) {
                    getView().showGuidePage(page);
                }
                this.guidePages = guidePages;
                this.guideIndex = guideIndex + 1;
            } else {
                this.guidePages = guidePages;
                this.guideIndex = 0;
            }
        }
    }

    @Override
    public boolean shouldShowGuide() {
        // Defaults to true; with an empty province, a stored flag of 1 or a province code other
        // than -1 and 0 returns false, and codes -1 or 0 leave the result to isOutOfInstallDelay.
        // A non-empty province, or a flag of 2 or 3, keeps true.
        boolean needWaitLocation = true;
        String province = ApplicationUtil.getLoochaString(getContext(), "location_province");
        if (TextUtils.isEmpty(province)) {
            int needShowInNav = ApplicationUtil.getLoochaInt(getContext(), "is_need_show_info_in_nav");
            if (needShowInNav != 3 && needShowInNav != 2) {
                if (needShowInNav == 1) {
                    needWaitLocation = false;
                } else {
                    int provinceCode = ConvertUtil.getProvinceCode(province);
                    if (provinceCode == -1 || provinceCode == 0) {
                        if (!TextUtils.isEmpty(province)) {
                            ApplicationUtil.setLoochaInt(getContext(), "is_need_show_info_in_nav", 3);
                        } else {
                            needWaitLocation = ConvertUtil.isOutOfInstallDelay();
                        }
                    } else {
                        needWaitLocation = false;
                    }
                }
            }
        }
        return needWaitLocation;
    }
}
