package com.teltano.loochadroid.ui.view;

/**
 * Told when the user removes the item a player view shows.
 */
public interface DeleteListener {
    void onDelete();
}
