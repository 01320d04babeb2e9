/*
 * Data-loading presenter contract with no members of its own, for any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface UploadResultContract<V extends IView> extends DataLoadingPresenter<V> {
}
