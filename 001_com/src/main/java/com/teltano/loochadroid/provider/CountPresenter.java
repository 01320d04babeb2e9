package com.teltano.loochadroid.provider;

/**
 * Told by a page loader when loading has stopped: true once the pages are saved (or the save failed),
 * false when the first fetch failed.
 */
public interface CountPresenter {
    void onLoadFinished(boolean finished);
}
