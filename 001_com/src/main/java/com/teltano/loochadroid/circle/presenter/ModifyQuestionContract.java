package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.ModifyQuestionView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Changes the question a user answers to join the circle.
 */
public interface ModifyQuestionContract<V extends ModifyQuestionView> extends Presenter<V> {
    void modifyQuestion(String question);
}
