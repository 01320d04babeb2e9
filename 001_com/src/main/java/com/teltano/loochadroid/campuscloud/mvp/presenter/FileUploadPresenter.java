/*
 * Extends the share-info presenter with a busy check and an upload call. The upload takes a main
 * file, a thumbnail file, a title, share ids and content.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.mvp.view.IView;

public interface FileUploadPresenter<V extends IView> extends ShareInfoPresenter<V> {
    boolean isUploading();
    void upload(CacheFile mainFile,CacheFile thumbFile,String title,IdList shareInfo,String content);
}
