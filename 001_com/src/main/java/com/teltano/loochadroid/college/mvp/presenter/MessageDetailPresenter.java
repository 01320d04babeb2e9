package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.IPresenter;

/**
 * The head of a space message's detail page: what its buttons do with the message.
 */
public interface MessageDetailPresenter<E extends CacheSpaceMessage, V extends MessageView<E>> extends HeadPresenter<E, V> {

    /**
     * Runs a player's presenter with this one.
     */
    void addChildPresenter(IPresenter presenter);

    /**
     * Opens the message's pictures.
     */
    void showImages();

    /**
     * Opens the message that this one shares.
     */
    void showOriginal();

    void digMessage();

    /**
     * Opens one picture of the message.
     */
    void openFile(SyncFile file);

    /**
     * @param text the paragraph to copy; null copies the whole message
     */
    void copyText(String text);

    /**
     * The user whose page the message was opened from, may be null.
     */
    String getSource();
}
