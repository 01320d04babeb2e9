/*
 * Shows ranking lists by tab, starting from the "rank_tab" intent extra. Tab 2 reads area rankings
 * from the space area URI, filtered by area and sorted by _order. The other tabs read the campus
 * rank URI, passing the tab number as all three selection arguments. loadedTabs records which tabs
 * still need a network refresh, so switchRankTab refreshes a tab only on its first visit. The
 * space area URI is registered with SpaceMessageProcessor in initUIData and removed in onDestroy,
 * and an OK result for request 84 sends a classify change for the selected message.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.model.IUser;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusRankPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusRankView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RankDataProcessor;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.ui.actions.MessageRecommendAction;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.HashMap;

public class RankTabPresenter extends BasePresenter3<CampusRankView> implements CampusRankPresenter<CampusRankView> {
    /**
     * Starts at 0 and stays 0 if the intent is null.
     */
    protected int rankTab = 0;
    private SparseArray<Boolean> loadedTabs;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            // The extra may arrive as an int or a string: -1 means no int value, and then the
            // string form is parsed through ConvertUtil.stringToInt with 0 as the default, e.g.
            // "3" gives 3.
            rankTab = intent.getIntExtra("rank_tab", -1);
            if (rankTab == -1) {
                rankTab = ConvertUtil.stringToInt(intent.getStringExtra("rank_tab"), 0);
            }
        }
        // Must run after rankTab is set, because it marks the opening tab as already loaded.
        initTabVisibility();
        SpaceMessageProcessor.addNotifyUri(FeatureUris.spaceAreaQuery);
    }

    @Override
    public void onDestroy() {
        // Removes the URI registered in initUIData before the base teardown runs.
        SpaceMessageProcessor.removeNotifyUri(FeatureUris.spaceAreaQuery);
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        // switchRankTab calls this after changing rankTab, and destroying the remote loader first
        // keeps the previous tab's network request from carrying over.
        destroyLoader(remote_data_id);
        super.refreshData();
    }

    @Override
    protected boolean unrestartRunLoader() {
        return true;
    }

    // Every tab still needs a network refresh, except the one opened first.
    private void initTabVisibility() {
        loadedTabs = new SparseArray<>();
        loadedTabs.put(0, true);
        loadedTabs.put(2, true);
        loadedTabs.put(1, true);
        loadedTabs.put(3, true);
        loadedTabs.put(4, true);
        loadedTabs.put(6, true);
        // Put last so that it overrides the true entry when rankTab is one of the listed tabs; an
        // unlisted tab is added as false.
        loadedTabs.put(rankTab, false);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return rankTab == 2 ? FeatureUris.spaceAreaQuery : CampusUris.campusRankTypeQuery;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return rankTab == 2 ? "_area=?" : null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Tab 2 filters _area by "3"; every other tab passes rankTab three times, e.g. tab 4 gives
        // {"4","4","4"}, even though its selection here is null.
        return rankTab == 2 ? new String[]{String.valueOf(3)}
                : new String[]{String.valueOf(rankTab),String.valueOf(rankTab),String.valueOf(rankTab)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return rankTab == 2 ? "_order DESC" : null;
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().onCursorChanged(cursor, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Tab 2 loads area ranks for the current page through the IUser processor; the other tabs
        // load through RankDataProcessor using the view's message rank index.
        return rankTab == 2
                ? ProcessorFactory.getProcessor(IUser.class).loadAreaRank(getPageIndex())
                : RankDataProcessor.getInstance().loadRank(getContext(), getView().getMessageRankIndex(), rankTab);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // On page "1", a null entity or an Integer of 0 or less shows the empty state; a non-null
        // entity is cast to Integer.
        if (TextUtils.equals("1", getPageIndex()) && (wrapper.getEntity() == null || (Integer) wrapper.getEntity() <= 0)) {
            getView().showEmpty();
        }
    }

    @Override
    public void switchRankTab(int tab) {
        rankTab = tab;
        // The page index goes back to "0" and the cursor loader restarts, so the new tab's local
        // query runs at once.
        mPageIndex = "0";
        restartCursorLoaderCallback();
        // A tab marked true is refreshed once and then set to false, so later visits show only
        // local data; the opening tab starts as false.
        if (loadedTabs.get(tab)) {
            refreshData();
            loadedTabs.put(tab, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 84 that carries data is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 84 && null != data) {
            String classifyId = data.getStringExtra("smallclassify_id");
            String messageId = getView().getSelectedMessageId();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            params.put("other_user_id", String.valueOf(0));
            params.put("message_id", messageId);
            params.put("classify_id", classifyId);
            params.put("type", String.valueOf(4));
            // The selected message is reclassified with the chosen classify id, type 4 and
            // other_user_id 0, and the HTTP and status codes are handed to
            // MessageRecommendAction.handleResult with 2.
            HttpRequests.execute2(ServerUrls.getChangeTypeUrl(), params, null, BaseServerResponse.class, new HttpRequests.ResponseCallback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> entity) {
                    MessageRecommendAction.handleResult(entity.getHttpCode(), entity.getStatusCode(), 2);
                }
            });

        }
    }
}
