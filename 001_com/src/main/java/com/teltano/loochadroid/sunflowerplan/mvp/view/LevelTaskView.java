/*
 * View contract for level and task screens: a presenter pushes a level, a task result, a level-up,
 * or a titled result dialog selected by an int type.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.mvp.view.IViewDataLoading;

public interface LevelTaskView extends IViewDataLoading {
    void showResultDialog(int type, String mAlertTitle, String mAlertMessage, String mAlertSubMessage);

    void showLevel(SFLevel level);

    void showTaskResult(SFTaskResult taskResult);

    void showLevelUp(SFLevel level);
}
