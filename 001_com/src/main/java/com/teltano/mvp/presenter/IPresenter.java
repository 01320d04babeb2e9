package com.teltano.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.mvp.view.IView;

/**
 * A presenter of the mvp framework: it holds its context and view, follows the host's lifecycle
 * and passes each lifecycle call on to its sub-presenters.
 */
public interface IPresenter<C extends Context, V extends IView> {

    C getContext();

    void setContext(C context);

    V getView();

    void setView(V view);

    void addSubPresenter(IPresenter p);

    boolean removeSubPresenter(IPresenter p);

    void removeAllSubPresenter();

    /**
     * Fills the view; runs on the first start and again after each destroy.
     */
    void initUIData();

    void reInitUIData();

    void onNewIntent(Intent intent);

    void onPostCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
