package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.mvp.view.GroupMessageView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.SyncFile;

/**
 * Head presenter of a group's message.
 */
public interface GroupMessagePresenter<E extends CacheSpaceMessage, V extends GroupMessageView<E>> extends HeadPresenter<E, V> {

    /**
     * The group the message was posted in; null until it is loaded.
     */
    Group getGroup();

    /**
     * Opens a picture of the message.
     */
    void handleFile(SyncFile file);

    /**
     * @param text the paragraph to copy; null copies the whole message
     */
    void copyText(String text);
}
