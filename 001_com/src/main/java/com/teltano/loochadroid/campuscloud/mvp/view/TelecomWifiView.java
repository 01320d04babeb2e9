package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import java.util.Map;

public interface TelecomWifiView extends IViewDataLoading {
    void showResultWithExtras(int type, Map extras);
}
