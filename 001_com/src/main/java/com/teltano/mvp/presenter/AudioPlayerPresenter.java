package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.IView;

/**
 * A presenter of one audio file that plays through the app's music service.
 */
public interface AudioPlayerPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    /**
     * Ties the ids of the bound files to the given prefix, so two players of one file share it.
     */
    void setFileIdPrefix(String prefix);

    void bindFile(String messageId, SyncFile file);

    void togglePlayback();

    void stopPlayback();

    void seekTo(int progress);
}
