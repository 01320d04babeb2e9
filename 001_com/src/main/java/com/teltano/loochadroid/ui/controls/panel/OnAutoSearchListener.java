package com.teltano.loochadroid.ui.controls.panel;

/**
 * Told the keyword an auto-search field settled on.
 */
public interface OnAutoSearchListener {

    void onSearchKey(String key);
}
