package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.model.server.EmojisList;

/**
 * The emoji packages shown in the panel: installing a downloaded package, removing one with its
 * files, and keeping the panel order.
 */
public interface EmojiPanelService extends BaseProcessor {

    /**
     * Unzips the downloaded package file and adds it to the top of the panel.
     */
    void installPackage(String shareId, String fileName);

    void deleteDetail(CacheEmojisDetail detail);

    /**
     * Saves the panel's packages with their order.
     */
    void saveList(EmojisList emojis);

    // Callers install, remove and reorder the packages under these names too.

    default void saveEmojiFile(String url, String fileName) {
        installPackage(url, fileName);
    }

    default void saveDownloadedEmoji(String url, String fileName) {
        installPackage(url, fileName);
    }

    default void deleteEmoji(CacheEmojisDetail detail) {
        deleteDetail(detail);
    }

    default void updateEmojiOrder(EmojisList emojis) {
        saveList(emojis);
    }
}
