/*
 * View contract for the main sunflower screen: a presenter pushes the flower and its level,
 * refresh and message signals, and several kinds of dialog for results, confirmations, bonuses and
 * task awards, each dialog call led by an int type.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.mvp.view.IViewDataLoading;

public interface SunFlowerView extends IViewDataLoading {
    void showRefresh();
    void showLevelChange(int level);
    void showSunFlower(SunFlower flower);
    void showMessage(int type, String title);
    void showResultDialog(int type, String level, String desc, String creditName);
    void showConfirmDialog(int type, String level, String desc, String content, boolean negativeEnabled);
    void showBonusDialog(int type, String taskId, String title, String content, int bonus);
    void showTaskAward(int type, int totalGift, String actionId, String credit);
    void showTaskDetail(int type, int totalGift, String level, String desc, String creditName);
}
