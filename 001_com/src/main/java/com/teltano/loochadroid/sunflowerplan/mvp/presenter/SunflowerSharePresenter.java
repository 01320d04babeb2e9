/*
 * Presenter contract for sharing: loads the share page or share content by type, shares text, and
 * shows or dismisses a share dialog.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.view.IView;

public interface SunflowerSharePresenter<V extends IView> extends Presenter<V> {

    void loadSharePage();

    void loadShareByType(int type);

    void shareWithText(String shareText);

    void showShareDialog(String shareTitle, String shareSubject, boolean forMessage);

    void dismissShare();
}
