package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface EditorPublishView extends IViewDataLoading {
    /*CHECK*/ void setForHomeOption(boolean arg0, boolean arg1);
    /*CHECK*/ void setSelectTagHidden(boolean arg0);
    /*CHECK*/ void setTagName(String arg0);
    /*CHECK*/ void showDefaultEditor();
    /*CHECK*/ void showRewardEditor();
    /*CHECK*/ void showTicketEditor();
}
