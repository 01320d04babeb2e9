package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.pay.Bonus;

public interface RedPacketView extends IViewDataLoading {
    void showBonusResult(int state, Bonus bonus);
}
