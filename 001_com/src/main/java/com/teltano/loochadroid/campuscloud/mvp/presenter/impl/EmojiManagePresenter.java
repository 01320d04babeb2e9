/*
 * Manages the user's custom emojis: a cursor loader over the local custom-emoji table feeds an
 * ordered list to the view, and three HTTP loaders carry out add, delete and move-to-front
 * requests. Adding starts at reload, which opens an image picker with request code 32;
 * onActivityResult then takes the first picked file and starts the add loader. Delete and
 * move-to-front turn the view's id strings into an IdList and start their own loader. Every HTTP
 * action shows a progress dialog, and its finish handler destroys the loader, dismisses the dialog
 * and shows a failure toast unless handleAlert is set.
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

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PathListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CustomEmojiView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmojiManagePresenter extends BasePresenter2<CustomEmojiView> implements PathListPresenter<CustomEmojiView> {
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // No projection, selection or sort order is given, so ordering is done in memory
            // below.
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ProviderUris.URI_CUSTOM_EMOJIS);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader loader, Cursor cursor) {
            List<CacheCustomEmoji> result = new ArrayList<CacheCustomEmoji>();
            // Rows are split by isFlag so the two groups can be sorted in opposite directions.
            List<CacheCustomEmoji> flagedEmoji = new ArrayList<CacheCustomEmoji>();
            List<CacheCustomEmoji> unflagedEmoji = new ArrayList<CacheCustomEmoji>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheCustomEmoji emojiPath = new CacheCustomEmoji();
                    emojiPath.fromCursor(cursor);
                    if (emojiPath.isFlag()) {
                        flagedEmoji.add(emojiPath);
                    } else {
                        unflagedEmoji.add(emojiPath);
                    }
                } while (cursor.moveToNext());
                // Flagged emojis newest first, the others oldest first
                Collections.sort(flagedEmoji, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByTimeDesc((CacheCustomEmoji) lhs, (CacheCustomEmoji) rhs);
                    }

                    public int compareByTimeDesc(CacheCustomEmoji lhs, CacheCustomEmoji rhs) {
                        // The operands are swapped, so a newer lhs gives a negative result and
                        // sorts first. Example: times 5 and 9 come out as 9, 5.
                        long time1 = rhs.time;
                        long time2 = lhs.time;
                        long result = time1 - time2;
                        // The long difference is reduced to -1, 0 or 1 rather than cast to int,
                        // which could lose the sign for large gaps.
                        return result > 0 ? 1 : result == 0 ? 0 : -1;
                    }
                });

                Collections.sort(unflagedEmoji, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByTimeAsc((CacheCustomEmoji) lhs, (CacheCustomEmoji) rhs);
                    }

                    public int compareByTimeAsc(CacheCustomEmoji lhs, CacheCustomEmoji rhs) {
                        // Example: times 9 and 5 come out as 5, 9, oldest first.
                        long time1 = lhs.time;
                        long time2 = rhs.time;
                        long result = time1 - time2;
                        return result > 0 ? 1 : result == 0 ? 0 : -1;
                    }
                });

                // The final order is every flagged emoji, newest first, then every unflagged one,
                // oldest first. Example: flagged at 5 and 9 with unflagged at 7 and 3 gives 9, 5,
                // 3, 7.
                result.addAll(flagedEmoji);
                result.addAll(unflagedEmoji);
                // Only reached for a non-empty cursor; with no rows the view keeps whatever it
                // showed before.
                getView().showCustomEmojis(result);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        restartLoader(R.id.id_load_emoji, null, loaderCallbacks);
    }

    @Override
    public void reload() {
        // 32 is the request code matched in onActivityResult.
        MediaPicker.openImageSelectWithoutSnap(getContext(), 32);
    }

    @Override
    public void showPaths(List<String> paths) {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        IdList ids = new IdList();
        for (String path : paths) {
            ids.ids.add(ConvertUtil.stringToLong(path));
        }
        // The loader reads the ids back under the same "id_list" key.
        bundle.putSerializable("id_list", ids);
        restartLoader(R.id.id_move_front_emoji_loader, bundle, new MoveFrontEmojiLoader(getContext(), this));
    }

    private void onMoveFrontFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Status code "0" counts as success; the view is then asked to refresh instead of this
        // class editing the list itself.
        if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
            getView().onEmojiRefresh();
        } else {
            // When handleAlert is true no toast is added; otherwise a generic operation_fail toast
            // appears.
            if (!result.handleAlert) {
                ToastHelper.showToast(getContext(), R.string.operation_fail, 0, 1);
            }
        }
    }

    @Override
    public void removePaths(List<String> paths) {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        IdList ids = new IdList();
        for (String path : paths) {
            ids.ids.add(ConvertUtil.stringToLong(path));
        }
        bundle.putSerializable("id_list", ids);
        restartLoader(R.id.id_delete_emoji_loader, bundle, new DeleteEmojiLoader(getContext(), this));
    }

    private void onDeleteFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
            getView().onEmojiRefresh();
        } else {
            if (!result.handleAlert) {
                ToastHelper.showToast(getContext(), R.string.operation_fail, 0, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK
        if (requestCode == 32 && resultCode == -1) {
            // Only the first returned file is added and any others are ignored; a missing or empty
            // list adds nothing.
            ArrayList<CacheFile> datas = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
            if (datas != null && !datas.isEmpty()) {
                addEmoji(datas.get(0));
            }
        }
    }

    private void addEmoji(CacheFile cacheFile) {
        // Unlike delete and move-to-front, this dialog shows the adding text.
        showInteractingProgressDialog(getContext().getString(R.string.str_adding), true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CacheFile", cacheFile);
        restartLoader(R.id.id_add_emoji_loader, bundle, new AddEmojiLoader(getContext(), this));
    }

    private void onAddFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {

        } else {
            if (!result.handleAlert) {
                ToastHelper.showToast(getContext(), R.string.operation_fail, 0, 1);
            }
        }
    }

    /**
     * Static nested loader that reaches the presenter through getPresenter; its bundle must hold
     * the picked CacheFile under "CacheFile".
     */
    static class AddEmojiLoader extends HTTPDataLoader {

        public AddEmojiLoader(Context context, EmojiManagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return addEmojiOnServer();
        }

        public Void addEmojiOnServer() throws ConnectException, HttpException, HttpRequestStatusException {
            // The upload runs in the loader's background task, and the returned SyncFile's file_id
            // feeds the processor call that follows.
            SyncFile syncFile = CacheFileUploader.uploadSyncFile((CacheFile) getBundleArgs().getSerializable("CacheFile"), false);
            ProcessorFactory.getProcessor(UserEmotionProcessor.class).deleteEmotion(syncFile.file_id);
            // Returns null, so only the wrapper's status code and handleAlert matter to
            // onAddFinished.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            // super.onLoadFinished runs first, and the presenter is called only while it is
            // non-null.
            super.onLoadFinished(loader, result);
            if (getPresenter() != null) {
                ((EmojiManagePresenter) getPresenter()).onAddFinished(loader, result);
            }
        }
    }

    /**
     * Expects an IdList under "id_list" and sends all the ids in one deleteEmotions call.
     */
    static class DeleteEmojiLoader extends HTTPDataLoader {

        public DeleteEmojiLoader(Context context, EmojiManagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return deleteEmojisOnServer();
        }

        public Void deleteEmojisOnServer() throws ConnectException, HttpException, HttpRequestStatusException {
            IdList ids = (IdList) getBundleArgs().getSerializable("id_list");
            ProcessorFactory.getProcessor(UserEmotionProcessor.class).deleteEmotions(ids);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            if (getPresenter() != null) {
                ((EmojiManagePresenter) getPresenter()).onDeleteFinished(loader, result);
            }
        }
    }

    /**
     * Expects an IdList under "id_list" and calls updateEmotions once with true for the whole
     * list.
     */
    static class MoveFrontEmojiLoader extends HTTPDataLoader {

        public MoveFrontEmojiLoader(Context context, EmojiManagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return moveEmojisFrontOnServer();
        }

        public Void moveEmojisFrontOnServer() throws ConnectException, HttpException, HttpRequestStatusException {
            IdList ids = (IdList) getBundleArgs().getSerializable("id_list");
            ProcessorFactory.getProcessor(UserEmotionProcessor.class).updateEmotions(ids, true);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            if (getPresenter() != null) {
                ((EmojiManagePresenter) getPresenter()).onMoveFrontFinished(loader, result);
            }
        }
    }
}
