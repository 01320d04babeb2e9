package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface SettingView extends IViewDataLoading {
    /*CHECK*/ void hideProgress();
    /*CHECK*/ void setAccostChecked(boolean arg0);
    /*CHECK*/ void setBuzzAlertChecked(boolean arg0);
    /*CHECK*/ void setLocationVisibleChecked(boolean arg0);
    /*CHECK*/ void setOpenGpsChecked(boolean arg0);
    /*CHECK*/ void setPersonalMsgAlertChecked(boolean arg0);
    /*CHECK*/ void setPostContactsChecked(boolean arg0);
    /*CHECK*/ void setSoundChecked(boolean arg0);
    /*CHECK*/ void setVibrateChecked(boolean arg0);
}
