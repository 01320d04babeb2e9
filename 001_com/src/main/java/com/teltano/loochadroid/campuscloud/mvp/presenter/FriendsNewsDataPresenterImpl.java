package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoChangeView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Friends-news feed presenter. It pages space messages into a local cursor and, through separate
 * loaders, loads recent own photos, a photo count and an unread-notice flag.
 */
public class FriendsNewsDataPresenterImpl extends BasePresenter3<PhotoChangeView> implements LoaderPresenter<PhotoChangeView>, FriendsNewsPresenter<PhotoChangeView> {

    /**
     * False means the next cursor replaces the list; true means it is bound as an appended page.
     */
    private boolean loadingMore = false;

    /**
     * Reports through setMultiSelect whether any matching unread notice exists.
     */
    private LoaderManager.LoaderCallbacks<Cursor> multiSelectCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onMultiSelectLoaded(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(BaseUris.unreadNoticeUri);
            // Only the existence of a row matters: category 2, or type 10 to 50 inclusive
            // (BETWEEN), or type 300. The limit 1 is written into the selection text itself.
            cursorLoader.setSelection("_category = ? OR  ( _type between ? AND ?) OR ( _type = ?) limit 1");
            cursorLoader.setSelectionArgs(new String[]{String.valueOf(2),
                    String.valueOf(10), String.valueOf(50),
                    String.valueOf(300)});
            return cursorLoader;
        }

        public void onMultiSelectLoaded(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor turns multi-select off.
            if (cursor != null && cursor.moveToFirst()) {
                getView().setMultiSelect(true);
            } else {
                getView().setMultiSelect(false);
            }
        }

    };

    @Override
    public void initUIData() {
        super.initUIData();
        // Each loader has its own id; restartLoader drops any earlier loader under the same id.
        restartLoader(R.id.local_photo, null, photoListCallback);
        restartLoader(R.id.load_photo, null, new PhotoCountLoader(getContext(), this));
        // The URI stays registered with SpaceMessageProcessor until removeNotifyUri in onDestroy.
        SpaceMessageProcessor.addNotifyUri(ContentUris2.friendNewsQueryUri);
        restartLoader(R.id.id_system_conversation, null, multiSelectCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Video playback and decoding follow the screen: resumed here, paused in onPause.
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    public void onDestroy() {
        SpaceMessageProcessor.removeNotifyUri(ContentUris2.friendNewsQueryUri);
        super.onDestroy();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.friendNewsQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // A null selection with an empty args array matches every row of friendNewsQueryUri.
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[0];
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // The first delivery replaces the list. Every later one is bound as more until a page-0
        // load resets the flag.
        getView().showCursor(cursor, loadingMore);
        loadingMore = true;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Page "0" is a fresh load, so the next cursor replaces the list; any other index appends.
        loadingMore = !TextUtils.equals(getPageIndex(),String.valueOf(0));
        return ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageProcessor.class).countByUser(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        if (entityWrapper.getEntity() != null) {
            // The entity is expected to be an Integer; a null entity skips the check.
            int count = ConvertUtil.returnInt((Integer) entityWrapper.getEntity());
            // Only page "1" with a count of zero or less shows the empty message.
            if(TextUtils.equals("1",getPageIndex()) && count <= 0){
                getView().showMessage(null);
            }
        }
    }

    @Override
    public void openPhotoWallEdit() {
        Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        // One-shot loader, destroyed by id as soon as it delivers.
        destroyLoader(loader.getId());
        if (result != null && TextUtils.equals(result.getStatusCode(), String.valueOf(64))) {

        }
    }

    @Override
    public void requestData(String mid, boolean topic, Class<? extends EntityProcessor> processorClass) {
        Bundle arg = new Bundle();
        arg.putString("message_id", mid);
        arg.putBoolean("topic_type", false);
        // processor_class is left out of the bundle when null.
        if (processorClass != null)
            arg.putSerializable("processor_class", processorClass);
        // Restarting under id_praise_message replaces any request still pending under that id.
        restartLoader(R.id.id_praise_message, arg, new MessageProcessLoader(getContext(), this));
    }

    private LoaderManager.LoaderCallbacks<Cursor> photoListCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onPhotosLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.spacePhotoQueryUri);
            cursorLoader.setSelection("_publisher_id=? and _space_type != ?");
            // Only the current user's photos, excluding space type 9.
            cursorLoader.setSelectionArgs(new String[]{LoochaCookie.getLoochaUserId(), String.valueOf(9)});
            // Newest first, at most three rows, through LIMIT in the sort clause.
            cursorLoader.setSortOrder("_create_time DESC LIMIT 3");
            return cursorLoader;
        }

        public void onPhotosLoaded(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves the view's current items untouched.
            if (data != null && data.moveToFirst()) {
                List<PhotoChangeLoadableImageView.PhotoItem> photoItems = new ArrayList<PhotoChangeLoadableImageView.PhotoItem>();
                do {
                    CachePhoto cachePhoto = new CachePhoto();
                    cachePhoto.fromCursor(data);
                    // Photos without a content of type 7, or with a null file, are skipped.
                    MContent mContent = cachePhoto.getMessage_content().getMContentByType(7);
                    if (mContent != null) {
                        SyncFile file = (SyncFile) mContent.getBase();
                        if (file != null) {
                            // file.type is a string, converted to int for PhotoItem.
                            photoItems.add(new PhotoChangeLoadableImageView.PhotoItem(file.uri, ConvertUtil.stringToInt(file.type)));
                        }
                    }
                } while (data.moveToNext());
                // getView() can be null here; the collected items are then dropped.
                if(getView() != null){
                    getView().setPhotoItems(photoItems.toArray(new PhotoChangeLoadableImageView.PhotoItem[photoItems.size()]));
                }
            }
        }
    };

    /**
     * Static, so it holds no implicit reference to the presenter. The presenter is passed in and
     * read back through getPresenter().
     */
    private static class PhotoCountLoader extends HTTPDataLoader {
        public PhotoCountLoader(Context context, FriendsNewsDataPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchFirstPhotoPage();
        }

        public Integer fetchFirstPhotoPage() throws ConnectException, HttpException, HttpRequestStatusException {
            SpaceMessageStatService spaceMessageStatService = ProcessorFactory.getProcessor(SpaceMessageStatService.class);
            return spaceMessageStatService.fetchPhotoPage("0", LoochaCookie.getLoochaUserId(), 5);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // super runs first; the presenter is then notified only while getPresenter() is
            // non-null.
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((FriendsNewsDataPresenterImpl) getPresenter()).onCountLoaded(loader, (EntityWrapper<Integer>) data);
            }
        }
    }

    /**
     * Releases the count loader by id once it has delivered.
     */
    void onCountLoaded(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> wrapper) {
        destroyLoader(loader.getId());
    }
}
