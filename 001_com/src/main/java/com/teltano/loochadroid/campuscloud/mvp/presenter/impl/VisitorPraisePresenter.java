/*
 * Lists either recent visitors or people who praised a space owner, showing cached rows from a
 * content provider and two highlighted counts fetched from the server. initUIData takes the owner
 * and type from the intent, sets the header text and restarts a CursorLoader filtered by owner and
 * type. doNetDataLoadingTask asks VisitorService for stats for the current page.
 * onNetDataLoadFinished turns a Pair result into two spans whose trailing number is colored.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.campuscloud.mvp.view.SearchResultView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class VisitorPraisePresenter extends ListDataPresenter<SearchResultView> implements BasePresenter<SearchResultView> {

    /**
     * 0 and 2 are the handled values. Any other value still runs the query but sets no header and
     * a null hint.
     */
    private int type = 0;
    /**
     * Defaults to the id from LoochaCookie.getLoochaUserId when the intent names no owner.
     */
    private String ownerId = LoochaCookie.getLoochaUserId();

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Both extras are read only when space_owner_id is present. Without it, any type extra is
        // ignored and type stays 0.
        if (intent != null && intent.hasExtra("space_owner_id")) {
            this.ownerId = intent.getStringExtra("space_owner_id");
            this.type = intent.getIntExtra("type", 0);
        }
        if (this.type == 0) {
            getView().showResultCount(R.string.str_mine_plus_recent_visitors);
        } else if (this.type == 2) {
            getView().showResultCount(R.string.str_mine_plus_who_praise_me);
        }
        // Runs after ownerId and type are settled, because onCreateLoader reads both for the
        // selection.
        restartLoader(R.id.id_query_praise, null, loaderCallbacks);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        Spannable spannable = null;
        Spannable spannable1 = null;
        // A result that is not a Pair, including a null entity, leaves the hint unchanged.
        if (result.getEntity() instanceof Pair) {
            Pair<String, String> pair = (Pair<String, String>) result.getEntity();
            if (this.type == 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#03b7ce"));
                String tempText = getContext().getString(R.string.total_visitor, pair.first);
                spannable = new SpannableString(tempText);
                // Colors the last N characters, where N is the length of pair.first. Example: the
                // text "Total 12" with first "12" is colored from index 6 to 8.
                spannable.setSpan(colorSpan, tempText.length() - pair.first.length(), tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempText = getContext().getString(R.string.visitor_today, pair.second);
                spannable1 = new SpannableString(tempText);
                spannable1.setSpan(colorSpan, tempText.length() - pair.second.length(), tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (this.type == 2) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#03b7ce"));
                String tempText = getContext().getString(R.string.total_praise, pair.first);
                spannable = new SpannableString(tempText);
                spannable.setSpan(colorSpan, tempText.length() - pair.first.length(), tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempText = getContext().getString(R.string.praised_today, pair.second);
                spannable1 = new SpannableString(tempText);
                spannable1.setSpan(colorSpan, tempText.length() - pair.second.length(), tempText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // For a type other than 0 or 2, both spans are still null here.
            getView().showSearchHint(spannable, spannable1);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Type, page index and ownerId are read when the task runs, so it uses the values set in
        // initUIData.
        return ProcessorFactory.getProcessor(VisitorService.class).getVisitorStats(type, getPageIndex(), ownerId);
    }

    /**
     * Declared raw, so onLoadFinished receives an Object and casts it to Cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.visitorQueryUri);
            loader.setSelection("_owner_id=? AND _flag=?");
            // The arguments follow the placeholder order, owner then type as a string, and rows
            // are sorted newest first.
            loader.setSelectionArgs(new String[]{ownerId, String.valueOf(type)});
            loader.setSortOrder("_time DESC");
            return loader;
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
            getView().dismissDataLoadingView();
            // An empty cursor is still passed to showCursor before the no-data view. A null cursor
            // goes straight to showNoData.
            if (data != null) {
                int count = data.getCount();
                getView().showCursor(data, false);
                if (count > 0) {
                    return;
                }
            }
            getView().showNoData(null);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };
}
