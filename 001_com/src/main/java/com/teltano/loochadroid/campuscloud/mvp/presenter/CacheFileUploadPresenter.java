/*
 * Inherits every ShareInfoPresenter member unchanged and adds a progress call and an upload call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.mvp.view.IView;

public interface CacheFileUploadPresenter<V extends IView> extends ShareInfoPresenter<V> {

    /**
     * Takes an int list index rather than a file reference.
     */
    public void updateProgress(int listIndex);

    /**
     * Takes two CacheFile values, file and filePre, followed by a task id string, an IdList and a
     * description.
     */
    public void uploadFiles(CacheFile file, CacheFile filePre, String taskId, IdList idList, String description);
}
