package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface NetworkCheckContract<V extends IView> extends BaseViewPresenter<V> {
    /**
     * The gathered error codes of a failed run; a presenter that shows each check's outcome in
     * its own row has none.
     */
    default String getErrorMessage() {
        return "";
    }
    /** A hint shown with the checks; none by default. */
    default String getHint() {
        return null;
    }
    default void resetChecks() {
    }
    void startChecks();

}
