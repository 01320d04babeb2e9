/*
 * Extends the generic presenter contract, bound to a FragmentActivity context, with video
 * controls: setting a source path, leaving the player and toggling playback.
 */
package com.teltano.loochadroid.presenter.video;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public abstract interface VideoPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
  public abstract void setVideoPath(String path);

  public abstract void exitPlayer();

  public abstract void togglePlayback();
}
