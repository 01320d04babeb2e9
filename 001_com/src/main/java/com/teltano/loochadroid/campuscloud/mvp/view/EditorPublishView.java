package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface EditorPublishView extends IViewDataLoading {
    void setForHomeOption(boolean showOption, boolean forHome);
    void setSelectTagHidden(boolean hidden);
    void setTagName(String name);
    void showDefaultEditor();
    void showRewardEditor();
    void showTicketEditor();
}
