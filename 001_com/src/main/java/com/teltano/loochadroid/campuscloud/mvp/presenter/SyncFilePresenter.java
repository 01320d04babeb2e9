/*
 * Extends SpacePresenter for messages of a CacheSpaceMessage subtype E. It adds showing a SyncFile
 * in an item View, a title setter and a getter for a CacheGroup.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.IView;

public interface SyncFilePresenter<E extends CacheSpaceMessage,V extends IView> extends SpacePresenter<E,V> {
    public void showFile(SyncFile syncFile,View itemView);
    public void setTitle(String title);
    public CacheGroup getGroup();
}
