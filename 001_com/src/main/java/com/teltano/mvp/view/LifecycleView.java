package com.teltano.mvp.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * A view that follows the lifecycle of its host; the presenter forwards each call to it.
 */
public interface LifecycleView extends IView, ContentView {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * @return true when the view consumed the back press
     */
    boolean onBackPressed();
}
