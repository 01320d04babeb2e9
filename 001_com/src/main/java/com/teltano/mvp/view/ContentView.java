package com.teltano.mvp.view;

/**
 * A page of the main screen's tabs; it follows the screen while it is the page shown.
 */
public interface ContentView {

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
