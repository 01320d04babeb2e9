package com.teltano.loochadroid.ui.controls.panel;

/**
 * Told the search text whenever it changes or the search button is pressed; an empty keyword
 * clears the search.
 */
public interface SearchPanelListener {

    void onSearch(String keyword);
}
