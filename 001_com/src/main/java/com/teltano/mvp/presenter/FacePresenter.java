/*
 * Adds refresh, cancel and picker actions to the BasePresenter2 contract, keeping its type
 * parameters.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

public interface FacePresenter<T extends Context, V extends IView> extends BasePresenter2<T, V> {

    void refreshView();

    void cancelAction();

    void showPicker();
}
