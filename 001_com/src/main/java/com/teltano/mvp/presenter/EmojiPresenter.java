package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.mvp.view.IView;

import java.util.List;
import java.util.Set;

/**
 * Presenter for the emoji panel, covering tabs, downloadable goods packs, custom emojis and a
 * loading state.
 */
public interface EmojiPresenter<T extends Context, V extends IView> extends BasePresenter2<T, V> {

    void showPanel();

    void hidePanel();

    /**
     * Hides the panel of attachments under the editor.
     */
    void hidePanel2();

    void clearSelection();

    void addEmoji(Emoji emoji);

    void refreshEmojis();

    /**
     * Items come as a Set, so duplicates by equals are already collapsed.
     */
    void trySend(String content, Set<GoodsItem> goodsItems);

    void removeAttachment(int index);

    void addCustomEmoji(CacheCustomEmoji customEmoji);

    List<CacheFile> getCachedFiles();

    public void clearPendingAndResetView();

    public void clearPending();

    void clearPendingFile();

    void showPickerIfRoom();

    int getMaxAttachments();

    /**
     * The panel's position, card, red-package and gift buttons. Only panels that show these
     * buttons (setAttachmentTypes) handle them; the others leave them as they are.
     */
    default void selectPosition() {
    }

    default void selectVcard() {
    }

    default void sendRedPackage() {
    }

    default void sendVirtualGift() {
    }
}
