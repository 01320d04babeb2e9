package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The tucao editor.
 */
public interface TuCaoView extends IViewDataLoading {

    /**
     * 1: a contribution with a title; otherwise an anonymous tucao.
     */
    void setAnonymousMode(long mode);
}
