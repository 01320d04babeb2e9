/*
 * View-bound presenter contract that uploads a cached file with a title and int action and type
 * codes, shares a file by id within a scope, deletes by id, and cancels.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface FileUploadPresenter2<V extends IView> extends BaseViewPresenter<V> {
    public void cancel();
    public void delete(String id);
    public void uploadFile(String im,String title,int action,int type,CacheFile file);
    public void shareFile(String fileId,String message,String id, String scope,String gpId);
}
