/*
 * Searches live rooms by keyword and keeps a local file of past searches. A keyword comes either
 * from the launching intent or from the confirm button, and onShareResult stores it, reloads the
 * list through getMemberListByKey and saves it with SearchKeySaveLoader. When no keyword is set,
 * SearchHistoryLoader reads the saved history and the view shows it as names instead. The delete
 * button empties both the file and the shown names.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveMemberApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveSharePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveChatView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveSearchPresenter extends ListDataPresenter<LiveChatView> implements LiveSharePresenter<LiveChatView> {

    /**
     * The current search term. While it is empty, doNetDataLoadingTask returns null and
     * onNetDataLoadFinished shows nothing.
     */
    String searchKeyword;

    @Override
    public void initUIData() {
        super.initUIData();
        // A non-empty input_text extra starts the screen straight on that keyword, while an absent
        // or empty one shows the saved history instead. With no intent at all, neither happens.
        if (getContext().getIntent() != null) {
            String searchKey = getContext().getIntent().getStringExtra("input_text");
            if (!TextUtils.isEmpty(searchKey)) {
                searchKeyword = searchKey;
            } else {
                share();
            }
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(searchKeyword))
            return null;
        return ProcessorFactory.getProcessor(LiveMemberApi.class).getMemberListByKey(searchKeyword, getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        // the base drops the loading hint once the answer is in
        super.onNetDataLoadFinished(result);
        if (result != null && !TextUtils.isEmpty(searchKeyword)) {
            List<VideoRoomElement> members = (List<VideoRoomElement>) result.getEntity();
            // Page "0" replaces the results and later pages append to them; the keyword is passed
            // along as the list title.
            getView().showItemsWithTitle(members, !TextUtils.equals(getPageIndex(), "0"), searchKeyword);
        }
    }

    @Override
    public void onShareClick(View view) {
        Intent gotoRoom = null;
        switch (view.getId()) {
            case R.id.id_navigation_button:
                getContext().onBackPressed();
                break;
            case R.id.delete:
                // Deletes the history file, then shows an empty name list without reading the file
                // again.
                clearSearchHistory();
                getView().showNames(new ArrayList<String>(), false);
                break;
            case R.id.id_search_bar:
                break;
            case R.id.id_confirm_apply:
                // The confirm button has two roles. When its text equals the clear_up string it
                // clears the keyword, otherwise it searches the input.
                if (TextUtils.equals(((TextView) view).getText(), getContext().getString(R.string.clear_up))) {
                    getView().resetKeyword();
                } else {
                    onShareResult(getView().getInputText());
                }
                break;
            // Any other clicked view is taken to be a result item, so it must carry a
            // VideoRoomElement tag under cache_element.
            default:
                VideoRoomElement element = (VideoRoomElement) view.getTag(R.id.cache_element);
                gotoRoom = new Intent(getContext(), ActCampusLivePre.class);
                gotoRoom.putExtra("room_id", String.valueOf(element.roomId));
                CampusActivityManager.launchIntent(getContext(), gotoRoom);
                break;
        }
    }

    public void clearSearchHistory() {
        FileUtils.deleteFile(FileUtils.ROOM_SEARCH_HISTORY_PATH);
    }

    @Override
    public void onShareResult(String result) {
        // An empty input only shows a hint toast. Otherwise the keyword is set before refreshData,
        // so the reload searches for it, and SearchKeySaveLoader appends it to the history file.
        if (TextUtils.isEmpty(result)) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_room_search_hint, Toast.LENGTH_SHORT, 1);
        } else {
            searchKeyword = result;
            refreshData();
            Bundle bundle = new Bundle();
            bundle.putString("token", searchKeyword);
            restartLoader(R.id.id_live_search_key_save, bundle, new SearchKeySaveLoader(getContext(), this));
            getView().clearInput();
            getView().hideSearchBar();
        }
    }

    @Override
    public void share() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", false);
        restartLoader(R.id.id_live_search_key_show, bundle, new SearchHistoryLoader(getContext(), this));
    }

    /**
     * Destroys the history loader before handing the names and the flag to the view.
     */
    private void onHistoryLoaded(Loader<List<String>> loader, List<String> names, boolean showAll) {
        int id = loader.getId();
        destroyLoader(id);
        getView().showNames(names, showAll);
    }

    /**
     * Appends the bundle's token to the history file and, once done, only destroys itself; the
     * presenter gets no other callback.
     */
    static class SearchKeySaveLoader extends PresenterDataLoader {

        public SearchKeySaveLoader(Context context, LiveSearchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void loadInBackground() {
            return saveSearchKeyword();
        }

        public Void saveSearchKeyword() {
            String token = getBundleArgs().getString("token");
            FileUtils.writeFileByLines(FileUtils.ROOM_SEARCH_HISTORY_PATH, token);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onKeywordSaved(loader, (Void) result);
        }

        public void onKeywordSaved(Loader<Void> loader, Void result) {
            ((LiveSearchPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }


    /**
     * Reads every saved keyword line. It also stores the bundle's type flag, false by default, in
     * showAllHistory, so onHistoryReady can pass it to the presenter along with the names.
     */
    static class SearchHistoryLoader extends PresenterDataLoader {

        boolean showAllHistory = false;

        public SearchHistoryLoader(Context context, LiveSearchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<String> loadInBackground() {
            return readSearchHistory();
        }

        public List<String> readSearchHistory() {
            showAllHistory = getBundleArgs().getBoolean("type", false);
            return FileUtils.readFileByLines(FileUtils.ROOM_SEARCH_HISTORY_PATH);
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onHistoryReady(loader, (List<String>) result);
        }

        public void onHistoryReady(Loader<List<String>> loader, List<String> names) {
            ((LiveSearchPresenter) getPresenter()).onHistoryLoaded(loader, names, showAllHistory);
        }
    }
}
