/*
 * Drives an audio picker. On first start it loads external audio, newest first, through a cursor
 * loader tied to MediaData, then gives the view the folder list. Picking a folder, or position 0
 * for the newest tracks, shows those entries, and back returns to the folders. Choosing a track
 * returns it as a CacheFile in the activity result.
 */
package com.teltano.loochadroid.photoedit.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.IPresenterMusicPick;
import com.teltano.loochadroid.photoedit.view.IViewMusicPick;
import com.teltano.loochadroid.utils.AudioInfo;
import com.teltano.loochadroid.utils.MediaData;

import java.io.File;
import java.util.List;

public class MusicPickPresenter extends LoaderPresenter<IViewMusicPick> implements IPresenterMusicPick<IViewMusicPick> {

    MediaData<AudioInfo> mMediaData;
    /**
     * True while the view shows the folder list; changeDirectory sets it false so that back
     * returns to the folders.
     */
    private boolean isDirectory = true;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int args, Bundle bundle) {
            MediaData.MediaCursorLoader loader = new MediaData.MediaCursorLoader(getContext().getProxyActivity(), mMediaData);
            loader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            loader.setSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // The cursor argument is not read here. initCursorFinished takes the folder paths from
            // mMediaData, which this loader was built with.
            initCursorFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    };

    @Override
    public void initUIData() {
        mMediaData = new MediaData<AudioInfo>(AudioInfo.class, 2, false);
        initLoader(R.id.id_query_images, null, this.loaderCallback);
    }

    @Override
    public void onDestroy() {
        mMediaData.clear();
        super.onDestroy();
    }

    @Override
    public int getFileCount(File file, int position) {
        int count = mMediaData.mNewestCount;
        // Position 0 is the newest-tracks entry, so it gets mNewestCount. For example, a folder at
        // position 3 holding 5 tracks returns 5, while a path with no entries keeps mNewestCount.
        if (position == 0 || getView() == null || file == null) {
            return count;
        }
        String path = file.getPath();
        if (path != null) {
            List<AudioInfo> values = mMediaData.getInfosByPath(path);
            if (values != null) {
                count = values.size();
            }
        }
        return count;
    }

    @Override
    public void changeDirectory(File file, int position) {
        // This is set before the lookup, so even a folder with no entries makes back return to the
        // folder list.
        isDirectory = false;
        if (position == 0) {
            getView().changeDirectory(mMediaData.getNewestIds());
        } else if (file != null && file.isDirectory()) {
            String localPath = file.getPath();
            List<AudioInfo> infos = mMediaData.getInfosByPath(localPath);
            if (infos != null) {
                getView().changeDirectory(infos);
            }
        }
    }

    @Override
    public void onItemSelected(AudioInfo info) {
        FileMetaData metadata = new FileMetaData();
        metadata.fileSize = info.file.length();
        metadata.duration = info.duration;

        CacheFile cf = MediaData.createLocalCacheFile(info.file.getPath(), 4, metadata);
        Intent data = new Intent();
        data.putExtra("_result_file", cf);
        // setResult has to come before finish so that RESULT_OK and the file reach the calling
        // activity.
        getContext().getProxyActivity().setResult(Activity.RESULT_OK, data);
        getContext().finish();
    }

    @Override
    public boolean onBackPressed() {
        if (!isDirectory) {
            getView().showDirectory();
            isDirectory = true;
            return true;
        }
        return false;
    }

    void initCursorFinished() {
        // Skips the update if the view or context is gone or the activity is finishing, since the
        // load can complete after teardown starts.
        if (getView() != null && getContext() != null && !getContext().getProxyActivity().isFinishing()) {
            getView().setListData(getFilesFromCollection(mMediaData.getPaths()));
            // Shows the folder list only when already in folder mode, so a reload while tracks are
            // shown keeps the current folder.
            if (isDirectory) {
                getView().showDirectory();
                isDirectory = true;
            }
        }
    }

}
