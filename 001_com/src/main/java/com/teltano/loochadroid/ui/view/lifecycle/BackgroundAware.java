package com.teltano.loochadroid.ui.view.lifecycle;

import com.teltano.loochadroid.f.Reloadable;

/**
 * A view whose content can go stale while it is in the background; the listener set here is told
 * to reload it.
 */
public interface BackgroundAware {
    void setInvalidateListener(Reloadable listener);
}
