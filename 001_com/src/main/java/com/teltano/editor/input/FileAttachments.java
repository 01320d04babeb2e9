package com.teltano.editor.input;

import com.teltano.loochadroid.cachebean.CacheFile;

/**
 * The file attachments of an editor's media bar.
 */
public interface FileAttachments {

    /** Gets each file the user picks to attach. */
    interface FileAddListener {
        void onFileSelected(CacheFile file);
    }

    /** Gets each attached file the user takes out. */
    interface FileRemoveListener {
        void onFileRemoved(CacheFile file);
    }
}
