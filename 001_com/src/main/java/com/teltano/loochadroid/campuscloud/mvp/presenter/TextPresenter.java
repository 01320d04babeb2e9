/*
 * Declares text send and delete calls in several arities, plus a nested Setter contract. The
 * variants add a where string and then an extra string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface TextPresenter<V extends IView> extends BaseViewPresenter<V> {

    public void sendText(String text);

    public void deleteText(String text);

    public void deleteTextFrom(String text, String where);

    public void sendTextTo(String text, String where);

    public void sendTextWithExtra(String text, String where, String extra);

    /**
     * A nested interface is implicitly static, so Setter's V is its own type parameter, unrelated
     * to the outer V. Setter also extends DataLoadingPresenter rather than BaseViewPresenter.
     */
    public interface Setter<V extends IView> extends DataLoadingPresenter<V> {
        public void setText(String text);
    }
}
