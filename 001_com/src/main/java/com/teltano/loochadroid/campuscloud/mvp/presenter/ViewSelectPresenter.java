/*
 * Declares a presenter whose base is BasePresenter of EmojiCursorView and which selects either by
 * a clicked View or by an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.campuscloud.mvp.view.EmojiCursorView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface ViewSelectPresenter<V extends IView> extends BasePresenter<EmojiCursorView> {
    void selectView(View v);
    void selectIndex(int index);
}
