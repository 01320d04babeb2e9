/*
 * View contract for the level and task screen: a presenter sets the current level, adds level
 * details, reports task results by item id and shows dialogs.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.mvp.view.IViewDataLoading;

public interface IViewSunflowerPlanGifts extends IViewDataLoading {
    void setCurrentLevel(SFLevel level);

    void showDialog(int requestCode, String title, String text, String buttonTxt);

    void updateTask(long itemId, boolean success);

    void addLevelInfo(SFLevel level);
}
