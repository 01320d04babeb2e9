/*
 * Narrows SpacePresenter to CacheSpaceMessage elements and adds file playback, replying, view
 * binding, like and unlike, and deletion.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.IView;

public interface SpaceMessagePresenter2<E extends CacheSpaceMessage,V extends IView> extends SpacePresenter<E,V>{


    /**
     * Takes a SyncFile together with the android View it relates to.
     */
    public void playFile(SyncFile file,View view);

    public void replyTo(String where);

    public void bindActions(View view);


    /**
     * like and unlike are separate no-argument calls, not a single toggle.
     */
    public void like();

    public void unlike();

    public void deleteMessage();
}
