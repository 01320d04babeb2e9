package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface SettingView extends IViewDataLoading {
    void hideProgress();
    void setAccostChecked(boolean checked);
    void setBuzzAlertChecked(boolean checked);
    void setLocationVisibleChecked(boolean checked);
    void setOpenGpsChecked(boolean checked);
    void setPersonalMsgAlertChecked(boolean checked);
    void setPostContactsChecked(boolean checked);
    void setSoundChecked(boolean checked);
    void setVibrateChecked(boolean checked);
}
