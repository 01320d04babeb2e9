/*
 * Two-way view for one judge entry: setters push the title, comment, status, score, author and
 * date as strings, while getters read back the selection, the typed text and the current
 * ActivityJudgeInfo.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface ActivityJudgeView extends IViewDataLoading {

    void setJudgeEnabled(boolean enabled);

    void setJudgeTitle(String title);

    void setJudgeComment(String text);

    void setJudgeStatus(String text);

    void setJudgeScore(String text);

    void setJudgeAuthor(String nickName);

    void setJudgeDate(String submitTime);

    boolean isJudgeSelected();

    String getJudgeText();

    ActivityJudgeInfo getJudgeInfo();
}
