package com.teltano.loochadroid.college.appui.view.listener;

/**
 * A page that can be asked to load its content again.
 */
public interface Refreshable {

    void onRefresh();

    /** Whether a refresh has been asked for since the page was made. */
    boolean isRefreshed();
}
