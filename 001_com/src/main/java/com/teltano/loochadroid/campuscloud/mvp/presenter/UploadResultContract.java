package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;

/**
 * Extends DataLoadingPresenter as a raw type, so no view type is enforced.
 */
public interface UploadResultContract extends DataLoadingPresenter {
}
