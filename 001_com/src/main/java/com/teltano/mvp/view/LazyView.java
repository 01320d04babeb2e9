package com.teltano.mvp.view;

/**
 * A page of a pager that builds itself when it is first shown and loads its data late.
 */
public interface LazyView {

    void onCreate();

    void initialize();

    void lazyLoad();

    void onResume();
}
