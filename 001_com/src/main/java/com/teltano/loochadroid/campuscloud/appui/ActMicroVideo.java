/*
 * Records a video like ActRecordVideo but returns it to the caller instead of staying open. Once
 * the thumbnail loader finishes, the recorded file is wrapped as one CacheFile in a list under
 * "_result_file_list". The screen then finishes with RESULT_OK.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CountPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VideoThumbnailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IndexedView;

import java.util.ArrayList;

public class ActMicroVideo extends ActRecordVideo {

    @Override
    protected CountPresenter<IndexedView> createPresenter() {
        return new FileResultPresenter();
    }

    private class FileResultPresenter extends VideoThumbnailPresenter {

        @Override
        public void onThumbnailLoaded(Loader<String> loader, String thumbnail) {
            // The loader is destroyed and the progress dialog dismissed before the result is
            // built. The CacheFile carries the thumbnail as sub_uri, the recorded path as
            // local_uri and the camera rotation as a string.
            destroyLoader(loader.getId());
            dismissInteractingProgressDialog();
            Intent intent = new Intent();
            CacheFile cacheFile = CacheFile.createLocalCacheFile(filePath, 5, null);
            cacheFile.syncFile.sub_uri = thumbnail;
            cacheFile.syncFile.local_uri = filePath;
            cacheFile.syncFile.rotate = String.valueOf(ActMicroVideo.this.cameraRotation);
            ArrayList<CacheFile> list = new ArrayList<>();
            list.add(cacheFile);
            intent.putExtra("_result_file_list", list);
            getContext().setResult(Activity.RESULT_OK, intent);
            getContext().finish();
        }
    }
}
