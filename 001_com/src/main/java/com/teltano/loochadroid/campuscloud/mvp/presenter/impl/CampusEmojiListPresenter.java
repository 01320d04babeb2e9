/*
 * Shows a custom emoji home page from the locally cached emoji table, with a short preview list
 * and navigation to other emoji screens. The base presenter runs the local query described by the
 * getLocalDBQuery methods and hands the resulting cursor to onLocalDBQueryFinished. That cursor is
 * passed whole to the view and also trimmed to a two-item preview by bindEmojis. A network task
 * asks the emoji processor for a count by page index. Menu items and clicked views are routed to
 * settings, help, emoji detail or the store, each logged with a statistics event before launch.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStore;
import com.teltano.loochadroid.college.appui.ActCampusMyEmoji;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiCursorView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CacheEmojiProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情主页Presenter
 *
 */
public class CampusEmojiListPresenter extends BasePresenter3<EmojiCursorView> implements ViewSelectPresenter<EmojiCursorView>{

    /**
     * With a null selection and null selection args, the query returns every row of the cached
     * emoji details table.
     */
    @Override
    public Uri getLocalDBQueryUri() {
        return ProviderUris.URI_CACHE_EMOJIS_DETAIL;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Newest first, so the preview built by bindEmojis shows the most recent emojis.
        return "_time DESC ";  //按时间降序排列
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // The view receives the cursor before bindEmojis walks it, and bindEmojis leaves the
        // cursor on the last row it read rather than restoring the position.
        getView().swapEmojiCursor(cursor);
        bindEmojis(cursor);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The page index comes from the base presenter, so each page load passes its own index to
        // countEmojis.
        return ProcessorFactory.getProcessor(CacheEmojiProcessor.class).countEmojis(getPageIndex());
    }

    /**
     * Builds at most two CacheEmojisDetail objects from the front of the cursor and passes them to
     * the view. A null or empty cursor still calls showEmojiItems, with an empty list. Example: a
     * cursor with five rows gives the first two rows, and a cursor with one row gives one item.
     */
    public void bindEmojis(Cursor cursor){
        List<CacheEmojisDetail> customEmojis = new ArrayList<CacheEmojisDetail>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CacheEmojisDetail cacheEmojis = new CacheEmojisDetail();
                cacheEmojis.fromCursor(cursor);
                customEmojis.add(cacheEmojis);
            } while (customEmojis.size() < 2&&cursor.moveToNext());
        }
        getView().showEmojiItems(customEmojis);
    }
    @Override
    public void selectIndex(int index) {
        // Menu ids other than id_setting and id_help are ignored.
        if(index == R.id.id_setting){
            StatisticsAgentUtil.onEvent(getContext(),"E_11_1_1");
            Intent localIntent = new Intent(getContext(),ActCampusMyEmoji.class);
            CampusActivityManager.launchIntent(getContext(), localIntent);
        }else if(index == R.id.id_help){
            StatisticsAgentUtil.onEvent(getContext(),"E_32_1");
            Intent localIntent = new Intent(getContext(),ActCampusPkRuleLink.class);
            // The help screen is the generic rule-link page, given a title string and a relative
            // page path through the extras.
            localIntent.putExtra("title", getContext().getString(R.string.my_level_credit));
            localIntent.putExtra("intent_url", "rules/grade.html");
            CampusActivityManager.launchIntent(getContext(), localIntent);
        }
    }

    @Override
    public void selectView(View view) {
        if(view.getId() == R.id.id_container){
            StatisticsAgentUtil.onEvent(getContext(),"E_11_1_3");
            Intent localIntent = new Intent(getContext(), ActCampusEmojiDetail.class);
            Bundle localBundle = new Bundle();
            // The clicked container carries its emoji under the cache_element tag, which the
            // detail screen receives as a serialized extra under the same name.
            CacheEmojisDetail emojisDetail = (CacheEmojisDetail) view.getTag(R.id.cache_element);
            localBundle.putSerializable("cache_element",emojisDetail);
            localIntent.putExtras(localBundle);
            CampusActivityManager.launchIntent(getContext(), localIntent);
        }else if(view.getId() == R.id.id_more_emoji){
            StatisticsAgentUtil.onEvent(getContext(),"E_32_6");
            Intent localIntent = new Intent(getContext(),ActCampusEmojiStore.class);
            CampusActivityManager.launchIntent(getContext(), localIntent);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Selection and download observers are cleared before the default back handling, so they
        // do not outlive this page.
        getView().clearEmojiSelection();
        DownloadDispatcher.getInstance().clearObservers();
        return super.onBackPressed();
    }
}
