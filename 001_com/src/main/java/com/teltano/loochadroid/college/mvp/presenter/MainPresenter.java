package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.MainPageView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Presenter of the college main screen: network and upload state, the session's end and the title
 * tabs.
 */
public interface MainPresenter<V extends MainPageView> extends Presenter<V> {

    void onTitleItemClick(int position);

    /**
     * The server ended this session: the account is signed out here.
     */
    void handleKickOut();

    /**
     * The user saw the end of the session: the login page opens.
     */
    void confirmKickOut();

    void exitApp();

    /**
     * An upload finished: the pages reload.
     */
    void onSyncFinished();
}
