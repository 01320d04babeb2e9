/*
 * View-bound presenter that submits a share made up of a name, a description and a PublishDraft.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ShareInfoPresenter<V extends IView> extends BaseViewPresenter<V> {
    void submitShare(String name, String desc, PublishDraft draft);
}
