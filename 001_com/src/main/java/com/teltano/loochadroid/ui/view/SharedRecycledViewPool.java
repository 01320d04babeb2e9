package com.teltano.loochadroid.ui.view;

import android.support.v7.widget.RecyclerView;

/**
 * The one pool of recycled item views that the home lists share, so that lists of the same items
 * reuse each other's views.
 */
public class SharedRecycledViewPool extends RecyclerView.RecycledViewPool {

    private static SharedRecycledViewPool instance;

    public static synchronized SharedRecycledViewPool getInstance() {
        if (instance == null) {
            instance = new SharedRecycledViewPool();
        }
        return instance;
    }
}
