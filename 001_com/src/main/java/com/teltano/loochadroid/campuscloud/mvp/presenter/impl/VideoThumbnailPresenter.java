/*
 * Builds a thumbnail for a recorded video in the background, then opens the video-sending screen
 * with the file, thumbnail and rotation, and closes itself. initUIData only tells the view which
 * index to show, based on the network type. updateCount starts the work: its string argument is
 * the video path and its count is the rotation. Both are stored for the launch that follows. The
 * loader's result comes back through deliverThumbnail to onThumbnailLoaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.appui.ActSendVideo;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CountPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IndexedView;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * 录制完成的视频生成缩略图
 */
public class VideoThumbnailPresenter extends BasePresenter2<com.teltano.loochadroid.campuscloud.mvp.view.IndexedView> implements CountPresenter<com.teltano.loochadroid.campuscloud.mvp.view.IndexedView> {

    /**
     * Set by updateCount and read by onThumbnailLoaded when it builds the launch intent.
     */
    protected String filePath;
    private int rotation;

    @Override
    public void initUIData() {
        super.initUIData();
        // Index 0 is shown only when a network is connected but is not Wi‑Fi; Wi‑Fi or no
        // connection gives 8.
        if(NetworkUtils.isNetworkConnected(getContext())&&!NetworkUtils.isWifiConnected(getContext())){
            getView().showIndex(0);
        }else{
            getView().showIndex(8);
        }
    }

    @Override
    public void updateCount(String field, String id, int count) {
        // The path and rotation are kept on the presenter because the loader receives only the
        // path.
        filePath = field;
        rotation = count;
        showInteractingProgressDialog(R.string.str_process_now);
        Bundle arguments = new Bundle();
        arguments.putString("file_path", filePath);
        // onThumbnailLoaded destroys this loader, so a later video can start a new load under
        // R.id.progress.
        initLoader(R.id.progress, arguments, new VideoThumbnailLoader(getContext(), this));
    }

    public void onThumbnailLoaded(Loader<String> loader, String data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // The thumbnail path may come from either branch of createThumbnail.
        Intent intent = new Intent(getContext(), ActSendVideo.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("thumb", data);
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(0));
        intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
        intent.putExtra("need_waiting", false);
        intent.putExtra("result_code", 102);
        intent.putExtra("rotation", rotation);
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    static class VideoThumbnailLoader extends PresenterDataLoader {

        public VideoThumbnailLoader(Context context, VideoThumbnailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return createThumbnail();
        }

        public String createThumbnail() {
            Bundle bundle = getBundleArgs();
            String file = bundle.getString("file_path");
            // createVideoThumbnail returns null when it cannot read a frame; in that case
            // FileUtils supplies a fallback path instead.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);
            if (thumb != null) {
                String title = FileUtils.createTmpFileName(file);
                // The bitmap is saved under a temporary name made from the video path, and the
                // saved file's path becomes the loader result.
                return BitmapUtils.saveBitmap(title, thumb, true);
            } else {
                return FileUtils.getThumbnailPath(getContext(), file);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The cast to String holds because createThumbnail is the only source of the result.
            deliverThumbnail(loader, (String) data);
        }

        public void deliverThumbnail(Loader<String> loader, String data) {
            // If the presenter is gone, the thumbnail is dropped and no send screen opens.
            if(getPresenter()!=null){
                ((VideoThumbnailPresenter)getPresenter()).onThumbnailLoaded(loader, data);
            }
        }
    }
}
