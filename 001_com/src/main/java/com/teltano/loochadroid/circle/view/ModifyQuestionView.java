package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * Edits the question a user answers to join the circle.
 */
public interface ModifyQuestionView extends IViewDataLoading {
    void setVerifyText(String text);
}
